/*
 * Wraps Google Play Billing behind a single shared instance and relays its results to Unity as
 * named messages through sendUnityMessage. startup must run first: it builds the BillingManager,
 * and isSetupDone gates purchase, fetchItemInfo, restorePurchases and closePurchase on that
 * manager being present and reporting a response code of zero or more. fetchItemInfo fills
 * mItemSkuDetails, which purchase later reads by sku to start a purchase flow. Purchase updates
 * arrive in UpdateListener, which turns each unconsumed purchase into an OnPurchaseSuccess message
 * via processReceipt or maps a failure code to an error or cancel message. closePurchase consumes
 * a purchase, and ConsumeListener only logs the outcome.
 */
package com.quadebex.otogi;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.quadebex.otogi.googlecode.billing.BillingManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidStoreGoogleImplV2 extends AndroidStore {

    /**
     * Set by startup and cleared by destroy; while it is null, isSetupDone is false and every
     * gated call returns early.
     */
    private BillingManager mBillingManager;
    /**
     * Shared between the fetchItemInfo callback, which writes it, and purchase, which reads it, so
     * a sku's details must be fetched before that sku can be bought.
     */
    private Map<String, SkuDetails> mItemSkuDetails = new HashMap<String, SkuDetails>();
    private Activity mActivity;

    /**
     * Created eagerly when the class loads, so getInstance always returns this one object.
     */
    private static final AndroidStoreGoogleImplV2 mInstance = new AndroidStoreGoogleImplV2();

    public static AndroidStoreGoogleImplV2 getInstance() {
        return mInstance;
    }

    /**
     * The listener given here has a null request id and sku, so failures delivered through it are
     * reported to Unity with both values null.
     */
    public void startup(String androidPublicKey, Activity activity) {

        super.startup(androidPublicKey);

        mActivity = activity;

        mBillingManager = new BillingManager(mActivity, getDKey(), new UpdateListener(null, null));
    }

    /**
     * Joins five literal chunks in order and passes the result, with 665, to
     * AndroidUtils.stringTransform; the output is used only as the second argument of the
     * BillingManager constructor.
     */
    private static String getDKey() {
        String dKeyData = "";
        dKeyData += "\u02d4\u02d0\u02d0\u02db\u02d0\u02f3\u02d8\u02d7\u02db\u02fe\u02f2\u02e8\u02f1\u02f2\u02f0\u02de\u02a0\u02ee\u02a9\u02db\u02d8\u02c8\u02dc\u02df\u02d8\u02d8\u02d6\u02da\u02d8\u02c8\u02a1\u02d8\u02d4\u02d0\u02d0\u02db\u02da\u02fe\u02d2\u02da\u02d8\u02c8\u02dc\u02d8\u02ae\u02e0\u02a8\u02c0\u02f1\u02ec\u02e9\u02fc\u02f4\u02d5\u02ae\u02cb\u02de\u02f1\u02d6\u02a1\u02ea\u02f3\u02dd\u02ec\u02ee\u02fe\u02eb\u02a8\u02de\u02ec\u02ea\u02ef\u02f3\u02f2\u02e1\u02d8\u02f5\u02ce";
        dKeyData += "\u02fd\u02d7\u02f6\u02eb\u02aa\u02ec\u02e0\u02a8\u02aa\u02f7\u02e9\u02ab\u02ac\u02d8\u02e9\u02f5\u02dd\u02f7\u02d2\u02b6\u02d4\u02c0\u02f2\u02df\u02c0\u02df\u02ef\u02a1\u02e1\u02d6\u02ab\u02eb\u02f5\u02d1\u02d1\u02a8\u02cc\u02ea\u02cc\u02ff\u02cc\u02de\u02f0\u02aa\u02a8\u02ff\u02db\u02f3\u02a1\u02fd\u02de\u02f3\u02eb\u02ff\u02a8\u02d4\u02a9\u02ab\u02c3\u02ad\u02c8\u02f0\u02cb\u02c0\u02d3\u02db\u02cc\u02f7\u02df\u02a0\u02d3\u02b2\u02b6\u02f0\u02ab\u02f1\u02eb\u02e1";
        dKeyData += "\u02cb\u02f7\u02cd\u02fb\u02d8\u02dd\u02e1\u02d4\u02dd\u02ad\u02fa\u02ec\u02d7\u02eb\u02f1\u02ef\u02c1\u02ed\u02cf\u02fe\u02c1\u02ac\u02b2\u02ec\u02db\u02cb\u02f7\u02f7\u02f4\u02ab\u02a1\u02fe\u02c8\u02dd\u02e8\u02aa\u02dd\u02d0\u02d7\u02ac\u02ed\u02d4\u02c1\u02f8\u02d7\u02db\u02ae\u02ac\u02d0\u02a9\u02f4\u02a0\u02fe\u02dd\u02ae\u02f2\u02eb\u02f1\u02c3\u02ac\u02cb\u02da\u02a9\u02c9\u02f1\u02f1\u02d2\u02a8\u02f3\u02e1\u02ff\u02f1\u02d5\u02e9\u02fc\u02c0\u02aa\u02a0";
        dKeyData += "\u02dd\u02c1\u02d2\u02fd\u02e8\u02e0\u02ac\u02b6\u02e3\u02cc\u02f7\u02fc\u02ad\u02d3\u02ce\u02de\u02a8\u02cd\u02f6\u02e8\u02ca\u02e9\u02cf\u02cc\u02d0\u02f0\u02f5\u02da\u02f6\u02d4\u02f4\u02d7\u02ca\u02cc\u02a9\u02f1\u02aa\u02eb\u02f6\u02ea\u02df\u02f8\u02ea\u02d0\u02f4\u02d0\u02db\u02fc\u02f4\u02f0\u02e3\u02c8\u02b2\u02cc\u02fa\u02fd\u02fd\u02d8\u02da\u02d3\u02db\u02f5\u02ec\u02da\u02e0\u02af\u02b2\u02fa\u02ca\u02c3\u02fa\u02a9\u02f5\u02ef\u02dd\u02cd\u02fb\u02dd";
        dKeyData += "\u02f3\u02fc\u02a9\u02ca\u02cd\u02d8\u02e8\u02f2\u02c1\u02f2\u02e0\u02e8\u02dc\u02e9\u02e0\u02af\u02c1\u02cc\u02fb\u02f7\u02cc\u02ce\u02a1\u02cd\u02e3\u02e8\u02e9\u02d6\u02cf\u02f8\u02af\u02ec\u02db\u02b2\u02d7\u02d7\u02f8\u02ca\u02d8\u02c0\u02de\u02f8\u02c3\u02ca\u02eb\u02d5\u02c3\u02c0\u02de\u02f3\u02d0\u02e1\u02e0\u02f4\u02c1\u02f8\u02da\u02a0\u02cc\u02fd\u02ae\u02dc\u02eb\u02d2\u02c3\u02f7\u02e1\u02cf\u02e8\u02de\u02ff\u02a9\u02f1\u02ee\u02d0\u02dd\u02d8\u02c8\u02d8\u02db";

        return AndroidUtils.stringTransform(dKeyData, 665);
    }

    /**
     * After a successful destroy the field is null, so later calls see billing as not set up; if
     * destroy throws, the old manager is kept and the failure is only logged.
     */
    public void destroy() {
        if (this.mBillingManager != null) {
            try {
                this.mBillingManager.destroy();
                this.mBillingManager = null;
            } catch (Exception e) {
                logDebug("fail to dispose mBillingManager" + e.toString());
            }
        }
    }

    private boolean isSetupDone() {
        // A missing manager, or a response code of -1 or below, both count as not set up.
        return this.mBillingManager != null && this.mBillingManager.getBillingClientResponseCode() > -1;
    }

    public boolean hasSetUp() {
        logDebug("hasSetup = " + isSetupDone());
        return isSetupDone();
    }

    //
    // initiate purchase
    //
    public void purchase(final String itemSku, final String variantCode, final Object activity, final String developerPayload) {
        // Each guard below reports through sendPurchaseErrorMessage and returns before
        // OnPurchaseInitiated is sent, so Unity gets either an error or an initiation for a call,
        // not both from the guards.
        logDebug("purchase method called");

        if (activity == null) {
            sendPurchaseErrorMessage(itemSku, "DeveloperError", "Activity must be specified");
            return;
        }

        if (!isSetupDone()) {
            sendPurchaseErrorMessage(itemSku, "BillingNotSupported", "Billing was not started successfully.");
            logDebug("purchase failed - billing not yet started");
            return;
        }

        // Built from the player id and a random UUID, for example "p1:" followed by a 36-character
        // UUID, so two purchases of the same sku get different ids.
        final String requestId = getPlayerId() + ":" + UUID.randomUUID().toString();

        Map<String, String> params = new HashMap<String, String>();
        params.put("requestId", requestId);
        params.put("itemSku", itemSku);
        params.put("variantCode", variantCode);
        params.put("additionalProperties", developerPayload);
        // Sent before the flow starts, so an exception thrown by initiatePurchaseFlow can follow
        // an initiation Unity has already seen.
        sendUnityMessage("OnPurchaseInitiated", params);

        try {
            // Any exception thrown while starting the flow is reported as a flow already in
            // progress, whatever its actual cause.
            SkuDetails skuDetails = mItemSkuDetails.get(itemSku);
            // A new listener for each purchase captures this request id and sku, so failure
            // messages can name the purchase that caused them.
            this.mBillingManager.initiatePurchaseFlow(skuDetails, new UpdateListener(requestId, itemSku));
        } catch (Exception e) {
            sendPurchaseErrorMessage(itemSku, "BillingNotSupported", "Purchase flow is already in progress.");
            logDebug("purchase failed - operation already in progress");
        }
    }

    public void fetchItemInfo(String comaSeparatedItemSkus) {
        logDebug("fetchItemInfo method called " + comaSeparatedItemSkus);
        if (!isSetupDone()) {
            logDebug("fetchItemInfo failed - billing not yet started");
            return;
        }

        // Splits on bare commas with no trimming: "a,b" gives ["a","b"], but "a, b" gives "a" and
        // " b", and an empty string gives one empty sku.
        String[] skus = comaSeparatedItemSkus.split(",");
        List<String> skuArray = Arrays.asList(skus);

        logDebug("fetchItemInfo method called " + skuArray);
        mBillingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuArray,
            new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult,
                                                 List<SkuDetails> skuDetailsList) {
                    try {
                        // A failed query is only logged; Unity gets no message and the cached
                        // details stay as they were.
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            logWarn("Unsuccessful query for type: "
                                    + BillingClient.SkuType.INAPP + ". Error code: "
                                    + formatBillingResult(billingResult));
                        } else if (skuDetailsList != null
                                && skuDetailsList.size() > 0) {

                            // The cache is cleared only when a non-empty list arrives, so it then
                            // holds exactly the skus of the latest successful query.
                            mItemSkuDetails.clear();
                            Map<String, String> itemInfo = new HashMap<String, String>();
                            for (SkuDetails skuDetails : skuDetailsList) {
                                logDebug("Adding sku: " + skuDetails);

                                Map<String, String> itemDetails = new HashMap<String, String>();
                                itemDetails.put("localizedPrice", skuDetails.getPrice());
                                itemDetails.put("localizedPriceCurrencyCode", skuDetails.getPriceCurrencyCode());
                                // Micros are divided by one million, so 1990000 becomes 1.99 and
                                // is sent as "1.99"; a price of zero or less leaves
                                // localizedPriceAmount out.
                                Double itemPrice = (double) skuDetails.getPriceAmountMicros() / 1000000;
                                if (itemPrice > 0) {
                                    itemDetails.put("localizedPriceAmount", "" + itemPrice);
                                }
                                // Each sku's details become a JSON string that is then stored as a
                                // string value in the outer object, giving nested encoding such as
                                // {"sku1":"{\"localizedPrice\":...}"}.
                                String itemDetailJson = new JSONObject(itemDetails).toString();

                                mItemSkuDetails.put(skuDetails.getSku(), skuDetails);
                                itemInfo.put(skuDetails.getSku(), itemDetailJson);

                                logDebug("Get Sku detail for " + skuDetails.getSku() + " , " + itemDetailJson);
                            }

                            String jsonString = new JSONObject(itemInfo).toString();
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("itemSkus", jsonString);
                            sendUnityMessage("OnItemInfoFetchCompleted", params);
                        } else {
                            logDebug("Query sku details none!");
                        }
                    } catch (Throwable t) {
                        // Any error while building the reply, JSON errors included, is logged as a
                        // warning only, so Unity then receives no OnItemInfoFetchCompleted for
                        // this query.
                        logWarn(t.getLocalizedMessage());
                    }
                }
            });
    }

    //
    // Processes purchase
    //
    private void processReceipt(final String requestId, final String transactionId, final long date, final String itemSku,
                                final String signedData, final String signature, final String notificationId) {
        // Every field is forwarded to Unity unchanged apart from date, which is turned into its
        // decimal string with String.valueOf.
        Map<String, String> params = new HashMap<String, String>();
        params.put("requestId", requestId);
        params.put("itemSku", itemSku);
        params.put("transactionId", transactionId);
        params.put("date", String.valueOf(date));
        params.put("signedData", signedData);
        params.put("signature", signature);
        params.put("notificationId", notificationId);
        sendUnityMessage("OnPurchaseSuccess", params);
    }

    public void restorePurchases() {
        logDebug("restorePurchases method called");
        if (!isSetupDone()) {
            logDebug("restorePurchases failed - billing not yet started");
            // Unlike fetchItemInfo, a restore attempted before setup also tells Unity through
            // OnPurchaseRestoreError.
            sendUnityErrorMessage("OnPurchaseRestoreError", "FailedToRestore", "Billing is not supported or active on this device");
            return;
        }

        mBillingManager.queryPurchases();
    }

    /**
     * For consumable store, consume it. Not supporting subscription store
     */
    public void closePurchase(String itemSku, String developerPayload, String transactionId, String signedData, String signature) {
        logDebug("closePurchase method called");

        // A null transaction id returns silently, even before the setup check, so nothing is
        // logged as an error.
        if (transactionId == null) {
            logDebug("nothing to close, notification id is null");
            return;
        }

        if (!isSetupDone()) {
            logError("consume purchase failed - billing not yet started");
            return;
        }

        try {
            // The Purchase is rebuilt from the signed JSON and signature only to read its purchase
            // token; if signedData is not valid JSON, a JSONException is logged and nothing is
            // consumed.
            Purchase purchase = new Purchase(signedData, signature);
            mBillingManager.consumeAsync(itemSku, purchase.getPurchaseToken(), new AndroidStoreGoogleImplV2.ConsumeListener());
        } catch (JSONException e) {
            // Failed to parse transaction
            logError("consume purchase failed", e);
        }
    }

    private static String formatBillingResult(BillingResult result) {
        // Gives "<code>-OK" for an OK result and "<code>-<debug message>" otherwise.
        return String.format("%d-%s", result.getResponseCode(), ((result.getResponseCode() == BillingClient.BillingResponseCode.OK) ? "OK" : result.getDebugMessage()));

    }

    /**
     * Listener that's called when the purchases of a purchase flow are updated
     */
    private class UpdateListener implements BillingManager.PurchasesUpdatedListener {
        /**
         * Both stay null on the listener made in startup and are read only on the failure branch.
         */
        private String mItemSku = null;
        private String mRequestId = null;

        public UpdateListener(final String requestId, final String itemSku) {
            mItemSku = itemSku;
            mRequestId = requestId;
        }

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            logDebug("onPurchasesUpdated called: " + formatBillingResult(billingResult));
            int responseCode = billingResult.getResponseCode();
            // On success, each purchase not already consumed is reported: the developer payload is
            // sent as the request id, the order id as the transaction id, and the purchase token
            // as the notification id.
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                for (Purchase purchase : purchases) {
                    boolean consumed = mBillingManager.isPurchaseConsumed(purchase);
                    logDebug("onPurchaseStateChange with purchase state: " + purchase.getPurchaseState() + " and signed data: " + purchase.getOriginalJson()
                            + " consumed:" + consumed);
                    if (!consumed) {
                        processReceipt(purchase.getDeveloperPayload(), purchase.getOrderId(), purchase.getPurchaseTime(), purchase.getSku(),
                                purchase.getOriginalJson(), purchase.getSignature(), purchase.getPurchaseToken());
                    }
                }

            } else {
                // Failures are reported with the request id and sku captured when this listener
                // was created for the purchase call; both are null on startup's listener.
                String requestId = this.mRequestId;
                String itemSku = this.mItemSku;

                // Cancellation gets its own message; the failure codes below map to the error
                // types used elsewhere in this class, and any other code is sent as UnknownError
                // with its number.
                if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    sendPurchaseCancelMessage(itemSku, requestId);
                } else if (responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE
                        || responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                    sendPurchaseErrorMessage(itemSku, requestId, "BillingNotSupported", "Failed to purchase item:  Billing/subscriptions not supported");
                } else if (responseCode == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
                    sendPurchaseErrorMessage(itemSku, requestId, "InvalidSku", "Failed to purchase item:  Item not available");
                } else if (responseCode == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
                    sendPurchaseErrorMessage(itemSku, requestId, "DeveloperError", "Failed to purchase item:  Developer configuration error");
                } else if (responseCode == BillingClient.BillingResponseCode.ERROR) {
                    sendPurchaseErrorMessage(itemSku, requestId,"UnknownError",  "Failed to purchase item:  Unknown error");
                } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    sendPurchaseErrorMessage(itemSku, requestId,"DeveloperError",  "Failed to purchase item:  Item already owned");
                    // After reporting an already-owned item, purchases are queried again through
                    // the manager.
                    mBillingManager.queryPurchases();
                } else {
                    sendPurchaseErrorMessage(itemSku, requestId,"UnknownError",  "Failed to purchase item: Error Code is " + responseCode);
                }
            }
        }
    }

    // Callback for when a consumption is complete
    private class ConsumeListener implements ConsumeResponseListener {

        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            logDebug("Consumption finished. Purchase token: " + purchaseToken + ", result: " + formatBillingResult(billingResult));
            // The result is only logged; nothing is sent to Unity whether consumption succeeds or
            // fails.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                logDebug("Consumption successful. Provisioning.");
            }
            logDebug("End consumption flow.");
        }
    }
}
