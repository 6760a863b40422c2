/*
 * Registry of token objects keyed by SfTokenType ids. The constructor creates both tokens and
 * loads each from storage. Bulk read and clear walk every id from BEGIN to END inclusive and skip
 * ids not in the map, so removed types are ignored. getTokenState throws for an id that has no
 * token.
 */
package com.caltevan.global.floatingmsgproxy.net.token;

import android.content.Context;

import com.caltevan.global.floatingmsgproxy.net.sp.wechat.token.SfTokenWcOpen;
import com.caltevan.global.floatingmsgproxy.net.sp.wechat.token.SfTokenWcPublic;
import com.caltevan.global.floatingmsgproxy.utils.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 *
 * 저 장
 * 관 리
 *
 */
public class SfTokenMgr {

    private Map<Integer,SfTokenBase> mTokenMap = new LinkedHashMap<Integer,SfTokenBase>();
    private Context mAppContext;
    
    public SfTokenMgr() {
        initialize();
        // Each token constructor in initialize may already read its store; this pass loads all
        // registered tokens again.
        readTokenInfo();
    }

    public void initialize() {
        Log.d("ProxyApplication", "[SfTokenMgr] initialize : ");
        addToken(SfTokenType.TYPE_WECHAT_OPEN, new SfTokenWcOpen()   );
        // Calling initialize again replaces the existing entries with new instances.
        addToken(SfTokenType.TYPE_WECHAT_PUBLIC, new SfTokenWcPublic() );
    }
    
    private void addToken(int nTokenType, SfTokenBase token) {
        mTokenMap.put(nTokenType, token);
    }

    public void removeToken(int tokenType) {
        mTokenMap.remove(tokenType);
    }
    
    public void removeAllToken() {
        mTokenMap.clear();
    }


    public SfTokenBase getToken(int nTokenType)
    {
        return mTokenMap.get(nTokenType);
    }

    public void readTokenInfo()
    {
        // BEGIN 0 to END 3 inclusive probes ids 0 to 3; only 1 and 2 are registered here.
        for(int tokenType=SfTokenType.BEGIN; tokenType<=SfTokenType.END; ++tokenType) {
            if (mTokenMap.containsKey(tokenType)) {
                SfTokenBase token = mTokenMap.get(tokenType);
                token.readTokenInfo();
            }
        }
    }

    public void clearTokenInfo()
    {
        for(int tokenType=SfTokenType.BEGIN; tokenType<=SfTokenType.END; ++tokenType) {
            if (mTokenMap.containsKey(tokenType)) {
                getToken(tokenType).clearTokenInfo();
            }
        }
    }

    public int getTokenState(int tokenType) throws RuntimeException
    {
        SfTokenBase token = getToken(tokenType);

        if(token == null) {
            // After removeToken(TYPE_WECHAT_OPEN), getTokenState(1) ends up here.
            throw new RuntimeException("Type is INACTIVE. Type = " + tokenType );
        }

        return token.getTokenState(); 
    }

}
