/*
 * Connects a Unity game to an in-app payment screen and reports each step back to a Unity object
 * as JSON messages. The single shared instance holds the state. initialize sets the callback
 * object name and store-front type that every message needs. purchase stores the request details
 * in purchaseInitInfo and launches LibraryActivity for a result. The host activity must then pass
 * that result to handleActivityResult, which reads purchaseInitInfo to report success,
 * cancellation or error.
 */
package com.quadebex.otogi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.drasaro.apps.UnityActivity;
import com.p99apy.appjar.LibraryActivity;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AndroidStoreP99Impl {

    /**
     * Created eagerly; every Unity call goes through this one instance, so they share one purchase
     * context.
     */
    private static final AndroidStoreP99Impl mInstance = new AndroidStoreP99Impl();
    public static final String LOG_TAG = "Dragon";
    /**
     * Only enableLogging sets this, and nothing clears it; it gates all four log helpers.
     */
    private boolean mDebug;

    /**
     * Target GameObject for UnitySendMessage; while null, sendUnityMessage drops every message.
     */
    private String mCallbackObjectName;
    private String mStoreFrontType;
    private String mPlayerId;
    private boolean mInitialized;
    /**
     * Keys read from the purchaseParams JSON in purchase; the TRANS_ID value becomes the requestId
     * reported to Unity.
     */
    private static final String P99ReturnUrl = "p99ReturnUrl";
    private static final String P99SendData = "p99SendData";
    private static final String P99TransId = "TRANS_ID";
    private static final String EMPTY_JSON = "{}";
    /**
     * Details of the latest purchase, replaced by each call to purchase; handleActivityResult
     * reads it, so purchase must run before any result arrives.
     */
    private Map<String, String> purchaseInitInfo;

    public static AndroidStoreP99Impl getInstance(){return mInstance;}

    /**
     * Must run before anything else sends, since it sets the callback target and the store-front
     * type stamped on each message.
     */
    public void initialize(String callbackObjectName, String storeFrontType){
        logDebug("initialize method called");
        this.mCallbackObjectName = callbackObjectName;
        this.mStoreFrontType = storeFrontType;
        this.mInitialized = true;
        logDebug("initialize method complete");
    }

    public void startup(String playerId)
    {
        mPlayerId = playerId;
    }

    /**
     * Performs no lookup: it echoes the given SKU string straight back to Unity as a completed
     * fetch.
     */
    public void fetchItemInfo(String itemSkus)
    {
        Map<String, String> unityMessageParams = new HashMap<String, String>();
        unityMessageParams.put(CallbackConstants.ITEM_SKUS, itemSkus);
        sendUnityMessage(CallbackConstants.ON_ITEM_INFO_FETCH_COMPLETED, unityMessageParams);
    }

    /**
     * purchaseParams must be a JSON object string, and activity must be an Activity because it is
     * cast for the launch.
     */
    public void purchase(String itemSku, String variantCode, Object activity, String purchaseParams) {
        logDebug("purchase method called");
        if (activity == null) {
            sendPurchaseErrorMessage(itemSku, ErrorCode.DEVELOPER_ERROR, "Activity must be specified");
            return;
        }

        // Any exception below, such as a JSON parse failure or a failed cast of activity, ends in
        // the catch and is reported with BILLING_NOT_SUPPORTED.
        try {
            JSONObject requestParams = new JSONObject(purchaseParams);
            String sendData = requestParams.optString(P99SendData);
            String requestId = requestParams.optString(P99TransId);
            String returnUrl = requestParams.optString(P99ReturnUrl);
            Map<String, String> initInfo = new HashMap<String, String>();
            initInfo.put(CallbackConstants.REQUEST_ID, requestId);
            initInfo.put(CallbackConstants.ITEM_SKU, itemSku);
            initInfo.put(CallbackConstants.VARIANT_CODE, variantCode);
            initInfo.put(CallbackConstants.ADDITIONAL_PROPERTIES, purchaseParams);
            // Unity hears of the purchase before the payment screen opens; sendUnityMessage also
            // adds the store-front keys to this map, so purchaseInitInfo carries them too.
            sendUnityMessage(CallbackConstants.ON_PURCHASE_INITIATED, initInfo);
            purchaseInitInfo = initInfo;

            // The return URL goes to a static field on LibraryActivity, and only sendData travels
            // in the Intent.
            LibraryActivity._RETURNURL = returnUrl;
            Intent pay = new Intent((Activity) activity, LibraryActivity.class);
            pay.putExtra("data", sendData);
            ((Activity) activity).startActivityForResult(pay, UnityActivity.P99_REQUEST_CODE);

        } catch (Exception e) {
            sendPurchaseErrorMessage(itemSku, ErrorCode.BILLING_NOT_SUPPORTED, "Purchase flow is already in progress.");
            logDebug("purchase failed - operation already in progress");
        }
    }

    private void processReceipt(String requestId, String transactionId, long date, String skuId) {
        Map<String, String> unityMessageParams = new HashMap<String, String>();
        unityMessageParams.put(CallbackConstants.REQUEST_ID, requestId);
        unityMessageParams.put(CallbackConstants.ITEM_SKU, skuId);
        unityMessageParams.put(CallbackConstants.TRANSACTION_ID, transactionId);
        sendUnityMessage(CallbackConstants.ON_PURCHASE_SUCCESS, unityMessageParams);
    }
    /**
     * requestCode and resultCode are only logged, so the caller must route just this launch's
     * result here.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        logDebug("p99 pay " + requestCode);
        logDebug("p99 pay " + resultCode);
        // A result with no extras counts as a cancel, whatever resultCode says.
        if (data == null || data.getExtras() == null) {
            logDebug("p99 pay canceled!");
            sendPurchaseCancelMessage(purchaseInitInfo.get(CallbackConstants.ITEM_SKU), purchaseInitInfo.get(CallbackConstants.REQUEST_ID));
            return;
        }
        Bundle extras = data.getExtras();
        try {
            // Expects a JSON string under "Response" with a PAY_STATUS field; if either is
            // missing, an exception goes to the catch and becomes UNKNOWN_ERROR.
            String result = extras.getString("Response");
            JSONObject submitResult = new JSONObject(result);
            String payStatus = submitResult.getString("PAY_STATUS");
            // Only "S" and "P" count as success; for example, a status "X" sends OnPurchaseError
            // with a message ending "Error Code is X".
            if (payStatus.equals("S") || payStatus.equals("P") ) {
                // The stored request id fills both the request and transaction id, and the date
                // argument is 0, which processReceipt does not send.
                processReceipt(purchaseInitInfo.get(CallbackConstants.REQUEST_ID), purchaseInitInfo.get(CallbackConstants.REQUEST_ID),0,purchaseInitInfo.get(CallbackConstants.ITEM_SKU));
            } else {
                sendPurchaseErrorMessage(purchaseInitInfo.get(CallbackConstants.ITEM_SKU),purchaseInitInfo.get(CallbackConstants.REQUEST_ID) , ErrorCode.UNKNOWN_ERROR, "Failed to purchase item: Error Code is " + payStatus);
            }
        } catch (Exception e) {
            logError( e.getMessage());
            sendPurchaseErrorMessage(purchaseInitInfo.get(CallbackConstants.ITEM_SKU), purchaseInitInfo.get(CallbackConstants.REQUEST_ID), ErrorCode.UNKNOWN_ERROR, "Failed to purchase item: Error is " + e.toString());
        }
    }


    public void enableLogging() {
        mDebug = true;
    }

    protected void logDebug(String message) {
        if (isDebug()) {
            Log.d(LOG_TAG, message);
        }
    }

    protected void logError(String message) {
        if (isDebug()) {
            Log.e(LOG_TAG, message);
        }
    }

    protected void logWarn(String message) {
        if (isDebug()) {
            Log.w(LOG_TAG, message);
        }
    }

    protected void logError(String message, Throwable t) {
        if (isDebug()) {
            Log.e(LOG_TAG, message, t);
        }
    }

    protected boolean isDebug() {
        return mDebug;
    }

    /**
     * Used before a request id exists, so this error message has no requestId.
     */
    private void sendPurchaseErrorMessage(String itemSku, String errorCode, String errorMessage) {
        Map<String, String> unityMessageParams = new HashMap<String, String>();
        unityMessageParams.put(CallbackConstants.ITEM_SKU, itemSku);
        unityMessageParams.put(CallbackConstants.ERROR_CODE, errorCode);
        unityMessageParams.put(CallbackConstants.ERROR_MESSAGE, errorMessage);
        sendUnityMessage(CallbackConstants.ON_PURCHASE_ERROR, unityMessageParams);
    }

    /**
     * Changes the caller's map by adding the store-front type and library version, then serializes
     * the whole map as the JSON payload.
     */
    protected void sendUnityMessage(String method, Map<String, String> unityMessageParams) {
        unityMessageParams.put(CallbackConstants.STORE_FRONT_TYPE, mStoreFrontType);
        unityMessageParams.put(CallbackConstants.STORE_FRONT_LIB_VERSION, CallbackConstants.NATIVE_LIB_VERSION);
        JSONObject unityMessagePayload = new JSONObject(unityMessageParams);

        sendUnityMessage(method, unityMessagePayload.toString());
    }

    protected void sendUnityMessage(String method, String payload) {
        if (payload == null) {
            payload = EMPTY_JSON;
        }
        // Messages are not queued: without a callback name the message is lost, and the error
        // shows only when debug logging is on.
        if (mCallbackObjectName == null) {
            logError("No callback object name specified to send method: " + method);
            return;
        }
        logDebug("Send " + method + " to " + mCallbackObjectName);
        UnityPlayer.UnitySendMessage(mCallbackObjectName, method, payload);
    }

    /**
     * Used after purchase, so the error also carries the stored request id.
     */
    private void sendPurchaseErrorMessage(String itemSku, String requestId, String errorCode, String errorMessage) {
        Map<String, String> unityMessageParams = new HashMap<String, String>();
        unityMessageParams.put(CallbackConstants.ITEM_SKU, itemSku);
        unityMessageParams.put(CallbackConstants.REQUEST_ID, requestId);
        unityMessageParams.put(CallbackConstants.ERROR_CODE, errorCode);
        unityMessageParams.put(CallbackConstants.ERROR_MESSAGE, errorMessage);
        sendUnityMessage(CallbackConstants.ON_PURCHASE_ERROR, unityMessageParams);
    }
    private void sendPurchaseCancelMessage(String itemSku, String requestId) {
        Map<String, String> unityMessageParams = new HashMap<String, String>();
        unityMessageParams.put(CallbackConstants.ITEM_SKU, itemSku);
        unityMessageParams.put(CallbackConstants.REQUEST_ID, requestId);
        sendUnityMessage(CallbackConstants.ON_PURCHASE_CANCELLED, unityMessageParams);
    }
}
