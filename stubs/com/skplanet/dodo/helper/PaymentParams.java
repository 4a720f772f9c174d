// Stand-in for the T-store plugin's payment parameters: the app id and the product id.
package com.skplanet.dodo.helper;

public class PaymentParams {
	public final String appId;
	public final String productId;

	PaymentParams(Builder b) {
		appId = b.appId;
		productId = b.productId;
	}

	public static class Builder {
		final String appId;
		final String productId;

		public Builder(String appId, String productId) {
			this.appId = appId;
			this.productId = productId;
		}

		public PaymentParams build() {
			return new PaymentParams(this);
		}
	}
}
