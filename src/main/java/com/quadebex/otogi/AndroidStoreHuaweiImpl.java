/*
 * Connects the base AndroidStore to the in-app purchase client and reports results to the host
 * through sendUnityMessage. startup checks that the billing environment is ready. Only then is
 * mClient stored and owned purchases replayed. A purchase creates a payment intent and launches it
 * with REQ_CODE_BUY, and handleActivityResult finishes that flow using the product and request ids
 * saved by buy. Every delivery path passes through deliverProduct, which verifies the signature,
 * checks the purchase state and skips already-delivered tokens before sending a receipt.
 * closePurchase later consumes the purchase by its token.
 */
package com.quadebex.otogi;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.util.Strings;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;
import com.quadebex.otogi.huawei.billing.CipherUtil;
import com.quadebex.otogi.huawei.billing.DeliveryUtils;
import com.quadebex.otogi.huawei.billing.IapRequestHelper;
import com.quadebex.otogi.huawei.billing.IsEnvReadyCallback;
import com.quadebex.otogi.huawei.billing.ProductInfoCallback;
import com.quadebex.otogi.huawei.billing.PurchaseIntentResultCallback;
import com.quadebex.otogi.huawei.billing.QueryPurchasesCallback;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidStoreHuaweiImpl extends AndroidStore {

    /**
     * Created eagerly and returned by getInstance, so every caller shares the client, activity and
     * saved purchase ids kept on this one object.
     */
    private static final AndroidStoreHuaweiImpl mInstance = new AndroidStoreHuaweiImpl();
    /**
     * Stays null until isEnvReady succeeds; isSetupDone only tests this field, so purchase,
     * fetchItemInfo, restorePurchases and closePurchase all stop early while it is null.
     */
    private IapClient mClient;
    private Activity mActivity;
    /**
     * Together with mSavedProductId, written by buy and read back in handleActivityResult, because
     * the result intent is matched only by request code; the fields hold just the most recent
     * buy's values.
     */
    private String mSavedRequestId;
    private String mSavedProductId;
    /**
     * Blocks repeat readiness checks; it is set right after queryIsReady starts, before the
     * asynchronous readiness result arrives.
     */
    private boolean mHasStarted = false;
    /**
     * Passed to startResolutionForResult and matched in handleActivityResult, which treats any
     * other request code as unsupported.
     */
    public static final int REQ_CODE_BUY = 4002;

    public static AndroidStoreHuaweiImpl getInstance() {
        return mInstance;
    }

    @Override
    public void startup(String itemTypesString, Activity activity) {
        // Runs before the started guard, so the base class receives the item types on every call,
        // including repeats.
        super.startup(itemTypesString);

        if (mHasStarted) {
            return;
        }

        // Kept for creating clients, launching the payment UI and the delivered-token lookups in
        // deliverProduct.
        mActivity = activity;

        queryIsReady();

        mHasStarted = true;
    }

    // Public key used to verify purchase signatures, kept encoded
    private static String getDKey() {
        // The key is rebuilt through stringTransform on each call, so every signature check in
        // deliverProduct pays that cost.
        return AndroidUtils.stringTransform(new StringBuilder()
                .append("\u1215\u1211\u1211\u121a\u1237\u1232\u1219\u1216\u121a\u123f\u1233\u1229\u1230\u1233\u1231\u121f\u1261\u122f\u1268\u121a\u1219\u1209\u121d\u121e\u1219\u1219\u1217\u121b\u1219\u1201\u1260\u1219\u1215\u1211\u1211\u121a\u1231\u123f\u1213\u121b\u1219\u1201\u121d\u1219\u122d\u123f\u1232\u1208\u1201\u123e\u1260\u1273\u1212\u1202\u1212\u126e\u126c\u1234\u1273\u121e\u1214\u1237\u1260\u1230\u1216\u1235\u1239\u1210\u120e\u120f\u120f\u120d\u122a\u1210\u1229\u123a\u120f\u1217\u120d\u123b\u1228\u121f\u123e\u1212\u1230\u122c\u1228\u123e\u1234\u1229\u1235\u121e\u126b\u122f\u1212\u1215\u1273\u120c")
                .append("\u1268\u123a\u123b\u126b\u1214\u1260\u1261\u123f\u123a\u122b\u126c\u1268\u1236\u122f\u1221\u121f\u1273\u1216\u120c\u1212\u1201\u1229\u1277\u1233\u122a\u126b\u1230\u126f\u120e\u122a\u1261\u1216\u121f\u121e\u1230\u120d\u1215\u1221\u122d\u121e\u122d\u1230\u126c\u1230\u121c\u120e\u120d\u126f\u126e\u123e\u120d\u1228\u123a\u121f\u1261\u1261\u126b\u1208\u120c\u123c\u1273\u121d\u1208\u1239\u1277\u120b\u1237\u122d\u1213\u120a\u1216\u120d\u1201\u120b\u123c\u123b\u1277\u126d\u1215\u1200\u1217\u1231\u120f\u1269\u1228\u1234\u1239\u126d\u1228\u1216\u1228\u122a\u1237\u121e\u1222\u1213\u1231")
                .append("\u123b\u1260\u123b\u122e\u121c\u1208\u1202\u121d\u1230\u122d\u126e\u120d\u1228\u1202\u1229\u121b\u1215\u1210\u1201\u126b\u121a\u1221\u121a\u122a\u1260\u1210\u1201\u122a\u1273\u1235\u1233\u1230\u120d\u1233\u120b\u1236\u1217\u126a\u1211\u1212\u123d\u1237\u121d\u1268\u126e\u122e\u1236\u123a\u1222\u120b\u121c\u126a\u1229\u1211\u126b\u123f\u1212\u1220\u1234\u1214\u1221\u1222\u1220\u126a\u1230\u1261\u1213\u120f\u126d\u1222\u121c\u1213\u1219\u1228\u1230\u1232\u122f\u122f\u1268\u1260\u1228\u120c\u121d\u1201\u122b\u122f\u121f\u122a\u1210\u126e\u121e\u1202\u123e\u1260\u1201\u126d\u1208")
                .append("\u1260\u1213\u1273\u122f\u1234\u1213\u126c\u123a\u123a\u1220\u1220\u1228\u121b\u120d\u1237\u1230\u122d\u1234\u1219\u1216\u1233\u1232\u120c\u1232\u1261\u1216\u122a\u126b\u1277\u123d\u122f\u123e\u122f\u120e\u126b\u120a\u120a\u1232\u121d\u1209\u126b\u120b\u1268\u122e\u126b\u122d\u1219\u1261\u1229\u123e\u122e\u123a\u126b\u123a\u1210\u1237\u1273\u1212\u1216\u120c\u122c\u1215\u121c\u120d\u123e\u1200\u1208\u1217\u1237\u123a\u126f\u1222\u1230\u126c\u1236\u126b\u1231\u1210\u1214\u1219\u121a\u1231\u1217\u122d\u126e\u1235\u121b\u120c\u1219\u122f\u1260\u1237\u123d\u1231\u1234\u121d\u1208")
                .append("\u1233\u122a\u120d\u120a\u123a\u1209\u1261\u1212\u121e\u121a\u126d\u1232\u1221\u123f\u120e\u1269\u1201\u121f\u123d\u1210\u1261\u1228\u1202\u123a\u1219\u1232\u120d\u120d\u1230\u1261\u1228\u126b\u121e\u123e\u1202\u1229\u121a\u121e\u1234\u1230\u1261\u122f\u123c\u1221\u1229\u120d\u120d\u120d\u121d\u1210\u1273\u120b\u121b\u121c\u1260\u1269\u120e\u1269\u122f\u1228\u1209\u122d\u126a\u120d\u1212\u126d\u1261\u1231\u1260\u1260\u1228\u1222\u121c\u1236\u1260\u1235\u123d\u123e\u126a\u121c\u1235\u123d\u120c\u1209\u1268\u1211\u1222\u1201\u123e\u1221\u1219\u1231\u121b\u1239\u1213\u1211\u1213\u1201\u120c\u1228\u1236\u1261\u122e\u123a\u1217\u1273\u1277\u126a\u1260\u1221\u126e\u1269\u1232\u1232\u126c\u121e\u1260\u122a\u123d\u121b\u1201\u122d\u1210\u122e\u120f\u1233\u126c\u1210\u120f\u1269\u123a\u1210\u120b\u1269\u1229\u1200\u1261\u121c\u120b\u120a\u1222\u1230\u1209\u1268\u1222\u123e\u1228\u123e\u1269\u1211\u126f\u120e\u121f\u121b\u1268\u1230\u122a\u1211\u1239\u122b\u126b\u120a\u122d\u121f\u1232\u1237\u1200\u1219\u123f\u1215\u121a\u1219\u1219\u121d\u1265")
                .toString(), 4696);
    }

    private void queryIsReady() {
        // Built locally and published to mClient only on success, so a failed readiness check
        // leaves isSetupDone false.
        final IapClient tmpClient = Iap.getIapClient(mActivity);

        IapRequestHelper.isEnvReady(tmpClient, new IsEnvReadyCallback() {
            @Override
            public void onSuccess() {
                mClient = tmpClient;

                // Once billing is ready, owned purchases are replayed right away, so purchases
                // left unfinished in an earlier session can be delivered at launch.
                queryPurchases();
            }

            @Override
            public void onFail(Exception e) {
                logError("isEnvReady fail, " + e.getMessage(), e);
            }
        });
    }

    private void queryPurchases() {
        // Type 0 is also what buy and fetchItemInfo pass, so queries, purchases and product
        // lookups all work on the same product type.
        IapRequestHelper.obtainOwnedPurchases(mClient, 0, 
        new QueryPurchasesCallback() {
            /**
             * 获取未完成订单成功回调
             */
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                if (result == null) {
                    logError("obtainOwnedPurchases result is null");
                    return;
                }

                logDebug("obtainOwnedPurchases, " + "success");

                // 遍历订单列表
                if (result.getInAppPurchaseDataList() != null) {
                    List<String> purchaseDatas = result.getInAppPurchaseDataList();
                    List<String> signatures = result.getInAppSignature();
                    // Purchase data and signatures are paired by index. Each pair runs the full
                    // checks in deliverProduct, so tokens already recorded as delivered produce no
                    // second OnPurchaseSuccess.
                    for (int i = 0; i < purchaseDatas.size(); i++) {
                        String purchaseData = purchaseDatas.get(i);
                        String signature = signatures.get(i);
                        deliverProduct(purchaseData, signature);
                    }
                }
            }

            /**
             * 获取未完成订单失败回调
             */
            @Override
            public void onFail(Exception e) {
                logError("obtainOwnedPurchases, type=" + 0 + ", " + e.getMessage(), e);
            }
        });
    }

    private void deliverProduct(String purchaseData, String signature) {
        // Empty or whitespace-only data or signature is rejected before any verification or
        // parsing.
        if (Strings.isEmptyOrWhitespace(purchaseData) || Strings.isEmptyOrWhitespace(signature)) {
            logError("puchase data is error");
            return;
        }

        // The signature is verified against the raw JSON string before it is parsed, so unverified
        // data never reaches InAppPurchaseData.
        if (CipherUtil.doCheck(purchaseData, signature, getDKey())) {
            try {
                InAppPurchaseData inAppPurchaseData = new InAppPurchaseData(purchaseData);
                int purchaseState = inAppPurchaseData.getPurchaseState();
                // Any state other than 0 is logged and dropped; the host gets no message for it.
                if (purchaseState != 0) {
                    logError("PurchaseState is error " + purchaseState);
                    return;
                }

                // 如果该订单已经处理过，直接返回。
                String purchaseToken = inAppPurchaseData.getPurchaseToken();
                String productId = inAppPurchaseData.getProductId();
                // The token lookup uses mActivity as its context; a match ends delivery with only
                // a debug log.
                if (DeliveryUtils.isDelivered(mActivity, purchaseToken)) {
                    logDebug(productId + " has been delivered");
                    return;
                }

                // The developer payload becomes requestId in the receipt. The raw purchase JSON
                // goes out as signedData, which closePurchase later parses again to find the token
                // to consume.
                processReceipt(inAppPurchaseData.getDeveloperPayload(),
                        inAppPurchaseData.getOrderID(), inAppPurchaseData.getPurchaseTime(),
                        inAppPurchaseData.getProductId(), purchaseData, signature,
                        inAppPurchaseData.getPurchaseToken());
            } catch (JSONException e) {
                logError("delivery:" + e.getMessage(), e);
            }
        } else {
            // 使用IAPKey进行验签失败。
            logError("delivery: R.string.verify_signature_fail");
        }
    }

    /**
     * Packs the receipt as a string map; purchaseTime is written as a decimal string, so a long of
     * 12345 becomes "12345".
     */
    private void processReceipt(String requestId, String transactionId, long purchaseTime, String productId, String signedData, String signature, String notificationId) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("requestId", requestId);
        data.put("itemSku", productId);
        data.put("transactionId", transactionId);
        data.put("date", String.valueOf(purchaseTime));
        data.put("signedData", signedData);
        data.put("signature", signature);
        data.put("notificationId", notificationId);


        sendUnityMessage("OnPurchaseSuccess", data);
    }

    private boolean isSetupDone() {
        return mClient != null;
    }

    @Override
    public boolean hasSetUp() {
        // The logged value and the returned value are read from mClient separately, though both
        // come from the same null test.
        logDebug("hasSetup = " + isSetupDone());
        return isSetupDone();
    }

    @Override
    public void purchase(String productId, String variantCode, Object activity, String additionalPurchaseProperties) {
        logDebug("purchase method called");

        // Only null is rejected here. The payment UI itself is launched on mActivity, the activity
        // saved at startup.
        if (activity == null) {
            sendPurchaseErrorMessage(productId, "DeveloperError", "Activity must be specified");
            return;
        }

        if (!isSetupDone()) {
            sendPurchaseErrorMessage(productId, "BillingNotSupported", "Billing was not started successfully.");
            logDebug("purchase failed - billing not yet started");
            return;
        }

        // The id is the player id, a colon, then a random 36-character UUID, e.g. "p1:" followed
        // by the UUID, so repeated buys of one item get distinct ids.
        String requestId = this.getPlayerId() + ":" + UUID.randomUUID().toString();
        Map<String, String> data = new HashMap<String, String>();
        data.put("requestId", requestId);
        data.put("itemSku", productId);
        data.put("variantCode", variantCode);
        data.put("additionalProperties", additionalPurchaseProperties);

        // Sent before buy starts, so the host has the request id before any success, error or
        // cancel message that reuses it.
        sendUnityMessage("OnPurchaseInitiated", data);

        // buy only starts asynchronous work, whose callbacks report their own failures; this catch
        // sees only exceptions thrown synchronously.
        try {
            buy(productId, requestId);
        } catch (Exception exception) {
            sendPurchaseErrorMessage(productId, "BillingNotSupported", "Purchase flow is already in progress.");
            logDebug("purchase failed - operation already in progress");
        }
    }

    private void buy(final String productId, final String requestId) {
        // Saved before the request is made, so handleActivityResult can name the product and
        // request even though the result intent carries neither.
        mSavedRequestId = requestId;
        mSavedProductId = productId;
        IapRequestHelper.createPurchaseIntent(mClient, productId, 0,
                new PurchaseIntentResultCallback() {
                    /**
                     * 创建支付请求成功回调
                     */
                    @Override
                    public void onSuccess(PurchaseIntentResult result) {
                        // A null result or status is only logged; the host gets no error or cancel
                        // message for this request.
                        if (result == null) {
                            logError("result is null");
                            return;
                        }

                        Status status = result.getStatus();
                        if (status == null) {
                            logError("status is null");
                            return;
                        }

                        // Opens the payment UI; its outcome comes back through
                        // handleActivityResult with REQ_CODE_BUY.
                        IapRequestHelper.startResolutionForResult(mActivity, status, REQ_CODE_BUY);
                    }

                    /**
                     * 创建支付请求失败回调
                     */
                    @Override
                    public void onFail(Exception e) {
                        // API failures map the status code to an error category and message; any
                        // other exception reports its message under UnknownError.
                        if (e instanceof IapApiException) {
                            IapApiException apiException = (IapApiException) e;
                            int returnCode = apiException.getStatusCode();
                            logDebug("returnCode: " + returnCode);

                            switch (returnCode) {
                                case 60051:// 已拥有
                                    // 已经拥有，查询未完成订单进行发货
                                    sendPurchaseErrorMessage(productId, requestId, "DeveloperError", "Failed to purchase item:  Item already owned");
                                    // After reporting the error, owned purchases are replayed so
                                    // the already-owned item can still be delivered through
                                    // deliverProduct.
                                    queryPurchases();
                                    break;
                                case 60052: // 未拥有
                                    sendPurchaseErrorMessage(productId, requestId, "DeveloperError", "Failed to purchase item:  Product not owned error!");
                                    break;
                                case 60001: // 支付参数不正确
                                    sendPurchaseErrorMessage(productId, requestId, "DeveloperError", "Failed to purchase item:  Order state param error!");
                                    break;
                                case 60005: // 网络连接超时，或无法连接到网络
                                    sendPurchaseErrorMessage(productId, requestId, "DeveloperError", "Failed to purchase item:  Order state net error!");
                                    break;
                                case 60050: { // 未登录帐号
                                    sendPurchaseErrorMessage(productId, requestId, "DeveloperError", "Failed to purchase item:  Not login!");
                                    break;
                                }
                                case 60054: // 帐号所在地区不支持当前商品购买
                                    sendPurchaseErrorMessage(productId, requestId, "BillingNotSupported", "Failed to purchase item:  Order account area not supported error!");
                                    break;
                                case 60000: {// 用户取消订单
                                    // Cancellation is reported through a separate cancel message
                                    // rather than as an error.
                                    sendPurchaseCancelMessage(productId, requestId);
                                    break;
                                }
                                default:
                                    // Unlisted codes carry the number in the text, e.g. code 12345
                                    // gives "Failed to purchase item: Error Code is 12345".
                                    sendPurchaseErrorMessage(productId, requestId, "UnknownError", "Failed to purchase item: Error Code is " + returnCode);
                                    break;
                            }
                        } else {
                            sendPurchaseErrorMessage(productId, requestId, "UnknownError", "Failed to purchase item: Error Code is " + e.getMessage());
                        }
                    }
                }, requestId);
    }

    @Override
    public void fetchItemInfo(String itemsToFetch) {
        logDebug("fetchItemInfo method called " + itemsToFetch);
        // Returns without telling the host, so no OnItemInfoFetchCompleted arrives for this call.
        if (!isSetupDone()) {
            logDebug("fetchItemInfo failed - billing not yet started");
            return;
        }

        // Splits on commas without trimming, so "a, b" yields "a" and " b", and an empty string
        // yields one empty id.
        List<String> productIdList = Arrays.asList(itemsToFetch.split(","));
        logDebug("fetchItemInfo method called " + productIdList);

        IapRequestHelper.obtainProductInfo(mClient, productIdList, 0,
                new ProductInfoCallback() {
                    /**
                     * 获取商品信息成功回调
                     */
                    @Override
                    public void onSuccess(ProductInfoResult result) {
                        logDebug("obtainProductInfo, " + "success");
                        // A null result or null list sends nothing to the host, even though
                        // success has been logged.
                        if (result == null) {
                            return;
                        }

                        if (result.getProductInfoList() != null) {
                            Map<String, String> skuDetails = new HashMap<String, String>();

                            List<ProductInfo> productList = result.getProductInfoList();
                            // Each product becomes a two-key JSON string of price and currency
                            // code, stored under its product id; a repeated id keeps the last
                            // entry.
                            for (ProductInfo item : productList) {
                                logDebug("Adding sku: " + item);
                                Map<String, String> details = new HashMap<String, String>();
                                details.put("localizedPrice", item.getPrice());
                                details.put("localizedPriceCurrencyCode", item.getCurrency());
                                String detailsJson = new JSONObject(details).toString();
                                skuDetails.put(item.getProductId(), detailsJson);
                                logDebug("Get Sku detail for " + item.getProductId() + " , " + detailsJson);
                            }

                            // Built before the itemSkus key is added, so the aggregate holds only
                            // the product entries, with each value nested as a JSON string, e.g.
                            // {"p1":"{\"localizedPrice\":...}"}.
                            skuDetails.put("itemSkus", new JSONObject(skuDetails).toString());
                            sendUnityMessage("OnItemInfoFetchCompleted", skuDetails);
                        }
                    }

                    /**
                     * 获取商品信息失败回调
                     */
                    @Override
                    public void onFail(Exception e) {
                       logError("obtainProductInfo: " + e.getMessage(), e);
                    }
                });
    }

    @Override
    public void restorePurchases() {
        logDebug("restorePurchases method called");

        if (!isSetupDone()) {
            logDebug("restorePurchases failed - billing not yet started");
            // When billing is not ready, the error goes out as OnPurchaseRestoreError instead of
            // the purchase error messages.
            sendUnityErrorMessage("OnPurchaseRestoreError", "FailedToRestore", "Billing is not supported or active on this device");
            return;
        }

        // Restore reuses the owned-purchase replay, so results arrive as one OnPurchaseSuccess for
        // each verified, undelivered purchase.
        queryPurchases();
    }

    @Override
    public void closePurchase(String productId, String variantCode, String transactionId, String signedData, String signature) {
        logDebug("closePurchase method called");

        // signedData is expected to be the raw purchase JSON that processReceipt sent as
        // "signedData".
        if (Strings.isEmptyOrWhitespace(signedData)) {
            logDebug("nothing to close, signedData is null");
            return;
        }

        if (!isSetupDone()) {
            logError("consume purchase failed - billing not yet started");
            return;
        }

        try {
            // Parsing can throw on malformed JSON; the broad catch below logs that and any failure
            // from the consume request.
            InAppPurchaseData inAppPurchaseData = new InAppPurchaseData(signedData);
            int purchaseState = inAppPurchaseData.getPurchaseState();
            // Uses the same state rule as deliverProduct, so only purchases that could have been
            // delivered get consumed.
            if (purchaseState != 0) {
                logError("PurchaseState is error " + purchaseState);
                return;
            }

            String purchaseToken = inAppPurchaseData.getPurchaseToken();
            // Consumption is keyed only by the purchase token taken from the parsed data.
            IapRequestHelper.consumeOwnedPurchase(mClient, purchaseToken);
        } catch (Exception ex) {
            logError("consume purchase failed", ex);
        }
    }

    @Override
    public void destroy() {
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        logDebug("onActivityResult " + requestCode);

        switch (requestCode) {
            case REQ_CODE_BUY:
                // A null intent is only logged; the saved ids are left in place and the host hears
                // nothing.
                if (data == null) {
                    logError("data is null");
                    return;
                }
                try {
                    // A fresh client is created from mActivity just to parse the result intent,
                    // not taken from mClient.
                    IapClient iapClient = Iap.getIapClient(mActivity);
                    PurchaseResultInfo purchaseResultInfo = iapClient.parsePurchaseResultInfoFromIntent(data);
                    // Taken from the last buy call, since the parsed result has no request or
                    // product id of its own.
                    String requestId = mSavedRequestId;
                    String productId = mSavedProductId;
                    switch (purchaseResultInfo.getReturnCode()) {
                        case 60051: // 已经拥有，查询未完成订单进行发货
                            sendPurchaseErrorMessage(productId, requestId, "DeveloperError", "Failed to purchase item:  Item already owned");
                            queryPurchases();
                            break;
                        case 60000:// 用户取消订单
                            sendPurchaseCancelMessage(productId, requestId);
                            break;
                        case 0: // 支付成功
                            // Success goes through the same verification and delivered-token check
                            // as a replay. The resulting receipt uses the purchase's developer
                            // payload as its requestId, not the saved id.
                            deliverProduct(purchaseResultInfo.getInAppPurchaseData(), purchaseResultInfo.getInAppDataSignature());
                            break;
                        // -1 falls through to the default and is reported as an unknown error
                        // carrying its code.
                        case -1:
                        default:
                            sendPurchaseErrorMessage(productId, requestId, "UnknownError", "Failed to purchase item: Error Code is " + purchaseResultInfo.getReturnCode());
                            break;
                    }
                } catch (Exception e) {
                    logError("onActivityResult failed", e);
                }

                break;
            default:
                // Results for other request codes are logged only and passed nowhere else.
                logError("Not supported requestCode " + requestCode);
                break;
        }
    }
}
