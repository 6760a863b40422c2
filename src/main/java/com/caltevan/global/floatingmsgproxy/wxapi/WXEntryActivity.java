/*
 * Starts in one of two ways: with the app's own action it sends a WeChat sign-in request and
 * closes at once, and with any other intent it hands the intent to the WeChat SDK, which calls
 * back onReq or onResp. Both ways first look up the shared open token and register its app id with
 * the SDK, so that token must exist before the activity starts.
 */
package com.caltevan.global.floatingmsgproxy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.caltevan.global.floatingmsgproxy.ProxyApplication;
import com.caltevan.global.floatingmsgproxy.net.sp.wechat.token.SfTokenWcOpen;
import com.caltevan.global.floatingmsgproxy.net.token.SfTokenType;
import com.caltevan.global.floatingmsgproxy.utils.Log;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Asks WeChat for an OAuth code when SfTokenAuthorizer starts it, and takes WeChat's answer: the
 * code of a successful answer is stored for the next open token request.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";
    private static final String ACTION_WECHAT = "com.caltevan.airmessage.wechat.GET_OAUTH_CODDE";

    private IWXAPI mApi;
    private SfTokenWcOpen mToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToken = (SfTokenWcOpen) ProxyApplication.getInstance().getSvcMgr().getTokenMgr().getToken(SfTokenType.TYPE_WECHAT_OPEN);
        mApi = WXAPIFactory.createWXAPI(this, mToken.getAppId(), false);
        mApi.registerApp(mToken.getAppId());

        if (ACTION_WECHAT.equals(getIntent().getAction())) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // The message_id extra rides along as the OAuth state, which WeChat sends back
            // unchanged in its answer.
            req.state = getIntent().getStringExtra("message_id");
            Log.i(TAG, "sendReq:" + mApi.sendReq(req));
            finish();
        } else {
            mApi.handleIntent(getIntent(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so a later getIntent call sees the newest answer rather than
        // the one that created the activity.
        setIntent(intent);
        mApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i(TAG, "onResp errCode:" + resp.errCode);
        // Cancelled, denied or non-auth answers store nothing; the activity closes either way.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
            mToken.setCode(((SendAuth.Resp) resp).code);
        }
        finish();
    }
}
