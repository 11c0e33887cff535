// Stand-in for Play Billing's BillingClient (the Play Store's billing service is not rebuilt here):
// it answers at once, holds what the store's servers would hold (a SKU catalogue and owned purchases,
// both empty until a test's call fills them), and a billing flow answers USER_CANCELED (unpaid) unless
// a test's call queued another outcome.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    private static final Map<String, SkuDetails> sCatalogue = new HashMap<String, SkuDetails>();
    private static final Map<String, Purchase> sOwned = new LinkedHashMap<String, Purchase>();
    private static final LinkedList<Object> sOutcomes = new LinkedList<Object>();

    /** Test's call: puts an item in the store's catalogue. */
    public static void addSkuDetails(SkuDetails skuDetails) {
        sCatalogue.put(skuDetails.getSku(), skuDetails);
    }

    /** Test's call: the user owns this purchase. */
    public static void addOwnedPurchase(Purchase purchase) {
        sOwned.put(purchase.getPurchaseToken(), purchase);
    }

    /** Test's call: the next billing flow answers this response code. */
    public static void queuePurchaseResult(int responseCode) {
        sOutcomes.add(responseCode);
    }

    /** Test's call: the next billing flow answers OK with this purchase, which the user then owns. */
    public static void queuePurchase(Purchase purchase) {
        sOutcomes.add(purchase);
    }

    /** Test's call: empties the catalogue, the owned purchases and the queued outcomes. */
    public static void reset() {
        sCatalogue.clear();
        sOwned.clear();
        sOutcomes.clear();
    }

    private final PurchasesUpdatedListener mListener;
    private boolean mConnected;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    /**
     * Calls back before returning here; Play Billing reports setup later, on the main thread.
     */
    public void startConnection(BillingClientStateListener listener) {
        mConnected = true;
        listener.onBillingSetupFinished(answer(BillingResponseCode.OK));
    }

    public void endConnection() {
        mConnected = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<SkuDetails>();
        for (String sku : params.getSkusList()) {
            if (mConnected && sCatalogue.containsKey(sku)) {
                found.add(sCatalogue.get(sku));
            }
        }
        listener.onSkuDetailsResponse(answer(BillingResponseCode.OK), found);
    }

    /** The flow's outcome goes to the purchases listener; the answer tells whether the flow started. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen is shown, and the listener runs before this returns; in Play Billing
        // it runs after the user finishes.
        Object outcome = mConnected ? sOutcomes.poll() : null;
        if (outcome instanceof Purchase) {
            Purchase purchase = (Purchase) outcome;
            sOwned.put(purchase.getPurchaseToken(), purchase);
            mListener.onPurchasesUpdated(answer(BillingResponseCode.OK), Collections.singletonList(purchase));
        } else {
            mListener.onPurchasesUpdated(answer(outcome == null ? BillingResponseCode.USER_CANCELED : (Integer) outcome), null);
        }
        return answer(BillingResponseCode.OK);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(answer(BillingResponseCode.OK),
                mConnected ? new ArrayList<Purchase>(sOwned.values()) : null);
    }

    /**
     * Answers before returning; Play Billing answers a consume later, on the main thread.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        boolean owned = mConnected && sOwned.remove(params.getPurchaseToken()) != null;
        listener.onConsumeResponse(answer(owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED),
                params.getPurchaseToken());
    }

    private BillingResult answer(int responseCode) {
        return mConnected ? new BillingResult(responseCode, "Response code " + responseCode)
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected");
    }
}
