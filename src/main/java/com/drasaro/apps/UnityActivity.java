/*
 * Hosts the Unity player and gives the game platform services through public methods that take a
 * PluginCallback: Google, Huawei and WeChat sign-in, Play Games achievements, in-app review and a
 * loading dialog. Sign-in calls keep their callback in a field and launch a system activity with a
 * request code. onActivityResult routes the returned intent by that code to a finish method, which
 * reports a list of strings or an error message. Launch and new intents both pass through
 * checkExtraData, which forwards push payloads to Unity and saves local-notification JSON into
 * preferences. Low-memory events go to Unity as messages.
 */
package com.drasaro.apps;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;
import com.quadebex.cog.wxapi.WXEntryActivity;
import com.quadebex.otogi.AndroidStoreHuaweiImpl;
import com.quadebex.otogi.AndroidStoreP99Impl;
import com.quadebex.otogi.AndroidUtils;
import com.quadebex.otogi.PluginCallback;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UnityActivity extends UnityPlayerActivity
{
	//////////////////////////////////////////////////////////////////////////
	//	Static Fields
	//////////////////////////////////////////////////////////////////////////
	
	private static final String TAG = "Otogi";
	/**
	 * Request codes passed to startActivityForResult; onActivityResult picks the handler for a
	 * returned intent by them, so each must stay distinct from the others and from RC_SIGN_IN.
	 */
	public static final int P99_REQUEST_CODE	= 99;
	public static final int ACHIEVEMENTS_REQUEST_CODE = 5088;
	public static final int HUAWEI_REQUEST_CODE = 8888;
	public static final int HUAWEI_REQ_CODE_BUY = 4002;
	/**
	 * Intent extra key whose string value is forwarded unchanged to Unity as a push notification.
	 */
	public static final String GCM_KEY_FOR_IDENTIFICATION = "gcm";
	/**
	 * Intent extra key carrying local-notification JSON that checkExtraData stamps with the time
	 * and saves.
	 */
	private static final String USER_INFO = "userInfo";
	private static final int RC_SIGN_IN = 9001;
	/**
	 * Method names passed to UnitySendMessage on the game object named by
	 * AndroidUtils.getUnityGoName.
	 */
	private static final String GAME_METHOD_PUSHNOTIFICATION = "ReceivePushNotification";
	private static final String GAME_METHOD_LOCALNOTIFICATION = "ReceiveLocalNotification";

	//////////////////////////////////////////////////////////////////////////
	//	Fields
	//////////////////////////////////////////////////////////////////////////

	public ProgressDialog mProgressDialog;

	/**
	 * Set by googleSignIn and used by googleSignOut and googleRevokeAccess.
	 */
	private GoogleSignInClient mGoogleSignInClient;
	private AchievementsClient mAchievementsClient;

	/**
	 * Pending sign-in callbacks; each new sign-in call overwrites the previous one, so only the
	 * latest request is answered when a result arrives.
	 */
	private PluginCallback huaweiAuthCallback;
	private PluginCallback googleAuthCallback;
	private IWXAPI api; // IWXAPI是第三方app和微信通信的

	//////////////////////////////////////////////////////////////////////////
	//	Override Methods
	//////////////////////////////////////////////////////////////////////////



	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Create the NotificationChannel, but only on API 26+ because
			// the NotificationChannel class is new and not in the support library
			String channelId = getString(R.string.notification_channel_id);
			String name = getString(R.string.notification_channel_name);
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			// Creating a channel whose id already exists does not reset its user-changed settings,
			// so this can run on every launch.
			NotificationChannel channel = new NotificationChannel(channelId, name, importance);
			// Register the channel with the system
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		}

		Log.d(TAG,"UnityActivity onCreate called!" );
		Intent intent = getIntent();
		// A launch intent may come from a notification tap, so its extras are handled here as well
		// as in onNewIntent.
		checkExtraData(intent);
	}
	
	@Override
	public void onStart()
	{
		Log.d(TAG,"onStart called!" );
		
		super.onStart();

		// Unavailable Play services are only logged; sign-in and achievement calls are not blocked
		// here.
		if(!checkPlayServices())
		{
			Log.d(TAG, "Google services not available");
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// Dismisses the loading dialog when the activity is stopped, so it is not left showing on
		// return; showProgressDialog must be called again to bring it back.
		hideProgressDialog();
	}
	

	@Override
	protected void onResume()
	{
		super.onResume();
		UnityApplication.activityResumed();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		UnityApplication.activityPaused();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Any exception thrown by super or by a handler is logged here and not rethrown.
		try
		{
			super.onActivityResult(requestCode, resultCode, intent);
			Log.d( TAG, "onCreate onActivityResult invoked requestCode "+ requestCode + " resultCode "+resultCode );
			
			// Only the four handled codes are routed; any other code, including
			// ACHIEVEMENTS_REQUEST_CODE, ends after the super call. The store branches receive
			// resultCode, while both sign-in branches read the outcome from the intent alone.
			if ( requestCode == P99_REQUEST_CODE )
			{
				AndroidStoreP99Impl.getInstance().handleActivityResult( requestCode, resultCode, intent );
			}else if ( requestCode == RC_SIGN_IN ){
				Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
				finishGoogleAuth(task);
			}else if(requestCode == HUAWEI_REQUEST_CODE){
				finishHuaweiLogin(intent);
			}else if ( requestCode == HUAWEI_REQ_CODE_BUY) {
				AndroidStoreHuaweiImpl.getInstance().handleActivityResult( requestCode, resultCode, intent );
			}
		}
		catch (Exception e)
		{
			if (e.getMessage() != null)
			{
				Log.e( TAG, e.getMessage() );
			}
			else
			{
				Log.e( TAG, "onCreate onActivityResult failed" );
			}
		}
	}

	private void finishGoogleAuth(@NonNull Task<GoogleSignInAccount> completedTask){
		try
		{
			// getResult throws the sign-in ApiException when the task failed, which turns a
			// cancelled or failed sign-in into an onError call carrying its message.
			GoogleSignInAccount account = completedTask.getResult(ApiException.class);
			finishGoogleAuth(account);
		}
		catch (ApiException e)
		{
			// The ApiException status code indicates the detailed failure reason.
			// Please refer to the GoogleSignInStatusCodes class reference for more information.
			Log.w(TAG, "Google sign in failed", e);
			googleAuthCallback.onError(e.getMessage());
		}
	}

	private void finishGoogleAuth(GoogleSignInAccount account){

		// Fixed order: display name, ID token, account id, email. Entries are added even when
		// null, so the list always has four items and index 1 is always the token.
		List<String> userInfo = new ArrayList<String>();
		userInfo.add(account.getDisplayName());
		userInfo.add(account.getIdToken());
		userInfo.add(account.getId());
		userInfo.add(account.getEmail());

		Log.d(TAG, "Google auth Info:" + userInfo);
		// Points Play Games pop-ups for this account at this window's decor view.
		Games.getGamesClient(UnityActivity.this, account).setViewForPopups(getWindow().getDecorView());

		googleAuthCallback.onSuccess(userInfo);
	}

	public void googleSignIn(PluginCallback cb)
	{
		// Saved before the sign-in UI starts, so finishGoogleAuth can answer it when
		// onActivityResult delivers RC_SIGN_IN.
		googleAuthCallback = cb;

		GoogleSignInOptions gso = new GoogleSignInOptions
				.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
				.requestIdToken(getString(R.string.server_client_id))
				.requestEmail()
				.build();
		Log.d(TAG, "web client id: " + getString(R.string.server_client_id));
		// The client is kept on both paths, as sign-out and revoke use it.
		mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

		// A cached account skips the sign-in UI while its ID token is present and unexpired;
		// otherwise the UI gives a new one.
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
		if (account != null && account.getIdToken() != null && !account.isExpired())
		{
			finishGoogleAuth(account);
		} else {
			Intent signInIntent = mGoogleSignInClient.getSignInIntent();
			startActivityForResult(signInIntent, RC_SIGN_IN);
		}
	}

	private void loadAchievements(GoogleSignInAccount signedInAccount, PluginCallback cb){
		// The achievements client is rebuilt from the given account on every call and kept in the
		// field, which unlockAchievement and showAchievements also overwrite.
		mAchievementsClient = Games.getAchievementsClient(this, signedInAccount);

		// forceReload false lets the client answer from cached data instead of always asking the
		// server.
		Task<AnnotatedData<AchievementBuffer>> task = mAchievementsClient.load(false);

		task.addOnSuccessListener(new OnSuccessListener<AnnotatedData<AchievementBuffer>>() {
					@Override
					public void onSuccess(AnnotatedData<AchievementBuffer> annotatedData) {
						AchievementBuffer buffer = annotatedData.get();
						// A null buffer skips cb, so the callback is never called.
						if (buffer != null) {
							Log.d(TAG, "achievement info:" + buffer.getCount());
							List<String> infos = new ArrayList<>();
							for (Achievement a : buffer) {
								String achievementId = a.getAchievementId();
								Log.d(TAG, "achievement info:" + achievementId);
								// Each achievement adds two entries, its id and then "1" if
								// unlocked or "0" otherwise; one unlocked and one locked
								// achievement give [idA, "1", idB, "0"], size 4.
								String state = "0";
								if(a.getState() == Achievement.STATE_UNLOCKED)
									state = "1";
								infos.add(achievementId);
								infos.add(state);
							}
							Log.d(TAG, "achievement info:" + infos.size());
							cb.onSuccess(infos);
							// Released only after cb has received the list, which holds plain
							// strings rather than buffer entries.
							buffer.release();
						}
					}
				}).addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(@NonNull Exception exception) {
						Log.d(TAG,"load achievements", exception);
						cb.onError(exception.getMessage());
					}
				});
	}

	public void loadAchievements(PluginCallback cb){
		// Same scopes as googleSignIn requests apart from the ID token, which is not a scope, so
		// an account from that sign-in passes the check.
		GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
				.requestEmail()
				.build();

		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
		// This log checks only the games-lite scope, while the branch below checks the full option
		// scopes.
		Log.d(TAG,"permission:" + GoogleSignIn.hasPermissions(account, Games.SCOPE_GAMES_LITE));
		// No sign-in is attempted here; a missing account or scope goes straight to onError, so
		// googleSignIn has to succeed first.
		if (GoogleSignIn.hasPermissions(account,
				options.getScopeArray())) {
			//We have signed in the user!
			loadAchievements(account, cb);

		} else {
			//silent sign-in failure
			cb.onError("silent sign in failed!");
		}
	}

	public void unlockAchievement(PluginCallback cb, String achId){
		mAchievementsClient = Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this));
		// unlock returns nothing to wait on, so cb reports success right after the call, with no
		// confirmation that the unlock took effect.
		mAchievementsClient.unlock(achId);
		Log.d(TAG, "Report achievement " + achId);
		cb.onSuccess("success");
	}

	public void showAchievements() {
		mAchievementsClient = Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this));

		// The UI is opened with ACHIEVEMENTS_REQUEST_CODE, which onActivityResult does not route;
		// a failure is only logged and there is no callback.
		mAchievementsClient.getAchievementsIntent()
				.addOnSuccessListener(new OnSuccessListener<Intent>() {
					@Override
					public void onSuccess(Intent intent) {
						startActivityForResult(intent, ACHIEVEMENTS_REQUEST_CODE);
					}
				})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(@NonNull Exception exception) {

						Log.d(TAG,"showAchievements", exception);
					}
				});
	}

	public void googleSignOut(){
		// mGoogleSignInClient is created by googleSignIn, so this needs that call to have run.
		mGoogleSignInClient.signOut()
				.addOnCompleteListener(this, new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task) {
						Log.d(TAG, "Sign out google complete!");
					}
				});
	}

	public void googleRevokeAccess() {
		// Like googleSignOut, this uses the client created by googleSignIn; completion is only
		// logged, whatever the task's outcome.
		mGoogleSignInClient.revokeAccess()
				.addOnCompleteListener(this, new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task) {
						Log.d(TAG, "Revoke google access complete!");
					}
				});
	}

	public void wechatInit(String appid){
		// The API object is created once with the first app id; later calls keep it but still
		// register and store the new id.
		if (api == null)
			api = WXAPIFactory.createWXAPI(this, appid, false); // 第三方app和微信通信的openapi接口
		WXEntryActivity.WechatAppId = appid;
		api.registerApp(appid);
	}

	public void wechatLogin(String scope, String state, PluginCallback cb){
		// The callback is stored on WXEntryActivity rather than in this class, and api must
		// already exist from wechatInit; scope and state go into the request unchanged.
		WXEntryActivity.WechatCallback = cb;
		// 授权
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = scope;
		req.state = state;
		api.sendReq(req);
	}

	public void huaweiLogin(PluginCallback cb)
	{
		huaweiAuthCallback = cb;
		// Requests the ID token and the account id; finishHuaweiLogin reads the token and the
		// union id from the result.
		HuaweiIdAuthParams authParams = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM).setIdToken().setId().createParams();
		HuaweiIdAuthService authService = HuaweiIdAuthManager.getService(this, authParams);
		// The result returns through onActivityResult with HUAWEI_REQUEST_CODE, which calls
		// finishHuaweiLogin.
		startActivityForResult(authService.getSignInIntent(), HUAWEI_REQUEST_CODE);
	}

	public void finishHuaweiLogin(@Nullable Intent authHuaweiIdIntent){
		com.huawei.hmf.tasks.Task<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.parseAuthResultFromIntent(authHuaweiIdIntent);
		if (authHuaweiIdTask.isSuccessful()) {
			AuthHuaweiId huaweiId = authHuaweiIdTask.getResult();
			Log.i(TAG, "serverAuthCode:" + huaweiId.getIdToken());
			Log.i(TAG, "unionId:" + huaweiId.getUnionId());

			// Fixed order: union id first, then ID token.
			List<String> userInfo = new ArrayList<String>();
			userInfo.add(huaweiId.getUnionId());
			userInfo.add(huaweiId.getIdToken());

			huaweiAuthCallback.onSuccess(userInfo);
		} else {
			// The failure is read as the HMS ApiException to log its status code; its message goes
			// to onError.
			com.huawei.hms.common.ApiException apiException = (com.huawei.hms.common.ApiException) authHuaweiIdTask.getException();
			Log.e(TAG, "sign in failed : " + apiException.getStatusCode(), apiException);
			huaweiAuthCallback.onError(apiException.getMessage());
		}
	}

	@Override
	public void onNewIntent(Intent intent2Handle)
	{
		// A notification tap while the activity already runs arrives here, so it gets the same
		// extra handling as a launch.
		checkExtraData(intent2Handle);
	}

	private void checkExtraData( Intent intent2Handle )
	{
		try
		{
			Bundle bundle = intent2Handle.getExtras();
			Log.d( TAG,"Extra data in intent: "+bundle );

			// The handled intent becomes the activity's current intent, so a later getIntent sees
			// these extras.
			setIntent( intent2Handle );
			super.setIntent( intent2Handle );

			if(bundle != null){
				// The push value is read as a String; it is sent only when AndroidUtils returns a
				// Unity game object name, otherwise it is dropped.
				if ( bundle.containsKey( GCM_KEY_FOR_IDENTIFICATION ) )
				{
					String pushData = (String) bundle.get( GCM_KEY_FOR_IDENTIFICATION );

					String unityGoName = AndroidUtils.getUnityGoName();
					if ( unityGoName != null )
					{
						UnityPlayer.UnitySendMessage( unityGoName, GAME_METHOD_PUSHNOTIFICATION, pushData );
					}
				}
			}

			Log.d( TAG, "check = "+USER_INFO );
			// バックグラウンドでタップによってプッシュ通知からのアプリ起動時、拡張領域に埋め込まれた情報から、Android端末のローカル通知を登録する
			if ( bundle != null && bundle.containsKey(USER_INFO) )
			{
				String localNotificationJson = bundle.getString( USER_INFO );
				// A null or empty value stores nothing and leaves any earlier saved data in place.
				if( localNotificationJson != null && localNotificationJson.length() > 0 )
				{
					Log.d( TAG, USER_INFO+" = "+localNotificationJson );
					
					JSONObject jsonObj = new JSONObject( localNotificationJson );
					
					// 端末時刻を追加
					long unixTime = ( System.currentTimeMillis() / 1000 );
					jsonObj.put( "unix", unixTime );
					
					localNotificationJson = jsonObj.toString();
					Log.d( TAG, USER_INFO+" = "+localNotificationJson );
					
					Context context = getApplicationContext();
					// Saved in the file named by the package name plus ".v2.playerprefs" under the
					// key LocalNotifData; each save replaces the previous payload, and commit
					// writes before the method returns.
					SharedPreferences prefs = context.getSharedPreferences( context.getPackageName()+".v2.playerprefs", Context.MODE_PRIVATE );
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString( "LocalNotifData", localNotificationJson );
					editor.commit();
				}
			}
		}
		catch (Exception e)
		{
			// Any failure, such as JSON that does not parse, is only logged; nothing is saved
			// then, though a push message already sent stays sent.
			Log.d(TAG, e.toString()+e.getMessage());
		}
	}

	/**
	 * Every trim level is treated as low memory and sends the same warning to Unity.
	 */
	@Override
	public void onTrimMemory(int t) {
		// Use familier onLowMemory method.
		onLowMemory();
	}
	@Override
	public void onLowMemory() {
		// Unity to send warning message.
		sendLowMemoryToUnity();
	}
	public void sendLowMemoryToUnity() {
		// Calls appDidReceiveMemoryWarning on the Unity game object named Managers with the text
		// "low memory".
		UnityPlayer.UnitySendMessage("Managers", "appDidReceiveMemoryWarning", "low memory");
	}
	
	
	private boolean checkPlayServices()
	{
		return AndroidUtils.checkPlayService(this);
	}

	public void showProgressDialog()
	{
		// Built once, indeterminate with the loading text, and reused by later calls.
		if( mProgressDialog == null )
		{
			mProgressDialog = new ProgressDialog( this );
			mProgressDialog.setMessage( getString( R.string.loading ) );
			mProgressDialog.setIndeterminate( true );
		}

		mProgressDialog.show();
	}

	public void hideProgressDialog()
	{
		// Does nothing if the dialog was never created or is not showing, so onStop can call it on
		// every stop.
		if ( (mProgressDialog != null) && (mProgressDialog.isShowing() == true) )
		{
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed()
	{
		// Overriding this method disables the exit app feature when the user taps the os back button.
	}

	public void showInAppReview(){
		AndroidUtils.showInAppReview(this);
	}

	private void hideSystemUi() {
		// From KitKat on, a listener reapplies immersive full-screen flags whenever system UI
		// visibility changes, so bars the user reveals are hidden again. Only the listener is
		// installed here; the flags are first applied on the next visibility change.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					getWindow().getDecorView().setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LAYOUT_STABLE
									| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
									| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
									| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
									| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
									| View.SYSTEM_UI_FLAG_FULLSCREEN);
				}
			});
		}
	}
}
