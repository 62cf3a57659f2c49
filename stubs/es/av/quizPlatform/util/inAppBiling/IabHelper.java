// Stand-in for the in-app billing helper (IabHelper): there is no store, so setup and inventory queries succeed, nothing is owned and every purchase flow ends unpaid.
package es.av.quizPlatform.util.inAppBiling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every callback is posted to the main looper and skipped once dispose has run; unlike the real
 * helper, no Play billing service is bound and no purchase activity is started, so purchases and
 * owned items exist only for SKUs in testOwnedSkus, and consuming one removes it from that list.
 */
public class IabHelper {

	/** For tests only: SKUs the stand-in treats as owned (paid). Empty, as shipped, means unpaid. */
	static final List<String> testOwnedSkus = new ArrayList<String>();

	private static final int RESULT_OK = 0;
	private static final int RESULT_NOT_PAID = 1;

	private boolean mDebugLog = false;
	private boolean mDisposed = false;
	private List<String> mSkus = new ArrayList<String>();

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * Context and public key are ignored here, whereas the real helper keeps the key to verify
	 * purchase signatures.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Setup: no store, billing answers unpaid.");
		post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(RESULT_OK, "Setup successful."));
			}
		});
	}

	public void AVqueryInventoryAsync(QueryInventoryFinishedListener listener, List<String> moreSkus) {
		mSkus = new ArrayList<String>(moreSkus);
		queryInventoryAsync(listener);
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inv = new Inventory();
		try {
			for (String sku : mSkus) {
				// Details are made up for every requested SKU instead of being fetched from the
				// store.
				inv.mSkuMap.put(sku, new SkuDetails(sku));
				if (testOwnedSkus.contains(sku)) {
					inv.mPurchaseMap.put(sku, ownedPurchase(sku));
				}
			}
		} catch (JSONException e) {
			Log.e("IabHelper", "Inventory error", e);
		}
		post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(RESULT_OK, "Inventory refresh successful."), inv);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		logDebug("Purchase flow for " + sku);
		post(new Runnable() {
			public void run() {
				if (testOwnedSkus.contains(sku)) {
					try {
						listener.onIabPurchaseFinished(new IabResult(RESULT_OK, "Success"), ownedPurchase(sku));
						return;
					} catch (JSONException e) {
						Log.e("IabHelper", "Purchase error", e);
					}
				}
				listener.onIabPurchaseFinished(new IabResult(RESULT_NOT_PAID, "Not paid: no store to buy " + sku + " from"), null);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		post(new Runnable() {
			public void run() {
				if (purchase != null && testOwnedSkus.remove(purchase.getSku())) {
					listener.onConsumeFinished(purchase, new IabResult(RESULT_OK, "Successful consume"));
				} else {
					listener.onConsumeFinished(purchase, new IabResult(RESULT_NOT_PAID, "Item not owned"));
				}
			}
		});
	}

	/** No store activity is ever started, so no result is ours. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		mDisposed = true;
	}

	private Purchase ownedPurchase(String sku) throws JSONException {
		return new Purchase("inapp", new JSONObject().put("productId", sku).toString(), "");
	}

	private void post(final Runnable r) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!mDisposed) {
					r.run();
				}
			}
		});
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d("IabHelper", msg);
		}
	}
}
