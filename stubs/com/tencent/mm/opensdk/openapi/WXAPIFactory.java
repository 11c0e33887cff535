// Stand-in for the WeChat OpenSDK's WXAPIFactory (not rebuilt here): the WeChat app keeps requests, answers by Intent.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public final class WXAPIFactory {
    private static final String EXTRA_REQ_TYPE = "wx.req.type";
    private static final String EXTRA_RESP_TYPE = "wx.resp.type";
    private static final String EXTRA_ERR_CODE = "wx.resp.errCode";
    private static final String EXTRA_ERR_STR = "wx.resp.errStr";
    private static final String EXTRA_CODE = "wx.resp.code";
    private static final String EXTRA_STATE = "wx.resp.state";

    private static BaseReq lastRequest;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                // Always true in this stub, unlike the real SDK, which can return false, for
                // instance when WeChat is not installed.
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Nothing reaches WeChat in this stub: the request is only kept for
                // getLastRequest, and true comes back without the checks the real sendReq makes.
                lastRequest = req;
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent.hasExtra(EXTRA_RESP_TYPE)) {
                    int type = intent.getIntExtra(EXTRA_RESP_TYPE, 0);
                    BaseResp resp;
                    if (type == SendAuth.TYPE) {
                        SendAuth.Resp auth = new SendAuth.Resp();
                        auth.code = intent.getStringExtra(EXTRA_CODE);
                        auth.state = intent.getStringExtra(EXTRA_STATE);
                        resp = auth;
                    } else {
                        resp = new BaseResp(type);
                    }
                    resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
                    resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
                    handler.onResp(resp);
                    return true;
                }
                if (intent.hasExtra(EXTRA_REQ_TYPE)) {
                    handler.onReq(new BaseReq(intent.getIntExtra(EXTRA_REQ_TYPE, 0)));
                    return true;
                }
                return false;
            }
        };
    }

    /** The WeChat app's part, for tests: the last request an app sent it, or null. */
    public static BaseReq getLastRequest() {
        return lastRequest;
    }

    /** The WeChat app's part, for tests: puts its answer into the intent that starts WXEntryActivity. */
    public static Intent putResp(Intent intent, BaseResp resp) {
        intent.putExtra(EXTRA_RESP_TYPE, resp.getType())
                .putExtra(EXTRA_ERR_CODE, resp.errCode)
                .putExtra(EXTRA_ERR_STR, resp.errStr);
        if (resp instanceof SendAuth.Resp) {
            intent.putExtra(EXTRA_CODE, ((SendAuth.Resp) resp).code)
                    .putExtra(EXTRA_STATE, ((SendAuth.Resp) resp).state);
        }
        return intent;
    }
}
