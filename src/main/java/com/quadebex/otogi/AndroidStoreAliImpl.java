/*
 * Takes payments through Alipay as a shared AndroidStore instance. purchase checks the activity,
 * announces the purchase to Unity, reads the order string and transaction id from the
 * additionalProperties JSON, and runs PayTask on a new thread. onIabPurchaseFinished then turns
 * the returned status into a success, cancel or error message. fetchItemInfo does no store lookup.
 */
package com.quadebex.otogi;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class AndroidStoreAliImpl extends AndroidStore{
    private static final String AliPayOrderInfo = "aliPayInfo";
    private static final String AliPayTransId = "TRANS_ID";
    
    /**
     * The instance is created when the class loads, so every caller shares its initialize and
     * startup state.
     */
    private static final AndroidStoreAliImpl mInstance = new AndroidStoreAliImpl();
    public static AndroidStoreAliImpl getInstance() {
        return mInstance;
    }

	public void fetchItemInfo(String itemSkus) {
        // Echoes the requested SKUs back to Unity.
		 Map<String, String> jsonDic = new HashMap<String, String>();
	     jsonDic.put("itemSkus", itemSkus);
	     sendUnityMessage("OnItemInfoFetchCompleted", jsonDic);
	}

	public void purchase(final String itemSku, String variantCode, final Object activity,
			String additionalProperties) {
        logDebug("purchase method called");

        if (activity == null) {
            sendPurchaseErrorMessage(itemSku, "DeveloperError", "Activity must be specified");
            return;
        }

        // Joins the player id from startup to a random UUID, giving for example "p1:<uuid>";
        // before startup the prefix is "null".
        final String requestId = getPlayerId() + ":" +  UUID.randomUUID().toString();

        Map<String, String> jsonDic = new HashMap<String, String>();
        jsonDic.put("requestId", requestId);
        jsonDic.put("itemSku", itemSku);
        jsonDic.put("variantCode", variantCode);
        jsonDic.put("additionalProperties", additionalProperties);
        // Unity hears of the purchase before the JSON is parsed, so any later error arrives after
        // this message.
        sendUnityMessage("OnPurchaseInitiated", jsonDic);
        
        try {
            JSONObject payObj = new JSONObject(additionalProperties);
            // optString yields an empty string for a missing key, so a missing key does not reach
            // the catch.
            final String payInfo = payObj.optString(AliPayOrderInfo);
            final String transId = payObj.optString(AliPayTransId);
            // PayTask.pay blocks, so it runs off the calling thread
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask((Activity) activity);
                    String result = alipay.pay(payInfo, true);
                    logDebug("alipay result: " + result);
                    // This runs on the pay thread, so the Unity messages it sends leave from that
                    // thread and not from the caller's.
                    onIabPurchaseFinished(result, itemSku, requestId, transId);
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } catch (Exception e) {
            // Reached when additionalProperties cannot be parsed as a JSON object; the code and
            // message sent are fixed text.
            sendPurchaseErrorMessage(itemSku, "BillingNotSupported", "Purchase flow is already in progress.");
            logDebug("purchase failed - operation already in progress");
        }
    }
    
    private void onIabPurchaseFinished(String result, String itemSku, String requestId, String transactionId) {
        logDebug("ali pay " + result);
        PayResult payResult = new PayResult(result);
        String resultStatus = payResult.getResultStatus();
        logDebug("ali pay " + resultStatus);
        // Statuses "9000" and "8000" both count as success and send OnPurchaseSuccess with the
        // transaction id from the properties. "6001" counts as a cancel, and any other status
        // becomes an UnknownError that carries the status.
        if (TextUtils.equals(resultStatus, "9000") || TextUtils.equals(resultStatus, "8000")) {
            processReceipt(requestId, transactionId, 0, itemSku);
        } else{
            if (TextUtils.equals(resultStatus, "6001")) {
                logDebug("ali pay canceled!");
                sendPurchaseCancelMessage(itemSku, requestId);
            } else {
                logDebug("ali pay error!");
                sendPurchaseErrorMessage(itemSku, requestId, "UnknownError", "Failed to purchase item: Error Code is " + resultStatus);
            }
        }
    }
}
