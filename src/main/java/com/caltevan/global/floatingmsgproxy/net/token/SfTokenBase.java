/*
 * Base for persisted tokens: subclasses load, save and clear their data, while this class holds
 * one of the three state constants, set by subclasses.
 */
package com.caltevan.global.floatingmsgproxy.net.token;

public abstract class SfTokenBase 
{
	public static final int STATE_VALID		= 0;
	public static final int STATE_EXPIRED	= 1;
	public static final int STATE_INVALID	= 2;
    
    protected int mState;
    
    public abstract void readTokenInfo();
    public abstract void writeTokenInfo();

    public abstract void clearTokenInfo();
    
    public int getTokenState()
    {
        return mState;
    }
    
    public void setTokenState( int state )
    {
        mState = state;
    }
    
}
