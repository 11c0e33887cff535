/*
 * Robolectric tests for AndroidStoreGoogleImplV2, the singleton that connects the billing client
 * to a game object named Shop. Results are read from two places: game messages and log lines. Most
 * calls made before startup either return early or answer with an error. Purchases that carry the
 * test signature fail verification and are dropped with a BillingManager log line instead of being
 * reported as a success.
 */
package com.quadebex.otogi;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.drasaro.apps.GameMessages;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static com.android.billingclient.api.BillingClient.BillingResponseCode.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AndroidStoreGoogleImplV2Test {
    /**
     * Purchase JSON with order o1, product gem and token t1; the order id and the token are what
     * closePurchase and the consume log lines refer to.
     */
    private static final String JSON = "{\"orderId\":\"o1\",\"productId\":\"gem\",\"purchaseToken\":\"t1\"}";
    /**
     * The store is a singleton shared by all tests, which is why setUp destroys it.
     */
    private final AndroidStoreGoogleImplV2 s = AndroidStoreGoogleImplV2.getInstance();
    private Activity a;

    @Before
    public void setUp() {
        // Resetting the client and destroying the store first keeps queued results, owned
        // purchases and the setup flag of an earlier test out of this one.
        BillingClient.reset();
        s.destroy();
        s.initialize("Shop", "Google");
        s.enableLogging();
        a = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void start() {
        // Startup with p1 and the activity; request ids produced afterwards carry the "p1:"
        // prefix.
        s.startup("p1", a);
    }

    /**
     * Returns the latest payload sent to Shop.<m>, parsed as JSON, or null if nothing was sent.
     */
    private static JSONObject msg(String m) throws Exception {
        String p = GameMessages.last("Shop." + m);
        return p == null ? null : new JSONObject(p);
    }

    private static int count(String m) {
        return GameMessages.count("Shop." + m);
    }

    /**
     * Counts the log entries under a tag whose message contains the given text.
     */
    private static int logs(String tag, String part) {
        int n = 0;
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(tag)) n += i.msg.contains(part) ? 1 : 0;
        return n;
    }

    /**
     * Each purchase that fails signature verification writes one such line, so this count is the
     * number of purchases dropped.
     */
    private static int dropped() {
        return logs("BillingManager", "does not verify; dropped");
    }

    /**
     * Registers the JSON purchase as already owned by the client, which the restore, close and
     * already-owned cases need.
     */
    private static Purchase owned() throws Exception {
        Purchase p = new Purchase(JSON, "c2lnbmVk");
        BillingClient.addOwnedPurchase(p);
        return p;
    }

    private void close(String id, String data) {
        s.closePurchase("gem", "pl", id, data, "c2lnbmVk");
    }

    /**
     * Queues a response code for the next purchase flow, starts a purchase and returns the game
     * error code; it also checks that the error carries the same request id as the initiation
     * message.
     */
    private String error(int code) throws Exception {
        BillingClient.queuePurchaseResult(code);
        s.purchase("gem", "v", a, "pl");
        JSONObject e = msg("OnPurchaseError");
        assertEquals(msg("OnPurchaseInitiated").getString("requestId"), e.getString("requestId"));
        assertEquals("gem", e.getString("itemSku"));
        return e.getString("errorCode");
    }

    @Test
    public void setUpIsDoneOnceSetupAnswered() {
        assertFalse(s.hasSetUp());
        start();
        assertTrue(s.hasSetUp());
    }

    @Test
    public void fetchItemInfoGivesPricesFromMicros() throws Exception {
        // 1990000 micros divided by one million gives the amount 1.99. sku2 has 0 micros and is
        // expected to have no localizedPriceAmount.
        BillingClient.addSkuDetails(new SkuDetails("{\"productId\":\"sku1\",\"price\":\"$1.99\",\"price_currency_code\":\"USD\",\"price_amount_micros\":1990000}"));
        BillingClient.addSkuDetails(new SkuDetails("{\"productId\":\"sku2\",\"price\":\"Free\",\"price_currency_code\":\"USD\",\"price_amount_micros\":0}"));
        // Before startup the fetch sends nothing.
        s.fetchItemInfo("sku1");
        assertEquals(0, count("OnItemInfoFetchCompleted"));
        start();
        s.fetchItemInfo("sku1,sku2");
        JSONObject skus = new JSONObject(msg("OnItemInfoFetchCompleted").getString("itemSkus"));
        JSONObject one = new JSONObject(skus.getString("sku1")), two = new JSONObject(skus.getString("sku2"));
        assertEquals("$1.99", one.getString("localizedPrice"));
        assertEquals("USD", one.getString("localizedPriceCurrencyCode"));
        assertEquals("1.99", one.getString("localizedPriceAmount"));
        assertEquals("Free", two.getString("localizedPrice"));
        assertFalse(two.has("localizedPriceAmount"));
        // Skus the client does not know produce no second completion message, only one log line.
        s.fetchItemInfo("x,y");
        assertEquals(1, count("OnItemInfoFetchCompleted"));
        assertEquals(1, logs("Dragon", "Query sku details none!"));
    }

    @Test
    public void unpaidPurchaseIsCancelledWithItsRequestId() throws Exception {
        s.purchase("gem", "v", a, "pl");
        assertEquals("BillingNotSupported", msg("OnPurchaseError").getString("errorCode"));
        start();
        // A null activity is rejected as DeveloperError before any initiation message is sent.
        s.purchase("gem", "v", null, "pl");
        assertEquals("DeveloperError", msg("OnPurchaseError").getString("errorCode"));
        assertEquals(0, count("OnPurchaseInitiated"));
        s.purchase("gem", "v", a, "pl");
        String id = msg("OnPurchaseInitiated").getString("requestId");
        // A request id is the startup prefix followed by a lowercase UUID.
        assertTrue(id, id.matches("p1:[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"));
        // With nothing queued, the flow ends without a purchase and the game gets a cancel
        // carrying the same request id.
        JSONObject c = msg("OnPurchaseCancelled");
        assertEquals("gem", c.getString("itemSku"));
        assertEquals(id, c.getString("requestId"));
    }

    @Test
    public void failedFlowsGiveGameErrorCodes() throws Exception {
        start();
        owned();
        // ITEM_UNAVAILABLE maps to InvalidSku, BILLING_UNAVAILABLE to BillingNotSupported and
        // ITEM_ALREADY_OWNED to DeveloperError. The already-owned case also leads to the owned
        // purchase being checked and dropped, which adds one dropped line.
        assertEquals("InvalidSku", error(ITEM_UNAVAILABLE));
        assertEquals("BillingNotSupported", error(BILLING_UNAVAILABLE));
        int before = dropped();
        assertEquals("DeveloperError", error(ITEM_ALREADY_OWNED));
        assertEquals(before + 1, dropped());
    }

    @Test
    public void unverifiedPurchaseIsNeverASuccess() throws Exception {
        start();
        // A purchase returned by the flow that fails verification is dropped with no success,
        // cancel or error message.
        BillingClient.queuePurchase(new Purchase(JSON, "c2lnbmVk"));
        s.purchase("gem", "v", a, "pl");
        assertEquals(1, dropped());
        assertEquals(0, count("OnPurchaseSuccess") + count("OnPurchaseCancelled") + count("OnPurchaseError"));
    }

    @Test
    public void restoreDropsPurchasesThatDoNotVerify() throws Exception {
        // Restore before startup fails at once with FailedToRestore.
        s.restorePurchases();
        assertEquals("FailedToRestore", msg("OnPurchaseRestoreError").getString("errorCode"));
        owned();
        start();
        s.restorePurchases();
        // Two dropped lines: the one owned purchase is checked once at startup and once by
        // restore, and restore sends no further error.
        assertEquals(2, dropped());
        assertEquals(1, count("OnPurchaseRestoreError"));
        assertEquals(0, count("OnPurchaseSuccess"));
    }

    @Test
    public void closePurchaseConsumesToken() throws Exception {
        start();
        owned();
        // A null order id logs "nothing to close" and skips the consume.
        close(null, JSON);
        assertEquals(1, logs("Dragon", "nothing to close"));
        // The first close consumes token t1 with result 0-OK. The second finds t1 no longer owned
        // and logs ITEM_NOT_OWNED. Data that is not JSON fails before any consume.
        close("o1", JSON);
        assertEquals(1, logs("Dragon", "Purchase token: t1, result: 0-OK"));
        close("o1", JSON);
        assertEquals(1, logs("Dragon", "Purchase token: t1, result: " + ITEM_NOT_OWNED + "-"));
        close("o1", "not json");
        assertEquals(1, logs("Dragon", "consume purchase failed"));
    }

    @Test
    public void destroyEndsSetupAndCallsReturnEarly() throws Exception {
        start();
        owned();
        // After destroy, close logs that billing is not started, and purchase and fetch return
        // without messages; a new startup lets the same close succeed.
        s.destroy();
        assertFalse(s.hasSetUp());
        close("o1", JSON);
        assertEquals(1, logs("Dragon", "consume purchase failed - billing not yet started"));
        s.purchase("gem", "v", a, "pl");
        s.fetchItemInfo("gem");
        assertEquals(0, count("OnPurchaseInitiated") + count("OnItemInfoFetchCompleted"));
        start();
        close("o1", JSON);
        assertEquals(1, logs("Dragon", "result: 0-OK"));
    }
}
