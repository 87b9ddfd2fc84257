package com.ibm.lwi.security.jacc.impl;

import com.ibm.lwi.security.jacc.Msg;

import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Policy;
import java.security.Principal;
import java.security.ProtectionDomain;
import java.util.logging.Level;

import javax.security.jacc.PolicyConfiguration;
import javax.security.jacc.PolicyConfigurationFactory;
import javax.security.jacc.PolicyContext;
import javax.security.jacc.PolicyContextException;
import javax.security.jacc.WebResourcePermission;
import javax.security.jacc.WebRoleRefPermission;
import javax.security.jacc.WebUserDataPermission;

/**
 * This class is the plug-in implementation of a java.security.Policy class
 * as it is required by the JACC specification. It delegates some calls
 * to the default JVM implementation and extends it by some additional functionality
 * like it is provided by the web container.
 *
 * @see java.security.Policy
 */
public class PolicyImpl extends Policy {

    /**
     * Id string to identify this component in the binary
     */
    public static final String _sccs_id = "@(#)42        1.6  src/lwi/security/com.ibm.lwi.security.authorization.jacc/src/com/ibm/lwi/security/jacc/impl/PolicyImpl.java, lwi_security, 53lwi811, 1123A_53lwi811 6/3/11 08:07:49";
    /**
     * Singleton instance for PolicyImpl
     */
    private static PolicyImpl instance = null;
    /**
     * Reference to the JRE (Java Runtime Environment)
     * Policy to which calls are delegated.
     */
    private static Policy jrePolicy = null;
    /**
     * A singleton instance of PolicyConfigurationFactory.
     */
    private static PolicyConfigurationFactory policyConfigurationFactory;
    /**
     * Full class name
     */
    private static String CLASS_NAME = PolicyImpl.class.getName();

    /**
     * Many exception message ids
     */
    private static String INITIALIZE_POLICYCONFIGURATIONFACTORY_EXP = "ALR0378E_PolicyImpl_initialize_policyConfigurationFactory_exp";
    private static String POLICYCONFIGURATIONFACTORY_CLASS_IMPL_NOT_FOUND = "ALR0379E_PolicyImpl_class_not_found";
    private static String POLICYCONFIGURATION_INSERVICE_CHECK_EXP = "ALR0380E_PolicyImpl_Check_PolicyConfiguration_inService_exp";
    private static String POLICYCONFIGURATION_NOT_INSERVICE_STATE = "ALR0381I_PolicyImpl_PolicyConfiguration_not_inService_state";
    private static String MANAGE_SPECIFIC_OBJECT = "ALR0382E_PolicyImpl_manage_specific_object";
    private static String CHECK_POLICYCONFIGURATION_INSTANCE_EXP = "ALR0383E_PolicyImpl_check_PolicyConfiguration_instance_exp";


    /**
     * Creates the policy and captures the currently installed JRE policy.
     */
    public PolicyImpl() {
        super();

        // The policy installed before this one is captured so non-JACC checks can be delegated to
        // it; if this object is itself already installed, the delegate would be this object.
        jrePolicy = Policy.getPolicy();
    }

    /**
     * Static method: Returns the singleton instance of this class.
     *
     * @return PolicyImpl the singleton instance of this class.
     */
    public static PolicyImpl getInstance() {
        // The instance is created lazily with no synchronization, so concurrent first calls may
        // each construct a PolicyImpl, and every construction reassigns jrePolicy.
        if (instance == null)
            instance = new PolicyImpl();

        return instance;
    }

    /**
     * Implementation of method "implies" of the java.security.Policy class.
     * This method verifies whether the permissions given by the parameter are
     * implied by any one of the permissions added to the application (in the
     * deployment descriptor) during deployment of the application.
     * If no policy context is set, or the permission to be verified is not a
     * WebResourcePermission, WebRoleRefPermission or WebUserDataPermission,
     * the defined JRE policy is used. Otherwise the Policy delegates to the
     * PolicyConfiguration set at deployment.
     * See the Javadoc of java.security.Policy for additional information.
     *
     * @see java.security.Policy#implies(ProtectionDomain, Permission)
     */
    public boolean implies(ProtectionDomain domain, Permission permission) {
        final String METHOD_NAME = "implies()";
        String contextID = null;
        boolean implied = false;

        //If no application context is established or the permission being tested is NOT
        // one of the supported permissions upon which to test, delegate to JRE Policy
        boolean useJrePolicy = ((PolicyContext.getContextID() == null) ||
                (!((permission instanceof WebUserDataPermission) ||
                        (permission instanceof WebResourcePermission) ||
                        (permission instanceof WebRoleRefPermission))));
        // The JRE policy decides whenever no context ID is set for this thread or the permission
        // is not one of the three web permission types.
        if (useJrePolicy) {
            return jrePolicy.implies(domain, permission);
        }

        //try to get the factory if one is not already set
        if (policyConfigurationFactory == null) {
            try {
                // The factory is looked up only on the first web permission check and is then
                // cached in a static field for all instances.
                initFactory();
            } catch (PolicyException x) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                        Msg.formatter.getString(INITIALIZE_POLICYCONFIGURATIONFACTORY_EXP));
                // If the factory cannot be obtained, access is denied rather than falling back to
                // the JRE policy.
                return false;

            }
        }

        try {
            // The context ID is read again here; it is the same thread-local value tested above.
            contextID = PolicyContext.getContextID();

            // When the context is not in service, implied stays false, so the check is denied.
            boolean inService = policyConfigurationFactory.inService(contextID);
            // fail if not in service
            if (inService) {
                // try to get PolicyConfiguration
                PolicyConfiguration conf = null;
                try {
                    conf = policyConfigurationFactory.getPolicyConfiguration(contextID, false);
                    // Only PolicyConfigurationImpl exposes the excluded, unchecked and role
                    // collections used below; any other type raises an unchecked exception that is
                    // not caught in this method.
                    if (!(conf instanceof PolicyConfigurationImpl)) {
                        throw new RuntimeException(Msg.formatter.getString(MANAGE_SPECIFIC_OBJECT));
                    }
                } catch (PolicyContextException pce) {
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                            Msg.formatter.getString(CHECK_POLICYCONFIGURATION_INSTANCE_EXP));
                    return false;
                }

                // This cast cannot fail because the type check above returns or throws for every
                // other kind of object.
                PolicyConfigurationImpl policyConfiguration = (PolicyConfigurationImpl) conf;

                // This assumes domain is non-null on the web path; the principals serve as role
                // keys for getRolePermissions.
                Principal[] roles = domain.getPrincipals();
                // Excluded permissions win over everything else, so an excluded match denies
                // access even if the permission is also unchecked or granted to a role.
                if (policyConfiguration.getExcludedPermissions().implies(permission)) {
                    implied = false;
                } else {
                    // Unchecked permissions are granted to every caller, with or without
                    // principals.
                    if (policyConfiguration.getUncheckedPermissions().implies(permission)) {
                        implied = true;
                    } else {
                        // A domain with no principals gets only unchecked permissions; for
                        // example, an empty array skips the role loop and leaves implied false.
                        if ((roles != null) && (roles.length > 0)) {
                            // check rolePermissions
                            int nLim = roles.length;
                            for (int nInd = 0; nInd < nLim; nInd++) {
                                // This assumes getRolePermissions returns a non-null collection
                                // for any principal, including ones that have no role entry.
                                PermissionCollection permissions = policyConfiguration.getRolePermissions(roles[nInd]);

                                if (permissions.implies(permission)) {
                                    implied = true;
                                    // The first role that implies the permission is enough to
                                    // grant it, so the remaining roles are not checked.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (PolicyContextException x) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,
                    Msg.formatter.getString(POLICYCONFIGURATION_INSERVICE_CHECK_EXP));
            // A failure to read the context or the service state denies access.
            return false;
        }
        return implied;
    }

    /**
     * Returns all permissions associated with the specified ProtectionDomain,
     * returned according to the policy configured in the Java VM. The
     * PolicyImpl instance, for example, does not populate the returned
     * object with dynamically-configured permissions.
     *
     * @see java.security.Policy#getPermissions(ProtectionDomain)
     */
    public PermissionCollection getPermissions(ProtectionDomain domain) {
        // Permissions added at deployment are never included here; only the JRE policy answers
        // this call.
        return jrePolicy.getPermissions(domain);
    }

    /**
     * Returns all permissions associated with the specified CodeSource,
     * returned according to the policy configured in the Java VM. The
     * PolicyImpl instance, for example, does not populate the returned
     * object with dynamically-configured permissions.
     *
     * @see java.security.Policy#getPermissions(CodeSource)
     */
    public PermissionCollection getPermissions(CodeSource codeSource) {
        return jrePolicy.getPermissions(codeSource);
    }

    /**
     * Delegates to the refresh() method of the jrePolicy object.
     */
    public void refresh() {
        // Only the JRE policy is reloaded; the cached factory and any PolicyConfiguration state
        // are left untouched.
        jrePolicy.refresh();
    }

    /**
     * Initialization of the factory.
     */
    private void initFactory() throws PolicyException {

        try {
            // obtain the provider's PolicyConfigurationFactory
            policyConfigurationFactory = PolicyConfigurationFactory.getPolicyConfigurationFactory();
        } catch (ClassNotFoundException x) {
            PolicyException exp =
                    new PolicyException(Msg.formatter
                            .getString(POLICYCONFIGURATIONFACTORY_CLASS_IMPL_NOT_FOUND, x.getMessage()));
            Log.logger.throwing(CLASS_NAME, "initFactory()", exp);
            throw exp;
        } catch (PolicyContextException e) {
            PolicyException exp = new PolicyException(e.getMessage());
            Log.logger.throwing(CLASS_NAME, "initFactory()", exp);
            throw exp;
        }
    }
}
