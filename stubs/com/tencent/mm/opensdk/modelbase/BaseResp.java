// Stand-in for the WeChat OpenSDK's BaseResp (not rebuilt here): an answer of a type, with error code and text.
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {
    public int errCode;
    public String errStr;
    private final int type;

    public BaseResp(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
