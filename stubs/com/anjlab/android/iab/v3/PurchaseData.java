// Stand-in for the Play billing library's PurchaseData: the fields of one purchase the app reads.
package com.anjlab.android.iab.v3;

import java.util.Date;

public class PurchaseData {
	public String orderId;
	public String packageName;
	public String productId;
	public Date purchaseTime;
	public String developerPayload;
	public String purchaseToken;
}
