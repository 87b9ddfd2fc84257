package com.ibm.lwi.security.jacc.impl;

import com.ibm.lwi.security.jacc.Msg;

import java.security.SecurityPermission;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.security.jacc.PolicyConfiguration;
import javax.security.jacc.PolicyConfigurationFactory;
import javax.security.jacc.PolicyContextException;

/**
 * This is a factory class. It maintains a table of the configurations, keyed
 * by context ID.
 */

public class PolicyConfigurationFactoryImpl extends
        PolicyConfigurationFactory
{
    public static final String _sccs_id = "@(#)36        1.3  src/lwi/security/com.ibm.lwi.security.authorization.jacc/src/com/ibm/lwi/security/jacc/impl/PolicyConfigurationFactoryImpl.java, lwi_security, 53lwi811, 1123A_53lwi811 6/3/11 08:07:45";

    public static final String CLASS_NAME = "com.ibm.lwi.security.jacc.impl.PolicyConfigurationFactoryImpl";

    private static final String SET_POLICY = "setPolicy";

    private Map mapConfigurations; // Map<contextID | PolicyConfiguration>

    private static final String DELETE_POLICYCONFIGURATION = "ALR0350I_PolicyConfigurationFactoryImpl_delete_policyconfiguration";

    private static final String NEW_POLICYCONFIGURATION = "ALR0351I_PolicyConfigurationFactoryImpl_new_PolicyConfiguration";

    /**
     * Default constructor for the factory.
     */
    public PolicyConfigurationFactoryImpl()
    {
        Log.logger.entering(CLASS_NAME,
                "PolicyConfigurationFactoryImpl()");
        // Raw map keyed by context ID; not synchronized, so concurrent callers must serialize
        // access to the factory themselves.
        this.mapConfigurations = new HashMap();
        Log.logger.exiting(CLASS_NAME,
                "PolicyConfigurationFactoryImpl()");
    }

    /**
     * Return an implementation of the PolicyConfiguration interface.
     * 
     * @param contextID
     *            identifier of the policy context whose policy statements may
     *            be retrieved with the returned reference.
     * 
     * @param remove
     *            Boolean that if set causes all policy statements already
     *            contained in the policy context to be removed from the
     *            context and the context to be reset to the open state.
     * 
     * @exception SecurityException -
     *                if the caller does not have the permission to set the
     *                policy.
     * 
     * @return a reference to the PolicyConfiguration for the policy context
     *         identified by the contextID.
     */
    @Override
    public PolicyConfiguration getPolicyConfiguration(
            String contextID, boolean remove)
            throws PolicyContextException, SecurityException
    {
        Log.logger
                .entering(CLASS_NAME,
                        "getPolicyConfiguration(" + contextID + ")");
        // The setPolicy check runs before any lookup, so a caller without the permission can
        // neither create a context nor learn whether one exists.
        this.checkSetPolicyPermission();
        PolicyConfiguration conf = (PolicyConfiguration) this.mapConfigurations
                .get(contextID);
        if (conf != null)
        {
            // With remove false an existing configuration keeps its policy statements and its state,
            // unless it was deleted.
            if (remove)
            {
                Log.logger.logp(Level.INFO, CLASS_NAME,
                        "getPolicyConfiguration()", Msg.formatter
                                .getString(DELETE_POLICYCONFIGURATION,
                                        contextID));
                // delete() empties every permission set and marks the context deleted;
                // resetState() must follow, or the caller would get a configuration that rejects
                // every add.
                conf.delete();
            }
            // A deleted context is reopened. One in service stays so, as PolicyImpl reads it
            // through this call.
            if (!conf.inService())
                ((PolicyConfigurationImpl) conf).resetState();
        }
        else
        {
            Log.logger.logp(Level.INFO, CLASS_NAME,
                    "getPolicyConfiguration()", Msg.formatter
                            .getString(NEW_POLICYCONFIGURATION, contextID));
            // A null contextID is also stored here as an ordinary HashMap key.
            conf = new PolicyConfigurationImpl(contextID);
            this.mapConfigurations.put(contextID, conf);
        }
        Log.logger.exiting(CLASS_NAME,
                "getPolicyConfiguration");
        return conf;
    }

    /**
     * Returns the state of the policy context whose interface is being
     * obtained.
     * 
     * @param contextID
     *            identifies the policy context whose state is to be returned.
     * 
     * @exception SecurityException
     *                if the caller does not have the permission to set the
     *                policy.
     * 
     * @return true if the policy context is known and in service; otherwise
     *         false.
     */
    @Override
    public boolean inService(String contextID)
            throws PolicyContextException, SecurityException
    {
        Log.logger
                .entering(CLASS_NAME, "inService(" + contextID + ")");
        this.checkSetPolicyPermission();
        PolicyConfiguration conf = (PolicyConfiguration) this.mapConfigurations
                .get(contextID);
        // An unknown context reports false rather than failing, and no entry is created for it.
        boolean inService = (conf != null) ? conf.inService() : false;
        Log.logger.exiting(CLASS_NAME,
                "inService(). Returns " + inService);
        return inService;
    }

    /**
     * Determines if the caller has permission to set the policy.
     * 
     * @exception SecurityException -
     *                if the caller does not have the permission to set the
     *                policy.
     */
    private void checkSetPolicyPermission()
            throws SecurityException
    {
        Log.logger.entering(CLASS_NAME,
                "checkSetPolicyPermission()");
        final SecurityManager securityManager = System
                .getSecurityManager();
        // With no security manager installed the check is skipped, so every caller is allowed.
        if (securityManager != null)
        {
            securityManager.checkPermission(new SecurityPermission(
                    SET_POLICY));
        }
        Log.logger.exiting(CLASS_NAME,
                "checkSetPolicyPermission()");
    }
}
