package com.quadebex.otogi;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base for store fronts that report to Unity through UnitySendMessage on the object named in
 * initialize. Subclasses supply fetchItemInfo and purchase; the other hooks do nothing unless
 * overridden.
 */
public abstract class AndroidStore {

    /**
     * Every log helper stays silent until enableLogging runs, logError included. Without it,
     * messages dropped for a missing callback object leave no trace.
     */
    private boolean mDebug;

    private boolean mInitialized;
    private String mPlayerId;
    private String mStoreFrontType;

    private String mCallbackObjectName;

    public static final String LOG_TAG = "Dragon";
    public static final String EMPTY_JSON = "{}";

    /**
     * Initializes the plugin with Unity, receives a callback object which is
     * responsible for receiving Unity callbacks.
     *
     * @param callbackObjectName Name of object which will receive Unity callbacks
     * @param storeFrontType Store front type name (for debugging usage)
     */
    public void initialize(String callbackObjectName, String storeFrontType) {
        logDebug("initialize method called");
        mCallbackObjectName = callbackObjectName;
        mStoreFrontType = storeFrontType;

        // hasSetUp reports readiness from this flag alone. Nothing in this class clears it, and
        // destroy leaves it set.
        mInitialized = true;
        logDebug("initialize method complete");
    }

    /**
     * Receives playerId of user.
     *
     * @param playerId playerId of user
     */
    public void startup(String playerId) {
        mPlayerId = playerId;
    }

    /**
     * Receives playerId of user, and the activity that the store works with.
     *
     * @param playerId playerId of user
     * @param activity activity of the game
     */
    public void startup(String playerId, Activity activity) {
        // The activity is ignored here; a store that needs it must override this overload.
        startup(playerId);
    }

    /**
     * Returns whether the store is ready for purchases.
     */
    public boolean hasSetUp() {
        return mInitialized;
    }

    /**
     * Fetches the details of the given items; the answer goes to OnItemInfoFetchCompleted.
     *
     * @param itemSkus comma separated SKUs of the items
     */
    public abstract void fetchItemInfo(String itemSkus);

    /**
     * Starts the purchase of an item.
     */
    public abstract void purchase(String itemSku, String variantCode, Object activity, String additionalProperties);

    /**
     * Reports the purchases that the store still owns. Nothing to restore by default.
     */
    public void restorePurchases() {
    }

    /**
     * Consumes a delivered purchase. Nothing to consume by default.
     */
    public void closePurchase(String itemSku, String variantCode, String transactionId, String signedData, String signature) {
    }

    /**
     * Releases the store's connection. Nothing to release by default.
     */
    public void destroy() {
    }

    /**
     * Receives the result of a screen that the store started. Nothing to receive by default.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Enables debug logging to console.
     */
    public void enableLogging() {
        mDebug = true;
    }

    /**
     * Sends a debug log message to the console.
     *
     * @param message Log message to send
     */
    protected void logDebug(String message) {
        if (mDebug) {
            Log.d(LOG_TAG, message);
        }
    }

    /**
     * Sends an error log message to the console.
     *
     * @param message Log message to send.
     */
    protected void logError(String message) {
        if (mDebug) {
            Log.e(LOG_TAG, message);
        }
    }

    /**
     * Sends a warning log message to the console.
     *
     * @param message Log message to send.
     */
    protected void logWarn(String message) {
        if (mDebug) {
            Log.w(LOG_TAG, message);
        }
    }

    /**
     * Sends an error log message to the console.
     *
     * @param message   Log message to send.
     * @param throwable Log exception/error to print.
     */
    protected void logError(String message, Throwable throwable) {
        if (mDebug) {
            Log.e(LOG_TAG, message, throwable);
        }
    }

    /**
     * Returns whether debug mode is enabled.
     *
     * @return True if debug is enabled, otherwise false.
     */
    protected boolean isDebug() {
        return mDebug;
    }

    /**
     * Returns playerId of authenticated user.
     *
     * @return playerId of authenticated user
     */
    protected String getPlayerId() {
        return mPlayerId;
    }

    /**
     * Sends a purchase error message to Unity.
     *
     * @param itemSku       SKU of item that purchase error occurred for
     * @param errorCode     Error code that occurred, for developer reference
     * @param errorMessage  Error message that occurred, for user reference
     */
    protected void sendPurchaseErrorMessage(String itemSku, String errorCode, String errorMessage) {
    	// This overload sends no requestId key. Use the four-argument form when the request is
    	// known.
    	Map<String, String> jsonDic = new HashMap<String, String>();
        jsonDic.put("itemSku", itemSku);
        jsonDic.put("errorCode", errorCode);
        jsonDic.put("errorMessage", errorMessage);

        sendUnityMessage("OnPurchaseError", jsonDic);
    }

    /**
     * Sends a Unity message to the callback object with the specified parameters.
     *
     * @param methodName Message method name to send
     * @param jsonDic JSON object containing parameters for Unity plugin
     */
    protected void sendUnityMessage(String methodName, Map<String, String> jsonDic) {
        // Tells Unity which store front this message is from.
        jsonDic.put("storeFrontType", mStoreFrontType);
        // Both keys overwrite any same-named entries the caller put in. The caller's map is
        // modified in place.
        jsonDic.put("storeFrontLibVersion", CallbackConstants.NATIVE_LIB_VERSION);

        // Key order in the JSON follows the HashMap, not the order of the put calls.
        JSONObject jsonObject = new JSONObject(jsonDic);
        sendUnityMessage(methodName, jsonObject.toString());
    }

    /**
     * Sends a Unity message to the callback object with the specified parameters.
     *
     * @param methodName Message method name to send
     * @param jsonString JSON string containing parameters for Unity plugin
     */
    protected void sendUnityMessage(String methodName, String jsonString) {
        // A null payload goes out as "{}" so Unity always receives an object.
        if (jsonString == null) jsonString = EMPTY_JSON;
        // Messages sent before initialize are dropped, and the drop is logged only in debug mode.
        if (mCallbackObjectName == null) {
            logError("No callback object name specified to send method: " + methodName);
        } else {
            logDebug("Send " + methodName + " to " + mCallbackObjectName);
            UnityPlayer.UnitySendMessage(mCallbackObjectName, methodName, jsonString);
        }
    }

    /**
     * Sends a purchase error message to Unity.
     *
     * @param itemSku       SKU of item that purchase error occurred for
     * @param requestId     The request Id for this purchase request
     * @param errorCode     Error code that occurred, for developer reference
     * @param errorMessage  Error message that occurred, for user reference
     */
    protected void sendPurchaseErrorMessage(
            String itemSku, String requestId, String errorCode, String errorMessage) {
    	Map<String, String> jsonDic = new HashMap<String, String>();
        jsonDic.put("itemSku", itemSku);
        jsonDic.put("requestId", requestId);
        jsonDic.put("errorCode", errorCode);
        jsonDic.put("errorMessage", errorMessage);

        sendUnityMessage("OnPurchaseError", jsonDic);
    }

    /**
     * Sends a purchase cancel message to Unity.
     *
     * @param itemSku       SKU of item that purchase cancelled
     * @param requestId     The request Id for this purchase request
     */
    protected void sendPurchaseCancelMessage(String itemSku, String requestId) {
    	Map<String, String> jsonDic = new HashMap<String, String>();
        jsonDic.put("itemSku", itemSku);
        jsonDic.put("requestId", requestId);

        sendUnityMessage("OnPurchaseCancelled", jsonDic);
    }

    /**
     * Sends an error message to Unity.
     *
     * @param methodName    Name of method to send to Unity
     * @param errorCode     Error code that occurred, for developer reference
     * @param errorMessage  Error message that occurred, for user reference
     */
    protected void sendUnityErrorMessage(String methodName, String errorCode, String errorMessage) {
    	Map<String, String> jsonDic = new HashMap<String, String>();
        jsonDic.put("errorCode", errorCode);
        jsonDic.put("errorMessage", errorMessage);

        sendUnityMessage(methodName, jsonDic);
    }

    /**
     * Sends a successful purchase to Unity.
     *
     * @param requestId The requestId of the completed purchase
     * @param transactionId The transactionId of the completed purchase
     * @param originalPurchaseTime Not used
     * @param sku Product identifier to complete
     */
    protected void processReceipt(String requestId, String transactionId, long originalPurchaseTime, String sku) {
    	// originalPurchaseTime is not included in the message.
    	Map<String, String> jsonDic = new HashMap<String, String>();
        jsonDic.put("requestId", requestId);
        jsonDic.put("itemSku", sku);
        jsonDic.put("transactionId", transactionId);

        sendUnityMessage("OnPurchaseSuccess", jsonDic);
    }
}
