/*
 * Shows the premium purchase screen. It sets up in-app billing with a per-game public key, asks
 * the store about four premium items, brings the subscription states kept in Configuration into
 * line with what the store reports as owned, and paints one table row per item. Control runs from
 * initPremiumContents through the setup callback into an inventory query; that query's listener
 * fills skuDetailsMap and calls updateUI, and paintSKU turns each entry into a row. A buy click
 * starts the purchase flow, whose result returns through onActivityResult to the helper and then
 * to mPurchaseFinishedListener. mHelper is shared by every callback and is set to null in
 * onDestroy, and the callbacks check for that.
 */
package es.av.quizPlatform.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.Configuration.SubscriptionState;
import es.av.quizPlatform.util.inAppBiling.IabBroadcastReceiver;
import es.av.quizPlatform.util.inAppBiling.IabHelper;
import es.av.quizPlatform.util.inAppBiling.IabResult;
import es.av.quizPlatform.util.inAppBiling.Inventory;
import es.av.quizPlatform.util.inAppBiling.Purchase;
import es.av.quizPlatform.util.inAppBiling.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Implements the broadcast listener so that a purchases-updated broadcast re-runs the inventory
 * query through receivedBroadcast.
 */
public class PremiumActivity extends QuizPlatformActivity implements IabBroadcastReceiver.IabBroadcastListener {

	/**
	 * Extra key read in onCreate. Any non-empty string value makes this a pay-only screen whose
	 * Continue button just closes it.
	 */
	public static final String BUNDLE_ONLY_PAY = "onlyPay";

	/**
	 * Request code given to launchPurchaseFlow. The purchase result comes back with it through
	 * onActivityResult, where it is offered to mHelper first.
	 */
	private static final int RC_REQUEST = 10001;

	/**
	 * Store details per local slot id, Configuration.SKU_PREMIUM1 to 4, refilled by each
	 * successful inventory query. A value is null when the store returned no details for that
	 * item, and paintSKU then treats the item as not offered.
	 */
	private HashMap<String, SkuDetails> skuDetailsMap = new HashMap<String, SkuDetails>();

	/**
	 * Created and registered only after a successful billing setup, so it stays null if setup
	 * fails; onDestroy unregisters it only when it is set.
	 */
	private IabBroadcastReceiver mBroadcastReceiver;

	/**
	 * Created in initPremiumContents and set back to null in onDestroy. The asynchronous listeners
	 * test for null, so a result arriving after the activity is destroyed is ignored.
	 */
	private IabHelper mHelper = null;

	/**
	 * Set when the launching intent carried a non-empty chooseLevel extra; onPlay passes it on to
	 * LevelActivity.
	 */
	private boolean chooseLevel = false;
	/**
	 * Set from the BUNDLE_ONLY_PAY extra; when true, onPlay finishes without opening
	 * LevelActivity.
	 */
	private boolean onlyPay = false;

	/**
	 * Store item id used by onBuy for buttons tagged premium5 and by forceConsume for the purchase
	 * it builds.
	 */
	private static String SKU_TEST1 = "android.test.purchased";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i(Configuration.TAG, "PremiumActivity onCreate");

		// Billing setup starts before the layout is set. The rows are painted later, by onResume
		// and by the inventory listener.
		initPremiumContents();

		setContentView(R.layout.activity_premium);

		super.setBackground(R.id.parentLayout);

		// Only a non-empty value counts, not its content: a chooseLevel extra of "false" still
		// sets chooseLevel to true.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String chooseLevel_aux = extras.getString("chooseLevel");
			if (!TextUtils.isEmpty(chooseLevel_aux)) {
				chooseLevel = true;
			}
		}

		if (extras != null) {
			String onlyPay_aux = extras.getString(BUNDLE_ONLY_PAY);
			if (!TextUtils.isEmpty(onlyPay_aux)) {
				onlyPay = true;

				// In pay-only mode the Continue button is relabelled and given the yes icon;
				// onPlay then only finishes the screen.
				Button btnContinue = (Button) findViewById(R.id.btnContinue);
				btnContinue.setText(getString(R.string.button_now));
				btnContinue.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_yes), null,
						null, null);
				btnContinue.invalidate();
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repaints the four rows from skuDetailsMap and Configuration each time the screen comes
		// to the foreground. Before the first inventory result the map is empty, so only slots
		// already marked SUBSCRIBED are shown.
		updateUI();
	}

	private void initPremiumContents() {
		// The key is chosen by a case-insensitive match of the current game name against the known
		// game constants, tested in order. The first match wins.
		String base64EncodedPublicKey = "";
		if (Configuration.GAME_NAME_TEST.equalsIgnoreCase(Configuration.getInstance().getGameName())) {
			base64EncodedPublicKey = "YOUR_TEST_BASE64_PUBLIC_KEY";
		} else if (Configuration.GAME_NAME_HANGMANSPORT_16.equalsIgnoreCase(Configuration.getInstance().getGameName())) {
			base64EncodedPublicKey = "YOUR_HANGMANSPORT_16_BASE64_PUBLIC_KEY";
		}
		else if (Configuration.GAME_NAME_GUESSPLAYER_15.equalsIgnoreCase(Configuration.getInstance().getGameName())) {
			base64EncodedPublicKey = "YOUR_GUESSPLAYER_15_BASE64_PUBLIC_KEY";
		}
		else if (Configuration.GAME_NAME_GUESSPLAYER_19.equalsIgnoreCase(Configuration.getInstance().getGameName())) {
			base64EncodedPublicKey = "YOUR_GUESSPLAYER_19_BASE64_PUBLIC_KEY";
		}
		else if (Configuration.GAME_NAME_GUESSPLAYERPRO_16.equalsIgnoreCase(Configuration.getInstance().getGameName())) {
			base64EncodedPublicKey = "YOUR_GUESSPLAYERPRO_16_BASE64_PUBLIC_KEY";
		}	else if (Configuration.GAME_NAME_NBA_16.equalsIgnoreCase(Configuration.getInstance().getGameName())) {
			base64EncodedPublicKey = "YOUR_NBA_16_BASE64_PUBLIC_KEY";

		}	else if (Configuration.GAME_NAME_SCRATCH_EURO_16.equalsIgnoreCase(Configuration.getInstance()
				.getGameName())) {
			base64EncodedPublicKey = "YOUR_SCRATCH_EURO_16_BASE64_PUBLIC_KEY";

		}
		
		

		// The public key of the current game is used to verify purchases.
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		// Turns on the helper's own debug logging.
		mHelper.enableDebugLogging(true);

		Log.i(Configuration.TAG, "Starting Premium setup.");
		// Setup finishes asynchronously. Only on success does the callback register the broadcast
		// receiver and start the inventory query; a failed setup does neither and shows an error
		// dialog instead.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				Log.i(Configuration.TAG, "Setup Premium finished...... getting information inventory from GP.");
				if (!result.isSuccess()) {
					complain("Problem setting up in-app billing: " + result);
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null)
					return;

				// Dynamically register for broadcast messages about updated
				// purchases.
				mBroadcastReceiver = new IabBroadcastReceiver(PremiumActivity.this);
				// Registering only after setup succeeds means a purchases-updated broadcast can
				// start a new query only once the helper is ready.
				IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
				registerReceiver(mBroadcastReceiver, broadcastFilter);

				// IAB is fully set up. Now, let's get an inventory of stuff we
				// own.
				Log.i(Configuration.TAG, "Setup successful. Querying inventory.");
				// The NBA_16 game sells under the store ids premium5 to premium8, which match
				// local slots SKU_PREMIUM1 to 4 in that order. Every other game uses the slot ids
				// as store ids.
				ArrayList<String> skuList = new ArrayList<String>();
				if (Configuration.GAME_NAME_NBA_16.equalsIgnoreCase(Configuration.getInstance().getGameName())) {
                    skuList.add("premium5");
                    skuList.add("premium6");
                    skuList.add("premium7");
                    skuList.add("premium8");
				}else{
					skuList.add(Configuration.SKU_PREMIUM1);
					skuList.add(Configuration.SKU_PREMIUM2);
					skuList.add(Configuration.SKU_PREMIUM3);
					skuList.add(Configuration.SKU_PREMIUM4);
				}
				// Asks for ownership together with details for the four listed ids; the result
				// arrives in mGotInventoryListener.
				mHelper.AVqueryInventoryAsync(mGotInventoryListener, skuList);
			}
		});

	}

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Brings stored state into line with store ownership for each of the four slots, then
		// caches the store details and repaints. Any exception inside is only logged, so the
		// screen keeps what it showed before.
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			try {

				Log.i(Configuration.TAG, "Query inventory finished.");

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null)
					return;

				// Is it a failure?
				if (result.isFailure()) {
					Log.i(Configuration.TAG, "Failed to query inventory: " + result);
					return;
				}

				Log.i(Configuration.TAG, "Query inventory was successful.");

				// Look up the purchase of each SKU.
				if (Configuration.GAME_NAME_NBA_16.equalsIgnoreCase(Configuration.getInstance().getGameName())) {
                    inventory.getPurchase("premium5");
                    inventory.getPurchase("premium6");
                    inventory.getPurchase("premium7");
                    inventory.getPurchase("premium8");

				}else{
					inventory.getPurchase(Configuration.SKU_PREMIUM1);
					inventory.getPurchase(Configuration.SKU_PREMIUM2);
					inventory.getPurchase(Configuration.SKU_PREMIUM3);
					inventory.getPurchase(Configuration.SKU_PREMIUM4);
				}

				// Details may be null for an id the store did not return. Each later use then
				// falls back to the slot id as the saved title.
				SkuDetails skuDetails1a, skuDetails2a, skuDetails3a, skuDetails4a;
				if (Configuration.GAME_NAME_NBA_16.equalsIgnoreCase(Configuration.getInstance().getGameName())) {
					skuDetails1a = inventory.getSkuDetails("premium5");
					skuDetails2a = inventory.getSkuDetails("premium6");
					skuDetails3a = inventory.getSkuDetails("premium7");
					skuDetails4a = inventory.getSkuDetails("premium8");
				}else{
					skuDetails1a = inventory.getSkuDetails(Configuration.SKU_PREMIUM1);
					skuDetails2a = inventory.getSkuDetails(Configuration.SKU_PREMIUM2);
					skuDetails3a = inventory.getSkuDetails(Configuration.SKU_PREMIUM3);
					skuDetails4a = inventory.getSkuDetails(Configuration.SKU_PREMIUM4);
				}

				// Writes happen only on a mismatch. An owned item whose slot is not SUBSCRIBED is
				// saved as subscribed. For example, if the store reports premium6 owned and
				// SKU_PREMIUM2 is NON_SUBSCRIBED, SKU_PREMIUM2 is saved as subscribed with the
				// store title, and a later query with the same result writes nothing.
				if (Configuration.GAME_NAME_NBA_16.equalsIgnoreCase(Configuration.getInstance().getGameName())) {
					if (inventory.hasPurchase("premium5")) {
						if (!Configuration.SubscriptionState.SUBSCRIBED.equals(Configuration.getInstance()
								.getSuscribtionState(Configuration.SKU_PREMIUM1))) {
							// Save SKU1 as a subscription..........
							Configuration.getInstance().setSubscription(Configuration.SKU_PREMIUM1,
									skuDetails1a != null ? skuDetails1a.getTitle() : Configuration.SKU_PREMIUM1, true);
						}

					}

					if (inventory.hasPurchase("premium6")) {
						if (!Configuration.SubscriptionState.SUBSCRIBED.equals(Configuration.getInstance()
								.getSuscribtionState(Configuration.SKU_PREMIUM2))) {
							// Save SKU2 as a subscription.......
							Configuration.getInstance().setSubscription(Configuration.SKU_PREMIUM2,
									skuDetails2a != null ? skuDetails2a.getTitle() : Configuration.SKU_PREMIUM2, true);

						}

					}

					if (inventory.hasPurchase("premium7")) {
						if (!Configuration.SubscriptionState.SUBSCRIBED.equals(Configuration.getInstance()
								.getSuscribtionState(Configuration.SKU_PREMIUM3))) {
							// Save SKU3 as a subscription.......
							Configuration.getInstance().setSubscription(Configuration.SKU_PREMIUM3,
									skuDetails3a != null ? skuDetails3a.getTitle() : Configuration.SKU_PREMIUM3, true);

						}

					}

					if (inventory.hasPurchase("premium8")) {
						if (!Configuration.SubscriptionState.SUBSCRIBED.equals(Configuration.getInstance()
								.getSuscribtionState(Configuration.SKU_PREMIUM4))) {
							// Save SKU4 as a subscription.......
							Configuration.getInstance().setSubscription(Configuration.SKU_PREMIUM4,
									skuDetails4a != null ? skuDetails4a.getTitle() : Configuration.SKU_PREMIUM4, true);

						}

					}

					// Second pass in the other direction: a slot recorded as SUBSCRIBED is saved
					// as not subscribed when the store no longer lists its item, so stored state
					// follows the store both ways.
					if (!inventory.hasPurchase("premium5")) {
						if (Configuration.SubscriptionState.SUBSCRIBED.equals(Configuration.getInstance()
								.getSuscribtionState(Configuration.SKU_PREMIUM1))) {
							// We have the subscription sku1 on our base.. but
							// it's not valid.. so it's not subscribed
							Configuration.getInstance().setSubscription(Configuration.SKU_PREMIUM1,
									skuDetails1a != null ? skuDetails1a.getTitle() : Configuration.SKU_PREMIUM1, false);
						}

					}

					if (!inventory.hasPurchase("premium6")) {
						if (Configuration.SubscriptionState.SUBSCRIBED.equals(Configuration.getInstance()
								.getSuscribtionState(Configuration.SKU_PREMIUM2))) {
							// We have the subscription sku2 on our base.. but
							// it's not valid.. so it's not subscribed
							// Save SKU2 as a non subscription.......
							Configuration.getInstance().setSubscription(Configuration.SKU_PREMIUM2,
									skuDetails2a != null ? skuDetails2a.getTitle() : Configuration.SKU_PREMIUM2, false);

						}

					}

					if (!inventory.hasPurchase("premium7")) {
						if (Configuration.SubscriptionState.SUBSCRIBED.equals(Configuration.getInstance()
								.getSuscribtionState(Configuration.SKU_PREMIUM3))) {
							// We have the subscription sku3 on our base.. but
							// it's not valid.. so it's not subscribed
							// Save SKU3 as a non subscription.......
							Configuration.getInstance().setSubscription(Configuration.SKU_PREMIUM3,
									skuDetails3a != null ? skuDetails3a.getTitle() : Configuration.SKU_PREMIUM3, false);

						}

					}

					if (!inventory.hasPurchase("premium8")) {
						if (Configuration.SubscriptionState.SUBSCRIBED.equals(Configuration.getInstance()
								.getSuscribtionState(Configuration.SKU_PREMIUM4))) {
							// We have the subscription sku4 on our base.. but
							// it's not valid.. so it's not subscribed
							// Save SKU4 as a non subscription.......
							Configuration.getInstance().setSubscription(Configuration.SKU_PREMIUM4,
									skuDetails4a != null ? skuDetails4a.getTitle() : Configuration.SKU_PREMIUM4, false);

						}

					}
				}else {
					// Same two passes for every other game, where store ids and slot ids are the
					// same strings.
					if (inventory.hasPurchase(Configuration.SKU_PREMIUM1)) {
						if (!Configuration.SubscriptionState.SUBSCRIBED.equals(Configuration.getInstance()
								.getSuscribtionState(Configuration.SKU_PREMIUM1))) {
							// Save SKU1 as a subscription..........
							Configuration.getInstance().setSubscription(Configuration.SKU_PREMIUM1,
									skuDetails1a != null ? skuDetails1a.getTitle() : Configuration.SKU_PREMIUM1, true);
						}

					}

					if (inventory.hasPurchase(Configuration.SKU_PREMIUM2)) {
						if (!Configuration.SubscriptionState.SUBSCRIBED.equals(Configuration.getInstance()
								.getSuscribtionState(Configuration.SKU_PREMIUM2))) {
							// Save SKU2 as a subscription.......
							Configuration.getInstance().setSubscription(Configuration.SKU_PREMIUM2,
									skuDetails2a != null ? skuDetails2a.getTitle() : Configuration.SKU_PREMIUM2, true);

						}

					}

					if (inventory.hasPurchase(Configuration.SKU_PREMIUM3)) {
						if (!Configuration.SubscriptionState.SUBSCRIBED.equals(Configuration.getInstance()
								.getSuscribtionState(Configuration.SKU_PREMIUM3))) {
							// Save SKU3 as a subscription.......
							Configuration.getInstance().setSubscription(Configuration.SKU_PREMIUM3,
									skuDetails3a != null ? skuDetails3a.getTitle() : Configuration.SKU_PREMIUM3, true);

						}

					}

					if (inventory.hasPurchase(Configuration.SKU_PREMIUM4)) {
						if (!Configuration.SubscriptionState.SUBSCRIBED.equals(Configuration.getInstance()
								.getSuscribtionState(Configuration.SKU_PREMIUM4))) {
							// Save SKU4 as a subscription.......
							Configuration.getInstance().setSubscription(Configuration.SKU_PREMIUM4,
									skuDetails4a != null ? skuDetails4a.getTitle() : Configuration.SKU_PREMIUM4, true);

						}

					}

					if (!inventory.hasPurchase(Configuration.SKU_PREMIUM1)) {
						if (Configuration.SubscriptionState.SUBSCRIBED.equals(Configuration.getInstance()
								.getSuscribtionState(Configuration.SKU_PREMIUM1))) {
							// We have the subscription sku1 on our base.. but
							// it's not valid.. so it's not subscribed
							Configuration.getInstance().setSubscription(Configuration.SKU_PREMIUM1,
									skuDetails1a != null ? skuDetails1a.getTitle() : Configuration.SKU_PREMIUM1, false);
						}

					}

					if (!inventory.hasPurchase(Configuration.SKU_PREMIUM2)) {
						if (Configuration.SubscriptionState.SUBSCRIBED.equals(Configuration.getInstance()
								.getSuscribtionState(Configuration.SKU_PREMIUM2))) {
							// We have the subscription sku2 on our base.. but
							// it's not valid.. so it's not subscribed
							// Save SKU2 as a non subscription.......
							Configuration.getInstance().setSubscription(Configuration.SKU_PREMIUM2,
									skuDetails2a != null ? skuDetails2a.getTitle() : Configuration.SKU_PREMIUM2, false);

						}

					}

					if (!inventory.hasPurchase(Configuration.SKU_PREMIUM3)) {
						if (Configuration.SubscriptionState.SUBSCRIBED.equals(Configuration.getInstance()
								.getSuscribtionState(Configuration.SKU_PREMIUM3))) {
							// We have the subscription sku3 on our base.. but
							// it's not valid.. so it's not subscribed
							// Save SKU3 as a non subscription.......
							Configuration.getInstance().setSubscription(Configuration.SKU_PREMIUM3,
									skuDetails3a != null ? skuDetails3a.getTitle() : Configuration.SKU_PREMIUM3, false);

						}

					}

					if (!inventory.hasPurchase(Configuration.SKU_PREMIUM4)) {
						if (Configuration.SubscriptionState.SUBSCRIBED.equals(Configuration.getInstance()
								.getSuscribtionState(Configuration.SKU_PREMIUM4))) {
							// We have the subscription sku4 on our base.. but
							// it's not valid.. so it's not subscribed
							// Save SKU4 as a non subscription.......
							Configuration.getInstance().setSubscription(Configuration.SKU_PREMIUM4,
									skuDetails4a != null ? skuDetails4a.getTitle() : Configuration.SKU_PREMIUM4, false);

						}

					}
				}

				// Both branches key the map by slot id, even when the store ids differ, because
				// updateUI and paintSKU look entries up by slot id.
				if (Configuration.GAME_NAME_NBA_16.equalsIgnoreCase(Configuration.getInstance().getGameName())) {
					skuDetailsMap.put(Configuration.SKU_PREMIUM1, inventory.getSkuDetails("premium5"));
					skuDetailsMap.put(Configuration.SKU_PREMIUM2, inventory.getSkuDetails("premium6"));
					skuDetailsMap.put(Configuration.SKU_PREMIUM3, inventory.getSkuDetails("premium7"));
					skuDetailsMap.put(Configuration.SKU_PREMIUM4, inventory.getSkuDetails("premium8"));
				}else{
					skuDetailsMap.put(Configuration.SKU_PREMIUM1, inventory.getSkuDetails(Configuration.SKU_PREMIUM1));
					skuDetailsMap.put(Configuration.SKU_PREMIUM2, inventory.getSkuDetails(Configuration.SKU_PREMIUM2));
					skuDetailsMap.put(Configuration.SKU_PREMIUM3, inventory.getSkuDetails(Configuration.SKU_PREMIUM3));
					skuDetailsMap.put(Configuration.SKU_PREMIUM4, inventory.getSkuDetails(Configuration.SKU_PREMIUM4));
				}

				// Repaint only after the map is filled, since paintSKU reads its details from it.
				updateUI();

			} catch (Exception e) {
				Log.i(Configuration.TAG, "Query inventory error  " + e);
			}

		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The receiver is released before the helper. The helper is nulled so that late callbacks
		// see it gone, and any exception here is only logged.
		try {
			if (mBroadcastReceiver != null) {
				unregisterReceiver(mBroadcastReceiver);
			}

			Log.i(Configuration.TAG, "Destroying helper.");
			if (mHelper != null) {
				mHelper.dispose();
				mHelper = null;
			}

		} catch (Exception e) {
			Log.i(Configuration.TAG, "Exception Destroying helper." + e);
		}
	}

	// User clicked a buy button
	public void onBuy(View btnBuy) {
		// The button's tag carries the id to buy. It must be a String, or the cast throws.
		String idSubscription = (String) btnBuy.getTag();

		// The "premium5" button is routed to the test SKU.
		if ("premium5".equals(idSubscription)) {
			idSubscription = SKU_TEST1;
		}

		// The already-subscribed check uses the id after the premium5 routing but before the
		// NBA_16 translation below, so it reads the state stored under that id.
		SubscriptionState state = Configuration.getInstance().getSuscribtionState(idSubscription);

		if (SubscriptionState.SUBSCRIBED.equals(state)) {
			complain(getString(R.string.premium_alreadySubscribed));
			return;
		}

		// launch the purchase UI flow.
		// We will be notified of completion via mPurchaseFinishedListener
		try {
			String purchaseSku = idSubscription;
			// For NBA_16 a slot id is swapped for its store id; for example, SKU_PREMIUM3 becomes
			// premium7. Ids that match no slot pass through unchanged.
			if (Configuration.GAME_NAME_NBA_16.equalsIgnoreCase(Configuration.getInstance().getGameName())) {
				if (Configuration.SKU_PREMIUM1.equals(idSubscription)) {
					purchaseSku = "premium5";
				}
				if (Configuration.SKU_PREMIUM2.equals(idSubscription)) {
					purchaseSku = "premium6";
				}

                if (Configuration.SKU_PREMIUM3.equals(idSubscription)) {
                    purchaseSku = "premium7";
                }
                if (Configuration.SKU_PREMIUM4.equals(idSubscription)) {
                    purchaseSku = "premium8";
                }
			}
			// Opens the store purchase screen. The outcome reaches mPurchaseFinishedListener after
			// onActivityResult hands the result to mHelper, and a RuntimeException thrown here is
			// shown in a dialog.
			mHelper.launchPurchaseFlow(this, purchaseSku, RC_REQUEST, mPurchaseFinishedListener, "");
		} catch (RuntimeException e) {
			complain(getString(R.string.premium_generalError) + " " + e.getMessage());
		}
	}

	// User clicked the "Continue" button
	public void onPlay(View btnContinue) {
		// In pay-only mode the screen just closes. Otherwise LevelActivity is started first,
		// carrying chooseLevel only when this screen received it.
		if (!onlyPay) {
			Intent levelActivity = new Intent(getApplicationContext(), LevelActivity.class);
			if (chooseLevel) {
				levelActivity.putExtra("chooseLevel", "true");
			} else {
				levelActivity.removeExtra("chooseLevel");
			}
			startActivity(levelActivity);
		}
		// finish runs in both modes, so this screen is not returned to with Back.
		finish();
	}

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// On success the bought id is saved as subscribed and the rows are repainted. A
			// failure is shown in a dialog and changes nothing.
			Log.i(Configuration.TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				return;
			}

			Log.i(Configuration.TAG, "Purchase successful.");

			// The title comes from skuDetailsMap, which is keyed by slot id. When the purchased
			// store id has no entry there, the id itself is saved as the title.
			SkuDetails purchasedDetails = skuDetailsMap.get(purchase.getSku());
			String title = purchasedDetails != null ? purchasedDetails.getTitle() : purchase.getSku();
			Configuration.getInstance().setSubscription(purchase.getSku(), title, true);
			updateUI();
		}
	};

	@Override
	public void receivedBroadcast() {
		// Re-runs the inventory query through the same listener, so a purchase reported by
		// broadcast is brought into stored state and painted. This call passes no id list.
		Log.i(Configuration.TAG, "Received broadcast notification. Querying inventory.");
		mHelper.queryInventoryAsync(mGotInventoryListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The helper gets the first look at every result. Only results it does not claim reach the
		// superclass.
		Log.i(Configuration.TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.i(Configuration.TAG, "onActivityResult handled by IABUtil.");
		}
	}

	private void updateUI() {
		// Paints the four slots in fixed order, each on its own through paintSKU.
		paintSKU(Configuration.SKU_PREMIUM1);
		paintSKU(Configuration.SKU_PREMIUM2);
		paintSKU(Configuration.SKU_PREMIUM3);
		paintSKU(Configuration.SKU_PREMIUM4);

	}

	private void paintSKU(String sku) {
		// Views are found by building resource names from a prefix and the slot id. For slot X the
		// layout needs ids rowX, imgX, txtsmallX, txtbigX, btnX and checkedX, and the game package
		// needs a drawable ic_X.
		SkuDetails skuDetails = skuDetailsMap.get(sku);

		TableRow rowArea = (TableRow) findViewById(getResources().getIdentifier("row" + sku, "id", getPackageName()));

		SubscriptionState state = Configuration.getInstance().getSuscribtionState(sku);

		// A row is hidden when the store gave no details and the slot is not subscribed. A
		// subscribed slot stays visible even without store details and shows its stored title.
		if ((skuDetails == null) && (!SubscriptionState.SUBSCRIBED.equals(state))) {
			rowArea.setVisibility(View.GONE);
			rowArea.invalidate();
			return;
		} else if (skuDetails != null) {
			// Any slot with store details switches the shared header text to the premium message.
			TextView premiumTxt = (TextView) findViewById(R.id.premiumTxt);
			premiumTxt.setText(getString(R.string.premiumContent));
		}

		// The icon is looked up in the package of the game activity held by Configuration, while
		// the row views are looked up in this activity's package.
		int imgResId = getResources().getIdentifier("ic_" + sku, "drawable",
				Configuration.getInstance().getActivityReferenceGame().getPackageName());
		Bitmap icon = BitmapFactory.decodeStream(getResources().openRawResource(imgResId));

		ImageView imgSKU = (ImageView) findViewById(getResources().getIdentifier("img" + sku, "id", getPackageName()));
		imgSKU.setImageBitmap(icon);

		// Set SKU texts.
		TextView txtSmall = (TextView) findViewById(getResources().getIdentifier("txtsmall" + sku, "id",
				getPackageName()));
		TextView txtBig = (TextView) findViewById(getResources()
				.getIdentifier("txtbig" + sku, "id", getPackageName()));
		if (skuDetails != null) {
			txtSmall.setText(skuDetails.getDescription());
			txtBig.setText(skuDetails.getTitle());
		} else {
			txtSmall.setText("");
			txtBig.setText(Configuration.getInstance().getSubscriptionTitle(sku));
		}

		// Set actions related to button and current subscription plan.
		Button btnSKU = (Button) findViewById(getResources().getIdentifier("btn" + sku, "id", getPackageName()));
		// A subscribed slot hides its buy button and shows the check mark. NON_SUBSCRIBED with
		// details shows price then currency code, so price "0,99 €" and code "EUR" give "0,99 €
		// EUR". Any other state with details shows the same text with the DES prefix.
		if (SubscriptionState.SUBSCRIBED.equals(state)) {
			btnSKU.setVisibility(View.GONE);

			// Show check icon
			ImageView imgCheck = (ImageView) findViewById(getResources().getIdentifier("checked" + sku, "id",
					getPackageName()));
			imgCheck.setVisibility(View.VISIBLE);

		} else if (SubscriptionState.NON_SUBSCRIBED.equals(state) && (skuDetails != null)) {

			btnSKU.setText(skuDetails.getPrice() + " " + skuDetails.getPriceCurrencyCode());

		} else if (skuDetails != null) {
			btnSKU.setText("DES " + skuDetails.getPrice() + " " + skuDetails.getPriceCurrencyCode());
		} else {
			btnSKU.setText("SORRY ");

		}
		// The row is made visible at the end because an earlier paint may have hidden it.
		rowArea.setVisibility(View.VISIBLE);
		rowArea.invalidate();

	}

	/**
	 * Logs the message and shows it in a dialog whose single OK button only dismisses it. Setup
	 * errors, purchase errors and already-subscribed clicks all use it.
	 */
	void complain(String message) {
		Log.i(Configuration.TAG, "**** TrivialDrive Error: " + message);
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.i(Configuration.TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}

	/**
	 * Builds a purchase record for the test SKU from a fixed JSON order and asks the store to
	 * consume it, so that the item can be bought again. The outcome is shown as a toast.
	 */
	public void forceConsume(View view) {
		Purchase premium = null;
		try {
			premium = new Purchase("inapp",
					"{\"packageName\":\"es.av.quizPlatform.quizTestPayment.activity\",\"orderId\":\"transactionId.android.test.purchased\",\"productId\":\"android.test.purchased\",\"developerPayload\":\"\",\"purchaseTime\":0,\"purchaseState\":0,\"purchaseToken\":\"inapp:es.av.quizPlatform.quizTestPayment.activity:android.test.purchased\"}",
					"");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mHelper.consumeAsync(premium, new IabHelper.OnConsumeFinishedListener() {
			@Override
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				if (result.isSuccess()) {
					Toast.makeText(getApplicationContext(), "Purchase consumed!", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "Error consuming: " + result.getMessage(), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

}
