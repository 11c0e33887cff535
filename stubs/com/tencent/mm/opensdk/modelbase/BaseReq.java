// Stand-in for the WeChat OpenSDK's BaseReq (not rebuilt here): a request of a type.
package com.tencent.mm.opensdk.modelbase;

public class BaseReq {
    private final int type;

    public BaseReq(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
