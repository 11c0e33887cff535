// Stand-in for HMS IAP's client (HMS Core is not rebuilt here): a billing service that answers at
// once and unpaid. Its catalogue, owned purchases and purchase-intent failures stay empty until a
// test's own call fills them.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.json.JSONException;

public class IapClient {
    /** Action of the payment screen; its extras "productId" and "developerPayload" name the purchase. */
    private static final String ACTION_PAY = "com.huawei.hms.iap.PAY";
    private static final String EXTRA_RETURN_CODE = "returnCode";
    private static final String EXTRA_DATA = "inAppPurchaseData";
    private static final String EXTRA_SIGNATURE = "inAppDataSignature";

    private static final Map<String, ProductInfo> catalogue = new HashMap<String, ProductInfo>();
    private static final List<String> ownedData = new ArrayList<String>();
    private static final List<String> ownedSignatures = new ArrayList<String>();
    private static final Queue<Integer> purchaseIntentFailures = new LinkedList<Integer>();

    IapClient() {
    }

    /** Adds a product to the store console's catalogue. */
    public static void addProduct(String productId, String price, String currency) {
        catalogue.put(productId, new ProductInfo(productId, price, currency));
    }

    /** Adds a purchase that the account owns and has not consumed. */
    public static void addOwnedPurchase(String inAppPurchaseData, String inAppDataSignature) {
        ownedData.add(inAppPurchaseData);
        ownedSignatures.add(inAppDataSignature);
    }

    /** Makes the next createPurchaseIntent fail with this status code. */
    public static void failNextPurchaseIntent(int statusCode) {
        purchaseIntentFailures.add(statusCode);
    }

    /** Makes the payment screen's result intent with this answer. */
    public static Intent newPaymentResult(int returnCode, String inAppPurchaseData, String inAppDataSignature) {
        return new Intent().putExtra(EXTRA_RETURN_CODE, returnCode).putExtra(EXTRA_DATA, inAppPurchaseData)
                .putExtra(EXTRA_SIGNATURE, inAppDataSignature);
    }

    /** Empties the catalogue, the owned purchases and the queued failures. */
    public static void clear() {
        catalogue.clear();
        ownedData.clear();
        ownedSignatures.clear();
        purchaseIntentFailures.clear();
    }

    /**
     * Always succeeds here; HMS can fail this check, such as when no Huawei ID is signed in.
     */
    public Task<IsEnvReadyResult> isEnvReady() {
        return Task.fromResult(new IsEnvReadyResult());
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        List<ProductInfo> found = new ArrayList<ProductInfo>();
        for (String productId : req.getProductIds()) {
            if (catalogue.containsKey(productId)) {
                found.add(catalogue.get(productId));
            }
        }
        return Task.fromResult(new ProductInfoResult(found));
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        Integer statusCode = purchaseIntentFailures.poll();
        if (statusCode != null) {
            return Task.fromException(new IapApiException(new Status(statusCode, "createPurchaseIntent failed", null)));
        }
        Intent pay = new Intent(ACTION_PAY).putExtra("productId", req.getProductId())
                .putExtra("developerPayload", req.getDeveloperPayload());
        return Task.fromResult(new PurchaseIntentResult(new Status(0, "success", pay)));
    }

    /** Reads the payment screen's answer; without a return code in it, the user cancelled (60000). */
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return new PurchaseResultInfo(data.getIntExtra(EXTRA_RETURN_CODE, 60000),
                data.getStringExtra(EXTRA_DATA), data.getStringExtra(EXTRA_SIGNATURE));
    }

    /**
     * The request is ignored: all owned purchases come back at once, with no price-type filter or
     * continuation token, unlike HMS.
     */
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        return Task.fromResult(new OwnedPurchasesResult(new ArrayList<String>(ownedData),
                new ArrayList<String>(ownedSignatures)));
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        for (int i = 0; i < ownedData.size(); i++) {
            try {
                if (new InAppPurchaseData(ownedData.get(i)).getPurchaseToken().equals(req.getPurchaseToken())) {
                    ownedData.remove(i);
                    ownedSignatures.remove(i);
                    return Task.fromResult(new ConsumeOwnedPurchaseResult());
                }
            } catch (JSONException e) {
                // not a purchase that this token can name
            }
        }
        return Task.fromException(new IapApiException(new Status(60052, "product not owned", null)));
    }
}
