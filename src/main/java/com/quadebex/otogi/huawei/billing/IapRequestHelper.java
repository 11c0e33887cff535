/*
 * Static helpers for the IAP client. Each builds a request, sends it and attaches success and
 * failure listeners that forward to the caller's callback. Whichever way the task ends reaches the
 * matching callback method. startResolutionForResult opens the screen carried by a Status under a
 * request code, and its result comes back to the activity's onActivityResult. consumeOwnedPurchase
 * takes no callback and only logs.
 */
package com.quadebex.otogi.huawei.billing;

import android.app.Activity;
import android.util.Log;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.support.api.client.Status;

import java.util.List;

/**
 * Builds the IAP requests and hands each task's success or failure to its callback.
 */
public class IapRequestHelper {
    private static final String TAG = "IapRequestHelper";

    /**
     * The result object is not passed on; the callback learns only that the check succeeded.
     */
    public static void isEnvReady(IapClient client, final IsEnvReadyCallback callback) {
        client.isEnvReady().addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                callback.onSuccess();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // The exception is passed through unchanged, leaving its interpretation to the
                // caller.
                callback.onFail(e);
            }
        });
    }

    /**
     * priceType selects the product type queried. The whole result goes to the callback unread, so
     * any signature check is the caller's job.
     */
    public static void obtainOwnedPurchases(IapClient client, int priceType, final QueryPurchasesCallback callback) {
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(priceType);
        client.obtainOwnedPurchases(req).addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                callback.onSuccess(result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onFail(e);
            }
        });
    }

    /**
     * developerPayload is set on the request as given. On success, the result's Status is what the
     * caller passes to startResolutionForResult to open the payment screen.
     */
    public static void createPurchaseIntent(IapClient client, String productId, int priceType,
            final PurchaseIntentResultCallback callback, String developerPayload) {
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productId);
        req.setPriceType(priceType);
        req.setDeveloperPayload(developerPayload);
        client.createPurchaseIntent(req).addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                callback.onSuccess(result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onFail(e);
            }
        });
    }

    /**
     * Starts the screen that resolves the status (for a purchase intent, the payment screen) for
     * result on the activity.
     */
    public static void startResolutionForResult(Activity activity, Status status, int requestCode) {
        // Without a resolution there is nothing to start. It only logs and returns, so the
        // activity gets no result for requestCode.
        if (status == null || !status.hasResolution()) {
            Log.e(TAG, "status has no resolution");
            return;
        }
        // A failure to start the screen is caught and logged, not rethrown, so here too no result
        // reaches the activity.
        try {
            status.startResolutionForResult(activity, requestCode);
        } catch (Exception e) {
            Log.e(TAG, "startResolutionForResult failed", e);
        }
    }

    /**
     * One request covers every listed id under a single price type.
     */
    public static void obtainProductInfo(IapClient client, List<String> productIds, int priceType,
            final ProductInfoCallback callback) {
        ProductInfoReq req = new ProductInfoReq();
        req.setPriceType(priceType);
        req.setProductIds(productIds);
        client.obtainProductInfo(req).addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                callback.onSuccess(result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onFail(e);
            }
        });
    }

    /**
     * Consumes an owned purchase; the outcome is only logged.
     */
    public static void consumeOwnedPurchase(IapClient client, String purchaseToken) {
        // There is no callback, so the outcome reaches only the log and callers cannot react to a
        // failed consume.
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        req.setPurchaseToken(purchaseToken);
        client.consumeOwnedPurchase(req).addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                Log.i(TAG, "consumeOwnedPurchase success");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "consumeOwnedPurchase fail, " + e.getMessage(), e);
            }
        });
    }
}
