/*
 * Receives WeChat SDK callbacks in a short-lived activity. onCreate and onNewIntent hand the
 * launching intent to the IWXAPI handler, which calls onReq or onResp. A login response becomes a
 * string list for the static WechatCallback, and the activity finishes after either callback.
 * WechatAppId and WechatCallback are static, so they must be set before the activity starts.
 */
package com.quadebex.cog.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.quadebex.otogi.PluginCallback;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;
    public static final String TAG = "Otogi";
    public static PluginCallback WechatCallback;
    public static String WechatAppId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, WechatAppId, false);
        try{
            Intent intent = getIntent();
            api.handleIntent(intent, this);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // This reuses the api created in onCreate, and setIntent comes first so that getIntent
        // returns this newer intent.
        api.handleIntent(intent, this);
    }

    public void onReq(BaseReq req) {
        req.getType();
        finish();
    }

    public void onResp(BaseResp resp) {
        switch (resp.getType()) {
            case 1: // login (send auth)
                SendAuth.Resp ret = (SendAuth.Resp) resp;
                Log.d(TAG, "auth resp: " + String.format("code:%s,state:%s,errcode:%d", ret.code, ret.state, ret.errCode));
                // The receiver depends on this order: code, state, errStr, then errCode as text,
                // so errCode 0 becomes "0".
                List<String> msgList = new ArrayList<String>();
                msgList.add(ret.code);
                msgList.add(ret.state);
                msgList.add(ret.errStr);
                msgList.add(ret.errCode + "");
                WechatCallback.onSuccess(msgList);
                break;
            default:
                // Any response type other than login reports an error, and the activity still
                // finishes below.
                WechatCallback.onError("Wrong onResp type!");
        }
        finish();
    }
}
