package com.ibm.lwi.security.jacc.impl;

import com.ibm.lwi.security.jacc.Msg;

import javax.security.auth.Subject;
import javax.security.jacc.PolicyContextException;
import javax.security.jacc.PolicyContextHandler;

/**
 * Instances of this class must be thread safe.
 */

public class PolicyContextHandlerImpl implements PolicyContextHandler
{
    public static final String _sccs_id = "@(#)39        1.3  src/lwi/security/com.ibm.lwi.security.authorization.jacc/src/com/ibm/lwi/security/jacc/impl/PolicyContextHandlerImpl.java, lwi_security, 53lwi811, 1123A_53lwi811 6/3/11 08:07:47";

    private static final String CONTAINER_SUBJECT = "javax.security.auth.Subject.container";

    private static final String HTTP_SERVLET_REQUEST = "javax.servlet.http.HttpServletRequest";
    
    /**
     * getKeys returns this array itself, so a caller changing it would change what supports
     * accepts.
     */
    private static final String SUPPORTED_KEYS[] = { CONTAINER_SUBJECT, HTTP_SERVLET_REQUEST };

    private String CLASS_NAME = PolicyContextHandlerImpl.class.getName();

    private String NULL_KEY = "ALR0377W_PolicyContextHandlerImpl_null_key";

    /**
     * Returns true if this handler supports key.
     * 
     * @exception PolicyContextException
     *                if key is null
     */
    public boolean supports(String key) throws PolicyContextException
    {
        Log.logger.entering(CLASS_NAME, "supports(" + key + ")");
        if (key == null) {
            PolicyContextException exp = new PolicyContextException(Msg.formatter.getString(this.NULL_KEY));
            Log.logger.throwing(CLASS_NAME, "supports()", exp);
            throw exp;
        }
        boolean isSupports = false;
        for (int keyInd = 0; keyInd < SUPPORTED_KEYS.length; keyInd++) {
            if (key.equals(SUPPORTED_KEYS[keyInd])) {
                isSupports = true;
                break;
            }
        }
        Log.logger.exiting(CLASS_NAME, "supports().Returns " + isSupports);
        return isSupports;
    }

    /**
     * Returns an array containing the keys for which this handler can return
     * values.
     * 
     * @return an array of the supported keys.
     */
    @Override
    public String[] getKeys() throws PolicyContextException
    {
        Log.logger.entering(CLASS_NAME, "getKeys()");
        Log.logger.exiting(CLASS_NAME, "getKeys()");
        return SUPPORTED_KEYS;
    }

    /**
     * @param key
     *            identifies the object to be returned.
     * 
     * @param data
     *            a handler specific data object whose interpretation is
     *            determined by the handler, that may be used in the
     *            construction of the returned object.
     * 
     * @return the object for the key, or null if data is not a
     *         PolicyContextHandlerData or the key is not supported.
     * 
     * @exception PolicyContextException
     *                if key is null
     */
    public Object getContext(String key, Object data)
            throws PolicyContextException
    {       
        Log.logger.entering(CLASS_NAME, "getContext(" + key + ")");
        if (key == null) {
            PolicyContextException exp = new PolicyContextException(Msg.formatter.getString(this.NULL_KEY));
            Log.logger.throwing(CLASS_NAME, "getContext()", exp);
            throw exp;
        }   
        // The null test is covered by instanceof as well; any other data type yields null for
        // every key.
        if ((data == null) || !(data instanceof PolicyContextHandlerData))
        {
            Log.logger.exiting(CLASS_NAME, "getContext().Returned");
            return null;
        }
        Object res = null;
        if (key.equals(HTTP_SERVLET_REQUEST))
        {
            res = ((PolicyContextHandlerData) data).getRequest();
        }  
        else if (key.equals(CONTAINER_SUBJECT))
        {
            // A new empty Subject is built on each call, so callers never share one and it holds
            // no principals or credentials.
            res = new Subject();
        }
        // A supported key that matches neither branch cannot occur; an unsupported key ends here
        // with null.
        Log.logger.exiting(CLASS_NAME, "getContext().Returns " + res);
        return res; 
    }
}
