/*
 * Robolectric tests of UnityActivity's sign-in and game-service calls, each answering through the
 * recorder Cb. Google sign-in opens a screen under request code 9001, and the test feeds its
 * result back. Later calls answer from the cached account until it expires, is signed out or is
 * revoked. Achievements, huaweiLogin under 8888, wechatLogin answered through WXEntryActivity and
 * the in-app review flow are covered too. setUp and tearDown reset sign-in and the WeChat
 * callback, since both are static and shared across tests.
 */
package com.drasaro.apps;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AchievementsClient;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.quadebex.cog.wxapi.WXEntryActivity;
import com.quadebex.otogi.PluginCallback;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Keeps the last success value or error message and counts every call, so a test can check
     * that exactly one answer arrived.
     */
    static class Cb implements PluginCallback {
        Object ok;
        String err;
        int calls;

        public void onSuccess(Object r) { ok = r; calls++; }

        public void onError(String m) { err = m; calls++; }
    }

    private UnityActivity act;
    private Cb cb;

    @Before
    public void setUp() {
        signOutStatic();
        WXEntryActivity.WechatCallback = null;
        act = Robolectric.buildActivity(UnityActivity.class).setup().get();
        cb = new Cb();
    }

    @After
    public void tearDown() {
        signOutStatic();
    }

    private static void signOutStatic() {
        GoogleSignIn.getClient(null, null).signOut();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent screen(int code) {
        // Takes the next screen started for result and fails the test unless its request code
        // matches.
        IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(code, started.requestCode);
        return started.intent;
    }

    private void answer(Intent screen, Intent data) {
        // A null data intent is answered as a cancel and anything else as RESULT_OK. Idling then
        // runs the activity's result handling.
        shadowOf(act).receiveResult(screen, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        idle();
    }

    private void googleSignIn(Cb c) throws Exception {
        act.googleSignIn(c);
        Intent s = screen(9001);
        answer(s, GoogleSignIn.signInResult(s, "id1", "Ann", "ann@x.org", "tok"));
    }

    @Test
    public void googleSignInFromScreenThenFromCache() throws Exception {
        googleSignIn(cb);
        // The success value is a list: display name, token, id, email, in that order.
        assertEquals(Arrays.asList("Ann", "tok", "id1", "ann@x.org"), cb.ok);
        Cb again = new Cb();
        act.googleSignIn(again);
        assertEquals(cb.ok, again.ok);
        // The second call answers from the cached account and opens no screen.
        assertNull(shadowOf(act).getNextStartedActivityForResult());

        // A second activity sees the same signed-in account, and its sign-out clears the account
        // for the first activity as well.
        UnityActivity restarted = Robolectric.buildActivity(UnityActivity.class).setup().get();
        restarted.googleSignIn(new Cb());
        restarted.googleSignOut();
        idle();
        assertNull(GoogleSignIn.getLastSignedInAccount(act));
    }

    @Test
    public void expiredCachedAccountSignsInAgain() throws Exception {
        act.googleSignIn(cb);
        Intent s = screen(9001);
        Intent old = GoogleSignIn.signInResult(s, "id1", "Ann", "ann@x.org", "tok");
        // An expiration time of 1 makes the cached account count as expired, so the next call
        // opens the screen again and answers with the new token.
        old.putExtra("account", new JSONObject(old.getStringExtra("account")).put("expirationTime", "1").toString());
        answer(s, old);

        act.googleSignIn(cb);
        s = screen(9001);
        answer(s, GoogleSignIn.signInResult(s, "id1", "Ann", "ann@x.org", "tok2"));
        assertEquals(Arrays.asList("Ann", "tok2", "id1", "ann@x.org"), cb.ok);
    }

    @Test
    public void cancelledGoogleSignInGivesError() {
        act.googleSignIn(cb);
        // A cancel gives exactly one error call, whose message starts with 12501, and leaves no
        // account.
        answer(screen(9001), null);
        assertEquals(1, cb.calls);
        assertTrue(cb.err.startsWith("12501"));
        assertNull(GoogleSignIn.getLastSignedInAccount(act));
    }

    @Test
    public void signOutAndRevokeForgetAccount() throws Exception {
        googleSignIn(cb);
        act.googleSignOut();
        idle();
        assertNull(GoogleSignIn.getLastSignedInAccount(act));
        googleSignIn(cb);
        act.googleRevokeAccess();
        idle();
        assertNull(GoogleSignIn.getLastSignedInAccount(act));
        // After revoking, sign-in needs the screen again; screen fails the test if none was
        // started.
        act.googleSignIn(cb);
        screen(9001);
    }

    @Test
    public void achievementsNeedSignInThenLoadUnlockAndShow() throws Exception {
        AchievementsClient.defineAchievements("a1", "a2");
        // Without a signed-in account, loading fails at once with the silent-sign-in error.
        act.loadAchievements(cb);
        assertEquals("silent sign in failed!", cb.err);

        googleSignIn(new Cb());
        Cb load = new Cb();
        act.loadAchievements(load);
        idle();
        // Achievements come back flattened as pairs of id and state value; unlocking a2 turns its
        // value from 0 to 1.
        assertEquals(Arrays.asList("a1", "0", "a2", "0"), load.ok);

        Cb unlock = new Cb();
        act.unlockAchievement(unlock, "a2");
        assertEquals("success", unlock.ok);
        act.loadAchievements(load);
        idle();
        assertEquals(Arrays.asList("a1", "0", "a2", "1"), load.ok);

        act.showAchievements();
        idle();
        // The achievements screen opens under request code 5088.
        assertNotNull(screen(5088));
    }

    @Test
    public void huaweiLoginAnswersAccountOrError() {
        act.huaweiLogin(cb);
        Intent s = screen(8888);
        answer(s, HuaweiIdAuthManager.signInResult(s, "u1", "htok"));
        // Success carries the user id, then the token; a cancel gives exactly one error, whose
        // message starts with 2012.
        assertEquals(Arrays.asList("u1", "htok"), cb.ok);

        Cb no = new Cb();
        act.huaweiLogin(no);
        answer(screen(8888), null);
        assertEquals(1, no.calls);
        assertTrue(no.err.startsWith("2012"));
    }

    private Activity wxAnswer(BaseResp resp) {
        // Builds WXEntryActivity from an intent that carries the response, as the entry activity
        // receives it.
        Intent i = WXAPIFactory.putResp(new Intent(act, WXEntryActivity.class), resp);
        return Robolectric.buildActivity(WXEntryActivity.class, i).setup().get();
    }

    @Test
    public void wechatLoginSendsRequestAndEntryAnswers() {
        act.wechatInit("wxapp");
        act.wechatLogin("snsapi_userinfo", "st1", cb);
        SendAuth.Req req = (SendAuth.Req) WXAPIFactory.getLastRequest();
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals("st1", req.state);

        SendAuth.Resp r = new SendAuth.Resp();
        r.code = "c1";
        r.state = "st1";
        r.errStr = "ok";
        // The callback gets code, state, errStr and errCode as strings. Even errCode -2 goes to
        // onSuccess, so the game reads the outcome from the list.
        r.errCode = -2;
        assertTrue(wxAnswer(r).isFinishing());
        assertEquals(Arrays.asList("c1", "st1", "ok", "-2"), cb.ok);

        Cb other = new Cb();
        act.wechatLogin("s", "t", other);
        // A response other than SendAuth.Resp goes to onError with the wrong-type message, and the
        // entry activity still finishes.
        assertTrue(wxAnswer(new BaseResp(2)).isFinishing());
        assertEquals("Wrong onResp type!", other.err);
    }

    @Test
    public void inAppReviewLaunchesFlowForActivity() {
        act.showInAppReview();
        // The first Review log line names the activity the flow was launched for.
        assertEquals("review flow launched for " + UnityActivity.class.getName(),
                ShadowLog.getLogsForTag("Review").get(0).msg);
    }
}
