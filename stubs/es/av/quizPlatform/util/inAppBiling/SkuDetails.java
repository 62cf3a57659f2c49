// Stand-in for the in-app billing helper's SKU details: with no store listing, the title is the SKU and every item has one flat price.
package es.av.quizPlatform.util.inAppBiling;

public class SkuDetails {

	private String mSku;

	SkuDetails(String sku) {
		mSku = sku;
	}

	public String getTitle() {
		return mSku;
	}

	public String getDescription() {
		return "";
	}

	public String getPrice() {
		return "0.99";
	}

	public String getPriceCurrencyCode() {
		return "EUR";
	}
}
