/*
 * Robolectric tests for the Alipay and P99 stores, which both send a purchase to a payment page
 * and report the outcome to the game. The Alipay store answers asynchronously, so its messages are
 * polled with awaitAli, and the PayTask result status set by a test decides the outcome. The P99
 * store starts LibraryActivity for a result and reads the answer from the Response extra of the
 * returned intent.
 */
package com.quadebex.otogi;

import android.app.Activity;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.drasaro.apps.GameMessages;
import com.drasaro.apps.UnityActivity;
import com.p99apy.appjar.LibraryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentPageStoresTest {
    /**
     * Purchase properties: aliPayInfo is the order string passed on, and TRANS_ID becomes the
     * transactionId on success.
     */
    private static final String ALI_PROPS = "{\"aliPayInfo\":\"order\",\"TRANS_ID\":\"T1\"}";

    @After
    public void tearDown() {
        // The first test sets no status and expects a cancel, so status 6001 is put back after
        // each test.
        PayTask.setResultStatus("6001");
    }

    private static AndroidStoreAliImpl aliStore() {
        AndroidStoreAliImpl store = AndroidStoreAliImpl.getInstance();
        store.initialize("Ali", "Alipay");
        store.startup("p1");
        return store;
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds, until a message arrives, then parses the
     * last payload sent.
     */
    private static JSONObject awaitAli(String method) throws Exception {
        for (int i = 0; i < 100 && GameMessages.last("Ali." + method) == null; i++) {
            Thread.sleep(50);
        }
        return new JSONObject(GameMessages.last("Ali." + method));
    }

    @Test
    public void aliFetchEchoesSkusAndUnpaidPurchaseIsCancelled() throws Exception {
        AndroidStoreAliImpl store = aliStore();
        store.fetchItemInfo("a,b");
        // The Alipay fetch echoes the sku string back unchanged.
        assertEquals("a,b", new JSONObject(GameMessages.last("Ali.OnItemInfoFetchCompleted")).getString("itemSkus"));

        store.purchase("gem", "v", new Activity(), ALI_PROPS);
        String requestId = new JSONObject(GameMessages.last("Ali.OnPurchaseInitiated")).getString("requestId");
        assertTrue(requestId.startsWith("p1:"));
        JSONObject cancelled = awaitAli("OnPurchaseCancelled");
        assertEquals("gem", cancelled.getString("itemSku"));
        assertEquals(requestId, cancelled.getString("requestId"));
    }

    @Test
    public void aliPaidOrFailedStatusReachesGame() throws Exception {
        AndroidStoreAliImpl store = aliStore();
        // Status 8000 is reported as a success carrying T1. Status 4000 gives UnknownError with
        // the status at the end of the message.
        PayTask.setResultStatus("8000");
        store.purchase("gem", "v", new Activity(), ALI_PROPS);
        assertEquals("T1", awaitAli("OnPurchaseSuccess").getString("transactionId"));

        PayTask.setResultStatus("4000");
        store.purchase("gem", "v", new Activity(), ALI_PROPS);
        JSONObject error = awaitAli("OnPurchaseError");
        assertEquals("UnknownError", error.getString("errorCode"));
        assertTrue(error.getString("errorMessage").endsWith("4000"));
    }

    @Test
    public void aliRejectsMissingActivityAndPropsThatAreNotJson() throws Exception {
        AndroidStoreAliImpl store = aliStore();
        // A null activity is a DeveloperError; props that are not JSON give BillingNotSupported.
        store.purchase("gem", "v", null, ALI_PROPS);
        assertEquals("DeveloperError", new JSONObject(GameMessages.last("Ali.OnPurchaseError")).getString("errorCode"));
        store.purchase("gem", "v", new Activity(), "not json");
        assertEquals("BillingNotSupported", new JSONObject(GameMessages.last("Ali.OnPurchaseError")).getString("errorCode"));
    }

    @Test
    public void payResultReadsStatus() {
        // PayResult takes the value inside the braces after resultStatus=, and gives null when
        // that field is absent.
        assertEquals("9000", new PayResult("resultStatus={9000};memo={ok};result={x}").getResultStatus());
        assertNull(new PayResult("memo={};result={}").getResultStatus());
    }

    /**
     * Starts the P99 store and a new activity, then buys gem. TRANS_ID T9 serves as the request
     * id, and p99SendData goes to the page as its data extra.
     */
    private static UnityActivity p99Purchase() throws Exception {
        AndroidStoreP99Impl store = AndroidStoreP99Impl.getInstance();
        store.initialize("P99", "P99");
        store.startup("p1");
        UnityActivity activity = Robolectric.buildActivity(UnityActivity.class).setup().get();
        store.purchase("gem", "v", activity,
                "{\"p99SendData\":\"send\",\"TRANS_ID\":\"T9\",\"p99ReturnUrl\":\"https://return\"}");
        return activity;
    }

    /**
     * Delivers a result for the payment page the activity started, as if the page had closed with
     * that code and data.
     */
    private static void answer(UnityActivity activity, int resultCode, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
    }

    @Test
    public void p99PurchaseOpensPaymentPageWhoseUnpaidAnswerIsCancelled() throws Exception {
        AndroidStoreP99Impl.getInstance().fetchItemInfo("a");
        UnityActivity activity = p99Purchase();
        assertEquals("a", new JSONObject(GameMessages.last("P99.OnItemInfoFetchCompleted")).getString("itemSkus"));
        assertEquals("T9", new JSONObject(GameMessages.last("P99.OnPurchaseInitiated")).getString("requestId"));

        ShadowActivity.IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
        // The page is started with request code 99, and the return URL ends up in a static field
        // of LibraryActivity rather than in the intent.
        assertEquals(99, started.requestCode);
        assertEquals(LibraryActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("send", started.intent.getStringExtra("data"));
        assertEquals("https://return", LibraryActivity._RETURNURL);

        // Launched with no answer, the page finishes at once; its own result code and intent are
        // passed back, and the store reports them as a cancel.
        LibraryActivity page = Robolectric.buildActivity(LibraryActivity.class, started.intent).setup().get();
        assertTrue(page.isFinishing());
        answer(activity, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        JSONObject cancelled = new JSONObject(GameMessages.last("P99.OnPurchaseCancelled"));
        assertEquals("gem", cancelled.getString("itemSku"));
        assertEquals("T9", cancelled.getString("requestId"));
    }

    @Test
    public void p99PageAnswersReachGame() throws Exception {
        // PAY_STATUS P is a success with transactionId T9. F is an error whose message ends with
        // F. A Response that is not JSON adds a second error.
        answer(p99Purchase(), Activity.RESULT_OK, new Intent().putExtra("Response", "{\"PAY_STATUS\":\"P\"}"));
        assertEquals("T9", new JSONObject(GameMessages.last("P99.OnPurchaseSuccess")).getString("transactionId"));

        answer(p99Purchase(), Activity.RESULT_OK, new Intent().putExtra("Response", "{\"PAY_STATUS\":\"F\"}"));
        assertTrue(new JSONObject(GameMessages.last("P99.OnPurchaseError")).getString("errorMessage").endsWith("F"));

        answer(p99Purchase(), Activity.RESULT_OK, new Intent().putExtra("Response", "not json"));
        assertEquals(2, GameMessages.count("P99.OnPurchaseError"));
    }
}
