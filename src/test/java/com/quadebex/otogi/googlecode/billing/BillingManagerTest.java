package com.quadebex.otogi.googlecode.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.*;

/**
 * Each test gets a fresh instance, so got starts empty; the stub's static state is cleared in
 * setUp instead.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    private static KeyPair keys;
    private final List<String> got = new ArrayList<String>();
    private BillingManager m;

    @BeforeClass
    public static void makeKeys() throws Exception {
        // Made once for the class. Every test purchase is signed with the private key and checked
        // against the public half.
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        keys = g.generateKeyPair();
    }

    /**
     * Signs the JSON first. With tamper, gem becomes gem9 afterwards, so the signature no longer
     * matches the text the Purchase carries.
     */
    private static Purchase signed(String token, boolean tamper) throws Exception {
        String json = "{\"orderId\":\"o\",\"productId\":\"gem\",\"purchaseToken\":\"" + token + "\"}";
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(keys.getPrivate());
        s.update(json.getBytes("UTF-8"));
        return new Purchase(tamper ? json.replace("gem", "gem9") : json, Base64.getEncoder().encodeToString(s.sign()));
    }

    /**
     * Records the response code followed by the token; for example, OK for token a gives "0a".
     */
    private final BillingManager.PurchasesUpdatedListener record = (r, ps) -> {
        for (Purchase p : ps) got.add(r.getResponseCode() + p.getPurchaseToken());
    };

    @Before
    public void setUp() throws Exception {
        // The stub's catalogue, owned purchases and outcome queue are static, so each test must
        // empty them.
        BillingClient.reset();
        BillingClient.addOwnedPurchase(signed("a", false));
        BillingClient.addOwnedPurchase(signed("b", true));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Building the manager hands on owned purchases already. Signed a passes and tampered b is
        // dropped, which gives [0a] at 62.
        m = new BillingManager(activity, Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()), record);
    }

    @Test
    public void onlyPurchasesSignedWithTheKeyAreHandedOn() throws Exception {
        assertEquals(0, m.getBillingClientResponseCode());
        assertEquals("[0a]", got.toString());
        BillingClient.queuePurchase(signed("c", true));
        BillingClient.queuePurchase(signed("d", false));
        List<String> flow = new ArrayList<String>();
        // Takes queued c, which was tampered, so this listener gets OK with an empty list: "0:0".
        m.initiatePurchaseFlow(null, (r, ps) -> flow.add(r.getResponseCode() + ":" + ps.size()));
        // Takes d, which is signed properly, so record adds "0d".
        m.initiatePurchaseFlow(null, record);
        assertEquals("[0:0]", flow.toString());
        assertEquals("[0a, 0d]", got.toString());
    }

    @Test
    public void consumedOnlyOnceTheConsumeAnswersOk() throws Exception {
        // The stub owns no zz, so it answers ITEM_NOT_OWNED (8), which records "8zz".
        m.consumeAsync("gem", "zz", (r, t) -> got.add(r.getResponseCode() + t));
        assertFalse(m.isPurchaseConsumed(signed("zz", false)));
        m.consumeAsync("gem", "a", (r, t) -> got.add(r.getResponseCode() + t));
        assertTrue(m.isPurchaseConsumed(signed("a", false)));
        // "0a" comes from setUp, followed by the failed consume and the successful one.
        assertEquals("[0a, 8zz, 0a]", got.toString());
    }
}
