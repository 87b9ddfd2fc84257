package com.ibm.lwi.security.jacc;

import com.ibm.lwi.security.interfaces.IAuthorizationFragment;
import com.ibm.lwi.security.interfaces.IWebAppConfiguration;
import com.ibm.lwi.security.jacc.impl.PolicyContextHandlerImpl;
import com.ibm.lwi.security.jacc.impl.PolicyImpl;

import java.security.Policy;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.security.jacc.PolicyContext;
import javax.security.jacc.PolicyContextException;
import javax.security.jacc.PolicyContextHandler;

/**
 * JaccAuthorizationFragment uses JACC for authorization of access to a web application.
 */

public class JaccAuthorizationFragment implements IAuthorizationFragment {
    
    public static final String _sccs_id = "@(#)25        1.3.1.2  src/lwi/security/com.ibm.lwi.security.authorization.jacc/src/com/ibm/lwi/security/jacc/JaccAuthorizationFragment.java, lwi_security, 53lwi811, 1123A_53lwi811 6/3/11 08:07:37";
    
    // Holds all WebPermissionManagers, one per context ID
    private Map<String, WebPermissionManager> managers = new HashMap<String, WebPermissionManager>();
    
    private String CLASS_NAME = JaccAuthorizationFragment.class.getName();

    //NLS Messages
    private static final String CREATE_PERMISSION_MANAGER = "ALR0352I_JaccAuthorizationFragment_create_permission_manager";
    private static final String CREATE_PERMISSION_MANAGER_EXCEPTION = "ALR0353E_JaccAuthorizationFragment_create_permission_manager_exception";
    
    private static final String NO_POLICY_PROVIDER_DEFINED = "ALR0354I_JaccAuthorizationFragment_no_policy_provider_defined";
    private static final String DEFINE_JACC_PROVIDER = "ALR0355I_JaccAuthorizationFragment_define_jacc_provider";
    private static final String ADD_DELEGATING_POLICY_PROVIDER = "ALR0356I_JaccAuthorizationFragment_add_delegating_policy_provider";
    private static final String USING_EXISTING_FACTORY = "ALR0357I_JaccAuthorizationFragment_using_existing_factory";
    private static final String STARTING_CONTEXT_HANDLER_REGISTRATION = "ALR0358I_JaccAuthorizationFragment_starting_context_handler_registration";
    private static final String CONTEXT_HANDLER_REGISTRATION_EXCEPTION = "ALR0359W_JaccAuthorizationFragment_context_handler_registration_exception";
    
    
    /**
     * Constructor, initializes JACC
     * 
     */
    public JaccAuthorizationFragment() {
        Log.logger.entering(CLASS_NAME, "JaccAuthorizationFragment");
        
        //Initialize JACC Provider objects
        initJaccPolicyProvider();
        
        Log.logger.exiting(CLASS_NAME, "JaccAuthorizationFragment");
    }

    
    /**
     * Checks a Web user data permission
     * 
     * @param config the configuration for which the permission is requested
     * @param username the name of the user who needs access permission
     * @param arrRoles the roles applicable to the user
     * @return <code>true</code> if the user is granted access to the elements specified in the configuration;
     *          <code>false</code> if the permission is denied.
     */
    public boolean authorize(IWebAppConfiguration config, String username, String[] arrRoles) {
        if (Log.logger.isLoggable(Level.FINER))
            Log.logger.entering(CLASS_NAME, "authorize(config: " + config + " username:" + username + " roles: " + arrRoles + ")");
        
        if (config == null) {
            if (Log.logger.isLoggable(Level.FINER))
                Log.logger.exiting(CLASS_NAME, "authorize(). Returns false");
            return false;
        }
        
        // Both flags start false, so a missing manager or a failed user data check makes the
        // result false.
        boolean hasUserDataPermission = false;
        boolean hasResourcePermission = false;
        // Returns null when no manager can be built for the context ID; the request is then
        // denied.
        WebPermissionManager manager = getPermissionManager(config);
        if (manager != null) {
            synchronized (manager) {
                // Always true here; the manager is locked so both checks run on it without
                // interleaving with another thread.
                if (manager != null) {
                    // check user data permission
                    hasUserDataPermission = manager.checkWebUserDataPermission(config.getRequest(), username, arrRoles);
                    if (Log.logger.isLoggable(Level.FINER))
                        Log.logger.logp(Level.INFO, CLASS_NAME, "authorize", "hasUserDataPermission: " + hasUserDataPermission);

                    // check resource permission
                    hasResourcePermission = false;
                    // The resource check runs only after the user data check passes, so a
                    // transport failure denies access without a role lookup.
                    if (hasUserDataPermission) {
                        hasResourcePermission = manager.checkWebResourcePermission(config.getRequest(), username, arrRoles);
                        if (Log.logger.isLoggable(Level.FINER))
                            Log.logger.logp(Level.INFO, CLASS_NAME, "authorize", "hasResourcePermission: " + hasResourcePermission);
                    }    
                }
            }
        }    
        
        if (Log.logger.isLoggable(Level.FINER))
            Log.logger.exiting(CLASS_NAME, "authorize(). Returns " + (hasUserDataPermission && hasResourcePermission ? "true" : "false"));
        // Access needs both permissions; either one false denies.
        return (hasUserDataPermission && hasResourcePermission);
    }

    /**
    * Checks whether a user is a member of a specific role.
    * 
    * @param config the configuration for which the role is requested
    * @param username the name of the user whose roles should be examined
    * @param arrRoles the roles applicable to the user
    * @param servletName the servlet which the role reference is mapped to
    * @param roleRef the role reference
    * @return <code>true</code> if the user is a member of the role; <code>false</code> if not
    */
    public boolean hasRole(IWebAppConfiguration config, String username, String[] arrRoles, String servletName, String roleRef) {
        if (Log.logger.isLoggable(Level.FINER))            
            Log.logger.entering(CLASS_NAME, "hasRole(config: " + config + " username:" + username + 
                           " roles: " + arrRoles + " servletName: " + servletName + " role:" + roleRef + ")");
        
        // With no configuration, role membership is granted, unlike authorize, which denies.
        if (config == null) {
            if (Log.logger.isLoggable(Level.FINER)) {            
                Log.logger.exiting(CLASS_NAME, "hasRole(). Returns true.");
            }
            return true;
        }
        
        boolean hasRole = false;
        WebPermissionManager manager = getPermissionManager(config);
        if (manager != null) {
            synchronized (manager) {
                if (manager != null) {
                    hasRole = manager.checkWebRoleRefPermission(config.getRequest(), servletName, username, arrRoles, roleRef);           
                }
            }
        }

        if (Log.logger.isLoggable(Level.FINER))            
            Log.logger.exiting(CLASS_NAME, "hasRole(). Returns " + hasRole);
        return hasRole;
    }

    /**
    * Returns a <code>WebPermissionManager</code> for a context id.
    * Creates a new <code>WebPermissionManager</code> if none exists for that context id.
    *
    * @param config the web app configuration for which the permission manager is requested
    * @return the permission manager for the context ID.
    *         <code>null</code> if unable to create the manager.
    */
    private WebPermissionManager getPermissionManager(IWebAppConfiguration config) {
        if (Log.logger.isLoggable(Level.FINER)) 
            Log.logger.entering(CLASS_NAME, "getPermissionManager()", config);

        // One manager is cached per context ID, so configurations with the same ID share it.
        String contextID = config.getContextID();
        WebPermissionManager manager = null; 

        // enter logic block to support context IDs
        synchronized (managers) {  
            // Lookup and creation happen under one lock, so two threads asking for a new context
            // ID build only one manager.
            manager = managers.get(contextID);
            if (manager == null) {
                if (Log.logger.isLoggable(Level.FINER)) 
                    Log.logger.logp(Level.INFO, CLASS_NAME, "getPermissionManager", Msg.formatter.getString(CREATE_PERMISSION_MANAGER,
                                                   "WebPermissionManager", contextID));
                try {    
                    // If construction throws, nothing is cached and null is returned, so the next
                    // call tries again.
                    manager = new WebPermissionManager(config);
                    managers.put(contextID, manager);   // add it to the pool
                } catch (WebPermissionManagerException e) {
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "getPermissionManager()", 
                                        Msg.formatter.getString(CREATE_PERMISSION_MANAGER_EXCEPTION,
                                              contextID, e.getMessage()));
                }
            }
        }
        if (Log.logger.isLoggable(Level.FINER)) 
            Log.logger.exiting(CLASS_NAME, "getPermissionManager()", manager);
        return manager;
    }

    
    /**
     * Initializes the PolicyConfigurationFactory provider
     * Sets the Policy provider
     * Registers the context handler
     * 
     * @throws SecurityException
     */
    private void initJaccPolicyProvider() throws SecurityException
    {
        if (Log.logger.isLoggable(Level.FINER)) 
            Log.logger.entering(CLASS_NAME, "initJaccPolicyProvider()");
        
        String methodName = "initJaccPolicyProvider()";
        
        // check whether user has specified Policy provider
        String existingPolicy = System.getProperty("javax.security.jacc.policy.provider");
        // A policy class named in this system property is loaded and installed first; any load or
        // cast failure becomes a SecurityException and stops construction.
        if (existingPolicy != null) {
            // the provider must be set as the policy
            try {
                // The class needs a public no-argument constructor and must extend Policy, or the
                // ClassCastException branch runs.
                Policy.setPolicy((Policy)Class.forName(existingPolicy).newInstance());
            } catch (ClassNotFoundException cnfe) {
                SecurityException exp = new SecurityException(cnfe.getMessage());
                if (Log.logger.isLoggable(Level.FINER))
                    Log.logger.throwing(CLASS_NAME, methodName, exp);
                throw exp;
            } catch (IllegalAccessException iae) {
                SecurityException exp = new SecurityException(iae.getMessage());
                if (Log.logger.isLoggable(Level.FINER))
                    Log.logger.throwing(CLASS_NAME, methodName, exp);
                throw exp;
            } catch (InstantiationException ie) {
                SecurityException exp = new SecurityException(ie.getMessage());
                if (Log.logger.isLoggable(Level.FINER))
                    Log.logger.throwing(CLASS_NAME, methodName, exp);
                throw exp;
            } catch (ClassCastException cce) {
                SecurityException exp = new SecurityException(cce.getMessage());
                if (Log.logger.isLoggable(Level.FINER))
                    Log.logger.throwing(CLASS_NAME, methodName, exp);
                throw exp;
            }
        } else {
            if (Log.logger.isLoggable(Level.FINER)) {
                Log.logger.logp(Level.INFO, CLASS_NAME, methodName, Msg.formatter.getString(NO_POLICY_PROVIDER_DEFINED,
                                "javax.security.jacc.policy.provider"));
            }
        }
            
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.logp(Level.INFO, CLASS_NAME, methodName, Msg.formatter.getString(DEFINE_JACC_PROVIDER));
        }
        
        // set the factory
        String existingFactoryProvider = System.getProperty("javax.security.jacc.PolicyConfigurationFactory.provider");
        // Only when no factory provider is set does this class install its own factory and
        // PolicyImpl as the policy; PolicyImpl then replaces any policy set above.
        if (existingFactoryProvider == null) {
            System.setProperty("javax.security.jacc.PolicyConfigurationFactory.provider",
                               "com.ibm.lwi.security.jacc.impl.PolicyConfigurationFactoryImpl");
            // add delegating provider
            if (Log.logger.isLoggable(Level.FINER)) {
                Log.logger.logp(Level.INFO, CLASS_NAME, methodName, Msg.formatter.getString(ADD_DELEGATING_POLICY_PROVIDER,
                                "PolicyImpl"));
            }
            Policy.setPolicy(PolicyImpl.getInstance());
        } else {
            if (Log.logger.isLoggable(Level.FINER)) {
                Log.logger.logp(Level.INFO, CLASS_NAME, methodName, Msg.formatter.getString(USING_EXISTING_FACTORY,
                                existingFactoryProvider, "PolicyConfigurationFactory"));
            }
        }
        
        // register context handler
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.logp(Level.INFO, CLASS_NAME, methodName, Msg.formatter.getString(STARTING_CONTEXT_HANDLER_REGISTRATION));
        }
        PolicyContextHandler handler = new PolicyContextHandlerImpl();
        try { 
            String[] keys = handler.getKeys();
            // Null keys register nothing.
            int nLim = keys != null ? keys.length : 0;
            for (int nInd = 0; nInd < nLim; nInd ++)
                PolicyContext.registerHandler(keys[nInd], handler, true);
        }
        catch (PolicyContextException e)
        {    if (Log.logger.isLoggable(Level.FINER)) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, methodName, Msg.formatter.getString(CONTEXT_HANDLER_REGISTRATION_EXCEPTION));
             }
             // A failed registration aborts construction, even though the log message is a
             // warning.
             SecurityException exp = new SecurityException(e.getMessage());
             if (Log.logger.isLoggable(Level.FINER))
                 Log.logger.throwing(CLASS_NAME, methodName, exp);
             throw exp;
        }
        
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.exiting(CLASS_NAME, "initJaccPolicyProvider()");
        }
    }
}
