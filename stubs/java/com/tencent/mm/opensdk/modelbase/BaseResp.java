// Stand-in for the WeChat open SDK's com.tencent.mm.opensdk.modelbase.BaseResp.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    /** The intent extras that carry WeChat's answer to the app (the stand-in's own names). */
    public static final String EXTRA_TYPE = "wx_resp_type";
    public static final String EXTRA_ERR_CODE = "wx_resp_err_code";

    public int errCode;

    public abstract int getType();
}
