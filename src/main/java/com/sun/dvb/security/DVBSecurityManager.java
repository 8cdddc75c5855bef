package com.sun.dvb.security;

/**
 * DVBSecurityManager abstract class is used by the Apps Manager to extend some new functionality for the signature security feature
 */
public abstract class DVBSecurityManager{
    /**
     * Null until setInstance is called, so getInstance can return null.
     */
    static private DVBSecurityManager instance = null;
    /* set the single instance of the DVBSecurityManager class*/
    static public void setInstance(DVBSecurityManager mng){
        // A later call replaces the earlier instance, and passing null clears it.
        instance = mng;
    }
    /* Get the instance of the DVBSecurityManager class */
    static public DVBSecurityManager getInstance(){
        return instance;
    }
    
    /**
     * Used to check if a given application is signed. 
     * 
     * @param orgID the organization id
     * @param appID the application id
     * @return <code>true</code> if the application is verified, 
     *   <code>false</code> otherwise
     */
    public abstract boolean isAppSigned(int orgID, int appID);
    
    /**
     * Used to check if the current application is signed. 
     *
     * @return <code>true</code> if the application is verified, 
     *   <code>false</code> otherwise
     */
    public abstract boolean isCurrAppSigned();
}
