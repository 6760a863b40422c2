/*
 * Checks how the verify, access token and app id requests parse a gateway body. The same error
 * body is given to each of the three, and each must return an SfSpResponseError with PARSE_ERROR
 * carrying the server's message. A verify body whose only field is null is read as a failure, with
 * 1 in mErrcode.
 */
package com.caltevan.global.floatingmsgproxy.net.sp.samsungserver.request;

import static org.junit.Assert.assertEquals;

import com.caltevan.global.floatingmsgproxy.ProxyApplication;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSpErrorCode;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSpResponseError;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSvcMgr;
import com.caltevan.global.floatingmsgproxy.net.sp.samsungserver.response.SfResponseVerifyRet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How the gateway's answers to the verify, token and app id commands are read. */
@RunWith(RobolectricTestRunner.class)
public class GatewayAnswerTest {
    @Test
    public void errorBodiesAreErrorsAndAVerifyAnswerWithoutResultIsAFailure() {
        SfSvcMgr svcMgr = ProxyApplication.getInstance().getSvcMgr();
        String busy = "{\"error\":\"server busy\"}";
        for (SfXgReqBase request : new SfXgReqBase[] {new SfReqVerifyRet(svcMgr), new SfReqAccessToken(svcMgr, 0), new SfReqAppID(svcMgr)}) {
            SfSpResponseError error = (SfSpResponseError) request.parse(busy);
            assertEquals(SfSpErrorCode.Parse.PARSE_ERROR, error.getParseType());
            assertEquals("server busy", error.getErrorMessage());
        }
        assertEquals(1, ((SfResponseVerifyRet) new SfReqVerifyRet(svcMgr).parse("{\"Tencent\":null}")).mErrcode);
    }
}
