package com.caltevan.global.floatingmsgproxy.net.sp;

public class SfSpResponseError extends SfSpResponse{

    /**
     * set the response state for the request
     * @param result the state
     * @param msg the error msg
     */
    public void setErrorStatus(SfSpErrorCode.Response result, String msg) {
        // Defaults to RESPONSE_OK until this is called. The message is kept as given and may be
        // null.
        mResponseCode = result;
        mErrorMessage = msg;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public SfSpErrorCode.Response getResult() {
        return mResponseCode;
    }

    public void setParseType(SfSpErrorCode.Parse type) {
        mParseType= type;
    }

    public SfSpErrorCode.Parse getParseType() {
        return mParseType;
    }

    private SfSpErrorCode.Response mResponseCode = SfSpErrorCode.Response.RESPONSE_OK;
    private String mErrorMessage;

    /**
     * Stays null until setParseType is called.
     */
    private SfSpErrorCode.Parse mParseType;

}
