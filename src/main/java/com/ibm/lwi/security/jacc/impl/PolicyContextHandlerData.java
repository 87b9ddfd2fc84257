package com.ibm.lwi.security.jacc.impl;

import javax.servlet.http.HttpServletRequest;

/**
 * Provides methods to pass data between the authorization module and the policy
 * context handlers.
 */
public class PolicyContextHandlerData {
    public static final String _sccs_id = "@(#)38        1.3  src/lwi/security/com.ibm.lwi.security.authorization.jacc/src/com/ibm/lwi/security/jacc/impl/PolicyContextHandlerData.java, lwi_security, 53lwi811, 1123A_53lwi811 6/3/11 08:07:46";

    /**
     * A plain field with no synchronization; one instance should be used by only one thread at a
     * time.
     */
    private HttpServletRequest request;

    private String CLASS_NAME = PolicyContextHandlerData.class.getName();

    /**
     * Returns the http servlet request stored in this instance, or null if
     * none was set.
     */
    public HttpServletRequest getRequest() {
        Log.logger.entering(CLASS_NAME, "getRequest()");
        Log.logger.exiting(CLASS_NAME, "getRequest()");
        return this.request;
    }
    
    /**
     * Set the http servlet request into this instance.
     */
    public void setRequest(HttpServletRequest httpServletRequest) {
        Log.logger.entering(CLASS_NAME, "setRequest(" + httpServletRequest +")");
        // Null is accepted and makes getRequest return null again.
        this.request = httpServletRequest;
        Log.logger.exiting(CLASS_NAME, "setRequest()");
    }
}
