// Stand-in for the Play billing library's PurchaseInfo: the details of one purchase.
package com.anjlab.android.iab.v3;

public class PurchaseInfo {
	public PurchaseData purchaseData;
}
