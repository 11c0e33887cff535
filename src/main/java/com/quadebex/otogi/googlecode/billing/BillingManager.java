/*
 * Wraps a Play Billing client bound to one activity. The constructor connects, and once setup
 * answers OK it queries owned in-app purchases. Purchase lists come from the setup query,
 * queryPurchases or the client's update callback, and each passes through handOn. handOn keeps
 * only purchases whose signature verifies against the base64 public key and hands them to a
 * listener. A listener given to initiatePurchaseFlow takes the next update once; otherwise updates
 * go to the constructor's listener. Consumes that answer OK record their tokens, which
 * isPurchaseConsumed then looks up.
 */
package com.quadebex.otogi.googlecode.billing;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Runs the Play Billing client for one activity. Purchases reach the listeners only when their
 * signature verifies against the store's public key.
 */
public class BillingManager implements com.android.billingclient.api.PurchasesUpdatedListener {

    private static final String TAG = "BillingManager";

    /**
     * Receives the response code and the verified purchases.
     */
    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
    }

    private final Activity mActivity;
    private final String mBase64PublicKey;
    private final PurchasesUpdatedListener mUpdatesListener;
    /**
     * Set by initiatePurchaseFlow and cleared by the next onPurchasesUpdated. A second flow
     * started before the first answers replaces it, so the first flow's listener is never called.
     */
    private PurchasesUpdatedListener mFlowListener;
    private final BillingClient mBillingClient;
    private int mBillingClientResponseCode = -1;
    /**
     * Tokens of consumes that answered OK. They are held only in memory for this instance, so a
     * new BillingManager starts with none.
     */
    private final Set<String> mConsumedTokens = new HashSet<String>();

    /**
     * @param updatesListener receives the owned purchases queried at setup and by queryPurchases,
     *                        and updates that come outside a purchase flow
     */
    public BillingManager(Activity activity, String base64PublicKey, PurchasesUpdatedListener updatesListener) {
        mActivity = activity;
        mBase64PublicKey = base64PublicKey;
        mUpdatesListener = updatesListener;
        // Registers this object as the client's update listener, so purchase-flow results arrive
        // in onPurchasesUpdated below.
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "Setup finished: " + billingResult.getResponseCode());
                // Stored before the query, so the getter reports the setup code. Any code other
                // than OK skips the initial purchase query.
                mBillingClientResponseCode = billingResult.getResponseCode();
                if (mBillingClientResponseCode == BillingClient.BillingResponseCode.OK) {
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logged; nothing here calls startConnection again.
                Log.w(TAG, "Billing service disconnected");
            }
        });
    }

    /**
     * -1 until setup finishes, then the setup's response code.
     */
    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    public void querySkuDetailsAsync(String itemType, List<String> skuList, SkuDetailsResponseListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(itemType).build();
        mBillingClient.querySkuDetailsAsync(params, listener);
    }

    /**
     * Launches the billing flow for the item; the listener receives this flow's outcome.
     */
    public void initiatePurchaseFlow(SkuDetails skuDetails, PurchasesUpdatedListener listener) {
        mFlowListener = listener;
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        BillingResult result = mBillingClient.launchBillingFlow(mActivity, params);
        Log.d(TAG, "Billing flow launched: " + result.getResponseCode());
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Example: after initiatePurchaseFlow(details, L), the next update goes to L and clears
        // it. A later update outside a flow then reaches the constructor's listener.
        PurchasesUpdatedListener listener = mFlowListener != null ? mFlowListener : mUpdatesListener;
        mFlowListener = null;
        handOn(listener, billingResult, purchases);
    }

    /**
     * Queries the owned in-app purchases; the answer goes to the listener given to the constructor.
     */
    public void queryPurchases() {
        // Synchronous query whose result runs through the same signature check as flow updates.
        Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        handOn(mUpdatesListener, result.getBillingResult(), result.getPurchasesList());
    }

    public void consumeAsync(final String sku, String purchaseToken, final ConsumeResponseListener listener) {
        Log.d(TAG, "Consuming " + sku);
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        mBillingClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String token) {
                // Only an OK answer records the token; the caller's listener is told in every
                // case.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mConsumedTokens.add(token);
                }
                listener.onConsumeResponse(billingResult, token);
            }
        });
    }

    public boolean isPurchaseConsumed(Purchase purchase) {
        return mConsumedTokens.contains(purchase.getPurchaseToken());
    }

    public void destroy() {
        mBillingClient.endConnection();
    }

    private void handOn(PurchasesUpdatedListener listener, BillingResult billingResult, List<Purchase> purchases) {
        // The listener always gets a non-null list together with the original BillingResult. The
        // list is empty when purchases is null or none verify, so an OK response code can come
        // with an empty list.
        List<Purchase> verified = new ArrayList<Purchase>();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (verifyPurchase(purchase.getOriginalJson(), purchase.getSignature())) {
                    verified.add(purchase);
                } else {
                    Log.w(TAG, "Signature of purchase " + purchase.getOrderId() + " does not verify; dropped");
                }
            }
        }
        // With a null listener the result is dropped, e.g. an update outside a flow when the
        // constructor was given null.
        if (listener != null) {
            listener.onPurchasesUpdated(billingResult, verified);
        }
    }

    /**
     * Whether the signature (base64) is the store's SHA1withRSA signature of signedData under the
     * public key (X.509, base64). Anything that fails to decode or verify answers false.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        try {
            // The key is decoded and parsed on every call. A malformed key throws into the catch,
            // so every purchase is rejected.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mBase64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(TAG, "Signature verification failed: " + e);
            return false;
        }
    }
}
