// Stand-in for the in-app billing helper's purchase: read from the purchase's JSON, of which only productId is used.
package es.av.quizPlatform.util.inAppBiling;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

	private String mSku;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		mSku = new JSONObject(jsonPurchaseInfo).getString("productId");
	}

	public String getSku() {
		return mSku;
	}
}
