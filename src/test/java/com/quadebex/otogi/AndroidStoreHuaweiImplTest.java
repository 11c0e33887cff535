/*
 * Robolectric tests for AndroidStoreHuaweiImpl, the singleton store that uses the HMS in-app
 * purchase client for the game object Store, plus its CipherUtil signature check and DeliveryUtils
 * token record. A purchase goes out as an activity started with REQ_CODE_BUY and comes back
 * through receiveResult on the kept UnityActivity. Owned purchases added with the test signature
 * fail verification, and each one logs verify_signature_fail once under the Dragon tag, so
 * counting that text shows how many purchases were checked.
 */
package com.quadebex.otogi;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.drasaro.apps.GameMessages;
import com.drasaro.apps.UnityActivity;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.quadebex.otogi.huawei.billing.CipherUtil;
import com.quadebex.otogi.huawei.billing.DeliveryUtils;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AndroidStoreHuaweiImplTest {
    private static final AndroidStoreHuaweiImpl S = AndroidStoreHuaweiImpl.getInstance();
    /**
     * Log text the store writes when a purchase fails signature verification.
     */
    private static final String BAD = "verify_signature_fail";
    // The store keeps its first startup for the JVM: it happens once here, and what it did is kept.
    private static UnityActivity act;
    /**
     * Captured in the first setUp: whether the store reported setup before startup, and whether
     * startup checked the owned purchase.
     */
    private static boolean readyBefore, queriedAtStart;
    /**
     * Last payloads sent by fetch, purchase and restore while the store was not yet set up, or
     * null if none was sent.
     */
    private static String fetchBefore, buyBefore, restoreBefore;

    @Before
    public void setUp() {
        IapClient.clear();
        S.initialize("Store", "Huawei");
        S.enableLogging();
        // The order matters here. Fetch, purchase and restore all run while the store is not set
        // up. Then exactly one owned purchase is added, so startup's own query leaves exactly one
        // verify failure.
        if (act == null) {
            act = Robolectric.buildActivity(UnityActivity.class).setup().get();
            readyBefore = S.hasSetUp();
            IapClient.addProduct("gem", "1", "EUR");
            S.fetchItemInfo("gem");
            S.purchase("gem", "v", act, "{}");
            S.restorePurchases();
            fetchBefore = GameMessages.last("Store.OnItemInfoFetchCompleted");
            buyBefore = GameMessages.last("Store.OnPurchaseError");
            restoreBefore = GameMessages.last("Store.OnPurchaseRestoreError");
            IapClient.addOwnedPurchase(data(0, "t0"), "c2ln");
            S.startup("p1", act);
            queriedAtStart = logs(BAD) == 1;
            // Clearing the client and the logs afterwards keeps the startup purchase and its log
            // line out of every test's counts.
            IapClient.clear();
            ShadowLog.clear();
        }
        // Robolectric gives each test a new Instrumentation; the kept activity is moved onto it.
        ReflectionHelpers.setField(act, "mInstrumentation", ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
    }

    /**
     * Builds purchase data for product gem with the given state and token; state 0 is the only one
     * closePurchase consumes.
     */
    private static String data(int state, String token) {
        return "{\"purchaseState\":" + state + ",\"purchaseToken\":\"" + token + "\",\"productId\":\"gem\"}";
    }

    private static int logs(String part) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Dragon")) {
            n += item.msg.contains(part) ? 1 : 0;
        }
        return n;
    }

    /**
     * Parses the latest payload for Store.<method>; callers expect that a message was sent.
     */
    private static JSONObject msg(String method) throws Exception {
        return new JSONObject(GameMessages.last("Store." + method));
    }

    /**
     * Reads the owned purchase list straight from the IAP client, to see whether a consume removed
     * an entry.
     */
    private static List<String> owned() {
        return Iap.getIapClient(act).obtainOwnedPurchases(new OwnedPurchasesReq()).getResult().getInAppPurchaseDataList();
    }

    private static String buy() throws Exception {
        S.purchase("gem", "v", act, "{}");
        return msg("OnPurchaseInitiated").getString("requestId");
    }

    /**
     * Takes the pending payment activity, checks it was started for REQ_CODE_BUY and delivers the
     * given intent; every answer here is RESULT_OK, so the outcome comes from the intent contents.
     */
    private static void answer(Intent result) {
        IntentForResult pay = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(AndroidStoreHuaweiImpl.REQ_CODE_BUY, pay.requestCode);
        shadowOf(act).receiveResult(pay.intent, Activity.RESULT_OK, result);
    }

    @Test
    public void startupChecksEnvironmentOnceAndQueriesOwnedPurchases() {
        assertFalse(readyBefore);
        assertTrue(S.hasSetUp());
        assertTrue(queriedAtStart);
        IapClient.addOwnedPurchase(data(0, "t1"), "c2ln");
        // A second startup does not query owned purchases again, so the added purchase produces no
        // verify failure.
        S.startup("p1", act);
        assertEquals(0, logs(BAD));
    }

    @Test
    public void fetchItemInfoSendsPricesAndCombinedSkus() throws Exception {
        assertNull(fetchBefore);
        IapClient.addProduct("a", "0.99", "EUR");
        IapClient.addProduct("b", "1.99", "USD");
        // Each sku is sent under its own key and also inside the combined itemSkus object, and the
        // two copies match.
        S.fetchItemInfo("a,b");
        JSONObject m = msg("OnItemInfoFetchCompleted");
        JSONObject b = new JSONObject(m.getString("b"));
        assertEquals("1.99", b.getString("localizedPrice"));
        assertEquals("USD", b.getString("localizedPriceCurrencyCode"));
        JSONObject all = new JSONObject(m.getString("itemSkus"));
        assertEquals(2, all.length());
        assertEquals(m.getString("a"), all.getString("a"));
    }

    @Test
    public void purchaseAnswersReachGame() throws Exception {
        String id = buy();
        assertTrue(id.startsWith("p1:"));
        // The payment intent carries the product id, and the request id as its developer payload.
        IntentForResult pay = shadowOf(act).peekNextStartedActivityForResult();
        assertEquals("gem", pay.intent.getStringExtra("productId"));
        assertEquals(id, pay.intent.getStringExtra("developerPayload"));
        // An empty result intent counts as a cancel.
        answer(new Intent());
        JSONObject c = msg("OnPurchaseCancelled");
        assertEquals("gem", c.getString("itemSku"));
        assertEquals(id, c.getString("requestId"));

        id = buy();
        // Code 60051 gives DeveloperError with "Item already owned", and the store then checks
        // owned purchases, so t2 fails verification once.
        IapClient.addOwnedPurchase(data(0, "t2"), "c2ln");
        answer(IapClient.newPaymentResult(60051, null, null));
        JSONObject e = msg("OnPurchaseError");
        assertEquals(id, e.getString("requestId"));
        assertEquals("DeveloperError", e.getString("errorCode"));
        assertTrue(e.getString("errorMessage").contains("Item already owned"));
        assertEquals(1, logs(BAD));

        buy();
        // A code with no mapping of its own gives UnknownError with the code at the end of the
        // message.
        answer(IapClient.newPaymentResult(60005, null, null));
        e = msg("OnPurchaseError");
        assertEquals("UnknownError", e.getString("errorCode"));
        assertTrue(e.getString("errorMessage").endsWith("60005"));

        buy();
        // A paid result whose signature does not verify is dropped: it adds a second verify
        // failure and no success.
        answer(IapClient.newPaymentResult(0, data(0, "t3"), "c2ln"));
        assertEquals(2, logs(BAD));
        assertEquals(0, GameMessages.count("Store.OnPurchaseSuccess"));
    }

    @Test
    public void purchaseIntentFailuresAndMissingActivityGiveErrors() throws Exception {
        assertEquals("BillingNotSupported", new JSONObject(buyBefore).getString("errorCode"));
        // Codes and the expected "errorCode:message part" pairs, matched by index and split on the
        // colon.
        int[] codes = {60051, 60052, 60001, 60005, 60050, 60054, 7};
        String[] want = {"DeveloperError:Item already owned", "DeveloperError:Product not owned",
                "DeveloperError:param error", "DeveloperError:net error", "DeveloperError:Not login",
                "BillingNotSupported:area not supported", "UnknownError:Error Code is 7"};
        // With this one purchase owned, the single verify failure after the loop shows that only
        // the 60051 case checks owned purchases.
        IapClient.addOwnedPurchase(data(0, "t4"), "c2ln");
        for (int i = 0; i < codes.length; i++) {
            IapClient.failNextPurchaseIntent(codes[i]);
            String id = buy();
            JSONObject e = msg("OnPurchaseError");
            String[] w = want[i].split(":");
            assertEquals(id, e.getString("requestId"));
            assertEquals(w[0], e.getString("errorCode"));
            assertTrue(e.getString("errorMessage"), e.getString("errorMessage").contains(w[1]));
        }
        assertEquals(1, logs(BAD));
        // Code 60000 on the intent request is treated as a cancel, and no payment activity is
        // started.
        IapClient.failNextPurchaseIntent(60000);
        String id = buy();
        assertEquals(id, msg("OnPurchaseCancelled").getString("requestId"));
        assertNull(shadowOf(act).getNextStartedActivityForResult());

        // A null activity gives DeveloperError.
        S.purchase("gem", "v", null, "{}");
        assertEquals("DeveloperError", msg("OnPurchaseError").getString("errorCode"));
    }

    @Test
    public void restorePurchasesDropsUnverifiedOwnedPurchase() {
        // Restore before startup failed with FailedToRestore.
        assertTrue(restoreBefore.contains("FailedToRestore"));
        IapClient.addOwnedPurchase(data(0, "t5"), "c2ln");
        S.restorePurchases();
        assertEquals(1, logs(BAD));
        assertEquals(0, GameMessages.count("Store.OnPurchaseSuccess"));
    }

    @Test
    public void closePurchaseConsumesOnlyStateZero() {
        // Two owned purchases, one in state 1 and one in state 0, so the list shows which one a
        // close removes.
        IapClient.addOwnedPurchase(data(1, "t6"), "c2ln");
        IapClient.addOwnedPurchase(data(0, "t7"), "c2ln");
        // Empty data logs "nothing to close" and leaves both purchases owned.
        S.closePurchase("gem", "v", "o", "", "");
        assertEquals(1, logs("nothing to close"));
        assertEquals(2, owned().size());
        // State 1 is refused with a log line and stays owned; state 0 is consumed, which leaves
        // only t6.
        S.closePurchase("gem", "v", "o", data(1, "t6"), "c2ln");
        assertEquals(1, logs("PurchaseState is error 1"));
        S.closePurchase("gem", "v", "o", data(0, "t7"), "c2ln");
        assertEquals(1, owned().size());
        assertEquals(data(1, "t6"), owned().get(0));
    }

    @Test
    public void cipherUtilVerifiesOnlyIntactSignedContent() throws Exception {
        // Signs the state-0 data with a fresh 2048-bit RSA key using SHA256WithRSA, then encodes
        // it as Base64 without line wraps; doCheck must pass only for that exact text, signature
        // and key.
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair keys = gen.generateKeyPair();
        Signature signer = Signature.getInstance("SHA256WithRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data(0, "x").getBytes("UTF-8"));
        String sig = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        assertTrue(CipherUtil.doCheck(data(0, "x"), sig, key));
        // Changed text, a signature that is not Base64 and a key that is not a key each return
        // false rather than throwing.
        assertFalse(CipherUtil.doCheck(data(0, "y"), sig, key));
        assertFalse(CipherUtil.doCheck(data(0, "x"), "%%%", key));
        assertFalse(CipherUtil.doCheck(data(0, "x"), sig, "not a key"));
    }

    @Test
    public void deliveryUtilsAnswersOncePerToken() {
        Context ctx = RuntimeEnvironment.getApplication();
        // isDelivered returns false the first time it sees a token and true afterwards, separately
        // for each token.
        assertFalse(DeliveryUtils.isDelivered(ctx, "d1"));
        assertTrue(DeliveryUtils.isDelivered(ctx, "d1"));
        assertFalse(DeliveryUtils.isDelivered(ctx, "d2"));
    }
}
