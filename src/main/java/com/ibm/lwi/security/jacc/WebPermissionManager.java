package com.ibm.lwi.security.jacc;

import com.ibm.lwi.security.impl.PrincipalImpl;
import com.ibm.lwi.security.interfaces.IWebAppConfiguration;
import com.ibm.lwi.security.jacc.impl.PolicyContextHandlerData;
import com.ibm.lwi.security.jacc.impl.PolicyContextHandlerManager;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Policy;
import java.security.Principal;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.security.jacc.PolicyConfiguration;
import javax.security.jacc.PolicyConfigurationFactory;
import javax.security.jacc.PolicyContext;
import javax.security.jacc.PolicyContextException;
import javax.security.jacc.WebResourcePermission;
import javax.security.jacc.WebRoleRefPermission;
import javax.security.jacc.WebUserDataPermission;
import javax.servlet.http.HttpServletRequest;

/**
 * Builds and commits the JACC policy configuration for one web application context, then answers
 * web permission checks against the installed Policy. A new instance removes any configuration
 * already held under the same context ID, and delete() must be called before the instance is
 * dropped.
 */
public class WebPermissionManager 
{
    /**
     * <p>SCCS information.</p>
     */
    public static final String _sccs_id = "@(#)33        1.2.1.2  src/lwi/security/com.ibm.lwi.security.authorization.jacc/src/com/ibm/lwi/security/jacc/WebPermissionManager.java, lwi_security, 53lwi811, 1123A_53lwi811 6/3/11 08:07:43";

    private String                    CLASS_NAME                         = WebPermissionManager.class.getName();

    private String                    INITIALIZE_POLICYCONF_POLICY       = "ALR0370I_WebPermissionManager_initialize_policyConfiguration_policy"; 

    private String                    BUILD_SEC_CONSTRAINT_PERMISSIONS   = "ALR0371I_WebPermissionManager_build_security_constraint_permissions"; 

    private String                    ADD_WEBROLEREFPERMISSION           = "ALR0372I_WebPermissionManager_add_WebRoleRefPermission";

    private String                    BUILD_PROTECTION_DOMAIN            = "ALR0373I_WebPermissionManager_build_protection_domain";

    private String                    ADD_PERMISSIONS_EXP                = "ALR0390E_WebPermissionManager_add_permissions_to_policy_exp";

    private static final String       STR_FILE_PEFIX                     = "file://";

    private PolicyConfiguration       policyConfiguration;

    private String                    contextId;

    /**
     * This field is static, so all instances share it. Every instance's initPolicy overwrites it
     * with Policy.getPolicy(), so the latest construction decides which Policy every manager
     * consults.
     */
    private static Policy             policy;

    private IWebAppConfiguration      config;

    /**
     * Cache of protection domains keyed by "principal:role1,role2,". It is a Hashtable so
     * concurrent checks can read and insert without extra locking. Entries are never evicted, so
     * the map grows with each distinct principal and role combination until delete().
     */
    private Hashtable<String, ProtectionDomain> domains;

    /**
     * This constructor gets the reference to a WebAppConfiguration object and stores the contextId. 
     * It initializes the policy, initializes the policyConfiguration, translate the security constraints and
     * the security roles references (initialize and build the permission collections), and then if everything is
     * correct, applies the permissions to the policy.
     * 
     * @param webConfig [i] the web configuration object from this web application
     * @throws WebPermissionManagerException if something is wrong (if the config is null, 
     *         problem when try to get the instance of PolicyConfigurationFactory, 
     *         problem when try to get the instance of the policyConfiguration,
     *         problems when translating the security constraints, problems when translating the security role references 
     *         or when try to update the policy).
     */
    public WebPermissionManager(IWebAppConfiguration webConfig) 
    throws WebPermissionManagerException 
    {
        final String METHOD = "WebPermissionManager(" + webConfig + ")";
        boolean loggable = Log.logger.isLoggable(Level.FINER);

        if (loggable) Log.logger.entering(CLASS_NAME, METHOD);

        config = webConfig;

        if (config == null) 
        {
            WebPermissionManagerException exp = new WebPermissionManagerException("WebPermissionManager:Constructor: The given config can not be null");
            if (loggable) Log.logger.throwing(CLASS_NAME, "WebPermissionManager", exp);
            throw exp;
        }

        // The context ID is read once and used both to name the policy configuration and to build
        // the code source URL. A later change in config is not seen.
        contextId = config.getContextID();
        domains = new Hashtable<String, ProtectionDomain>();

        if (loggable) {
            Log.logger.logp(Level.INFO, CLASS_NAME, "WebPermissionManager()", Msg.formatter.getString(INITIALIZE_POLICYCONF_POLICY, "policyConfiguration", "policy") );
        }
        // initPolicy must run before the translations, because they write into policyConfiguration
        // and read no other state.
        initPolicy();
        if (policyConfiguration == null) 
        {
            WebPermissionManagerException exp = new WebPermissionManagerException("PolicyConfiguration is null");
            if (loggable) Log.logger.throwing(CLASS_NAME, "WebPermissionManager()", exp);
            throw exp;
        }

        // Constraints go in before role references. Both only add to the open configuration, and
        // nothing becomes effective until commit.
        translateSecurityConstraints();
        translateSecurityRoleReferences();

        try 
        {
            // Commit must come before refresh so the refreshed Policy sees the committed
            // permissions. If the translation steps above throw, the configuration stays open and
            // uncommitted.
            policyConfiguration.commit();
            policy.refresh();
        }
        catch (PolicyContextException pce) 
        {
            WebPermissionManagerException exp = new WebPermissionManagerException("Can't commit configuration", pce);
            if (loggable) Log.logger.throwing(CLASS_NAME, "WebPermissionManager()", exp);

            throw exp;
        }

        if (loggable) Log.logger.exiting(CLASS_NAME, "WebPermissionManager()");
    }

    /**
     * This method gets the instance of the PolicyConfigurationFactory and the instance of the policyConfiguration.
     * @throws WebPermissionManagerException if something is wrong (can't get the instance of the factory of the policyConfiguration)
     */
    private void initPolicy() 
    throws WebPermissionManagerException 
    {
        final String METHOD = "initPolicy()";
        boolean loggable = Log.logger.isLoggable(Level.FINER);
        if (loggable) Log.logger.entering(CLASS_NAME, METHOD);

        PolicyConfigurationFactory policyConfigurationFactory = null;
        try 
        {
            policyConfigurationFactory = PolicyConfigurationFactory.getPolicyConfigurationFactory();
        }
        catch (Exception e) 
        {
            WebPermissionManagerException exp = new WebPermissionManagerException(
                    "Error when trying to get the PolicyConfigurationFactory object : " + e.getMessage());
            if (loggable) Log.logger.throwing(CLASS_NAME, METHOD, exp);

            throw exp;
        }

        try 
        {
            // request the configuration with remove set to true
            policyConfiguration = policyConfigurationFactory.getPolicyConfiguration(
                    contextId, true);
        }
        catch (PolicyContextException pce) 
        {
            WebPermissionManagerException exp = new WebPermissionManagerException(
                    "Error when trying to get the PolicyConfiguration object with contextId " + contextId + " : " + pce.getMessage());
            if (loggable) Log.logger.throwing(CLASS_NAME, METHOD, exp);

            throw exp;
        }

        // get the installed policy
        policy = Policy.getPolicy();

        if (loggable) Log.logger.exiting(CLASS_NAME, METHOD);
    }

    /**
     * This method gets the permissions Collections of the configuration and add them to the permissionCollection of the policy (role, excluded and not checked).
     * @throws WebPermissionManagerException if something is wrong (can't add the unchecked permissions to the policy,
     *                                       can't add the role permissions to the policy or can't add the excluded permissions to the policy)
     */
    private void translateSecurityConstraints() 
    throws WebPermissionManagerException 
    {
        final String METHOD = "translateSecurityConstraints()";

        boolean loggable = Log.logger.isLoggable(Level.FINER);
        if (loggable) {
            Log.logger.entering(CLASS_NAME, METHOD);
            Log.logger.logp(Level.INFO, CLASS_NAME, METHOD, Msg.formatter.getString(BUILD_SEC_CONSTRAINT_PERMISSIONS));
        }

        SecurityConstraintsManager securityConstraintMgr = 
            new SecurityConstraintsManager(config);

        PermissionCollection excludedPermissions = 
            securityConstraintMgr.getExcludedPermissions();
        PermissionCollection uncheckedPermissions =
            securityConstraintMgr.getUncheckedPermissions();
        try 
        {
            // The excluded and unchecked collections are added unconditionally, whether or not
            // either one is empty.
            policyConfiguration.addToExcludedPolicy(excludedPermissions);
            policyConfiguration.addToUncheckedPolicy(uncheckedPermissions);

            //add permissions to the role
            Map<?, ?> mapRolePermissions = 
                securityConstraintMgr.getRolePermissions();

            // The roles are added in the map's own iteration order. Keys are cast to String and
            // values to PermissionCollection, so a map of any other types throws
            // ClassCastException here, not PolicyContextException.
            if (mapRolePermissions.size() > 0) 
            {
                Iterator<?> rolesIt = mapRolePermissions.keySet().iterator();
                String roleName;
                PermissionCollection rolePermissions;
                while (rolesIt.hasNext()) 
                {
                    roleName = (String) rolesIt.next();
                    rolePermissions = (PermissionCollection) mapRolePermissions.get(
                            roleName);
                    policyConfiguration.addToRole(roleName, rolePermissions);
                }
            }
        }
        catch (PolicyContextException pce) 
        {
            WebPermissionManagerException exp = new WebPermissionManagerException(Msg.formatter.getString(ADD_PERMISSIONS_EXP), pce);
            if (loggable) Log.logger.throwing(CLASS_NAME, METHOD, exp);

            throw exp;
        }
        if (loggable) Log.logger.exiting(CLASS_NAME, METHOD);
    }

    /**
     * This method gets the roles references and creates a WebRoleRefPermission and adds it to the PermissionCollections of the policy, security roles are added with a servlet name that is an empty string.
     * @throws WebPermissionManagerException if something is wrong (can't add the WebRoleRefPermissions to the policy).
     */
    private void translateSecurityRoleReferences() 
    throws WebPermissionManagerException 
    {
        final String METHOD = "translateSecurityRoleReferences()";
        boolean loggable = Log.logger.isLoggable(Level.FINER);
        if (loggable) Log.logger.entering(CLASS_NAME, METHOD);

        // now translate the permissions for the role references.  We do this
        // by creating (and keeping in a collection) each role reference name
        // then, for each servlet, we create a WebRoleRefPermission for each
        // security role that is not in the role reference names list.

        // then we loop through the security roles in their entirety and create
        // a WebRoleRefPermission for each (with servlet-name of empty string)
        ArrayList<List<String>> rolesSecurityRoleRef = new ArrayList<List<String>>();

        // The servlet count comes from getServletsSize, not from servletNames.length. If the count
        // is larger than the array, this loop throws ArrayIndexOutOfBoundsException.
        int numServlets = config.getServletsSize();
        int roleRefLimit = 0;

        String[] servletNames = config.getServletNames();
        Permission webRoleRefPermission;
        String servletName;
        String roleRefName, roleRefLink;
        for (int ind = 0; ind < numServlets; ind++) 
        {
            servletName = servletNames[ind];

            // get the role references
            roleRefLimit = config.getRoleReferenceSize(ind);

            for (int roleRefInd = 0; roleRefInd < roleRefLimit; roleRefInd++) 
            {
                roleRefName = config.getRoleReferenceName(ind, roleRefInd);
                roleRefLink = config.getRoleReferenceLink(ind, roleRefInd);

                // The permission names the reference name, but it is granted to the linked role.
                // For example, reference "mgr" linked to role "manager" grants
                // WebRoleRefPermission(servlet, "mgr") to "manager".
                webRoleRefPermission = new WebRoleRefPermission(servletName, roleRefName);

                if (loggable) {
                    Log.logger.logp(Level.INFO, CLASS_NAME, METHOD, Msg.formatter.getString(
                            ADD_WEBROLEREFPERMISSION, servletName, roleRefName) );
                }

                // The list holds (servlet, name) pairs, so the next pass skips a name only for
                // the servlet that declared it.
                rolesSecurityRoleRef.add(Arrays.asList(servletName, roleRefName));

                try 
                {
                    policyConfiguration.addToRole(roleRefLink, webRoleRefPermission);
                }
                catch (PolicyContextException pce) 
                {
                    WebPermissionManagerException exp = new WebPermissionManagerException(
                            "Can not add permission '" + webRoleRefPermission + "' to policy", pce);
                    if (loggable) Log.logger.throwing(CLASS_NAME, METHOD, exp);

                    throw exp;
                }
            }
        }

        // now for each servlet name create a role reference for each security
        // role that is not referenced

        int numSecurityRoles = config.getSecurityRolesSize();
        String[] securityRoles = config.getSecurityRoles();
        String securityRoleName;

        if (numSecurityRoles > 0) 
        {
            for (int ind = 0; ind < numServlets; ind++) 
            {
                servletName = servletNames[ind];

                for (int roleInd = 0; roleInd < numSecurityRoles; roleInd++) 
                {
                    securityRoleName = securityRoles[roleInd];

                    // contains is a linear scan, so this pass costs servlets × roles × references
                    // comparisons.
                    if (!rolesSecurityRoleRef.contains(Arrays.asList(servletName, securityRoleName))) 
                    {
                        webRoleRefPermission = new WebRoleRefPermission(servletName, securityRoleName);

                        if (loggable) {
                            Log.logger.logp(Level.INFO, CLASS_NAME, METHOD, Msg.formatter.getString(
                                    ADD_WEBROLEREFPERMISSION, servletName, securityRoleName) );
                        }

                        try 
                        {
                            policyConfiguration.addToRole(securityRoleName, webRoleRefPermission);
                        }
                        catch (PolicyContextException pce) 
                        {
                            WebPermissionManagerException exp = new WebPermissionManagerException(
                                    "Can not add permission '" + webRoleRefPermission + "' to policy", pce);
                            if (loggable) Log.logger.throwing(CLASS_NAME, METHOD, exp);

                            throw exp;
                        }
                    }
                }
            }
        }

        // now translate roles defined at the context level

        if (numSecurityRoles > 0) 
        {
            for (int roleInd = 0; roleInd < numSecurityRoles; roleInd++) 
            {
                securityRoleName = securityRoles[roleInd];

                // The empty servlet name covers role checks made outside any named servlet.
                // checkWebRoleRefPermission maps a null servlet name to "" so that it matches
                // these permissions.
                webRoleRefPermission = new WebRoleRefPermission("", securityRoleName);

                if (loggable) {
                    Log.logger.logp(Level.INFO, CLASS_NAME, METHOD, Msg.formatter.getString(
                            ADD_WEBROLEREFPERMISSION, "", securityRoleName) );
                }

                try 
                {
                    policyConfiguration.addToRole(securityRoleName, webRoleRefPermission);
                }
                catch (PolicyContextException pce) 
                {
                    WebPermissionManagerException exp = new WebPermissionManagerException(
                            "Can not add permission '" + webRoleRefPermission + "' to policy", pce);
                    if (loggable) Log.logger.throwing(CLASS_NAME, METHOD, exp);

                    throw exp;
                }
            }
        }

        if (loggable) Log.logger.exiting(CLASS_NAME, METHOD);
    }

    /**
     * This method pass the protectionDomain and the permission to the policy to check that permission for this principal and the association.
     * We update the context information on PolicyContext in this method because it can be called with different requests
     * @param request - the http servlet request
     * @param protectionDomain - the protection domain object
     * @param permission - the permission object
     * @return true if the policy permit the permission for the protection domain
     */
    public boolean implies(HttpServletRequest request, ProtectionDomain protectionDomain, Permission permission) 
    {
        final String METHOD = "implies";

        boolean loggable = Log.logger.isLoggable(Level.FINER);
        if (loggable) Log.logger.entering(CLASS_NAME, METHOD);

        // Access is denied unless a policy call actually runs and grants it: missing thread data
        // and exceptions both give false.
        boolean granted = false;

        // get the policy context data associated with this thread
        PolicyContextHandlerData policyContextData = PolicyContextHandlerManager.getInstance().getCurrentData();
        if (policyContextData != null) 
        {
            // Locks the per-thread data object so that setting the request and the PolicyContext
            // values, and the implies call that reads them, happen as one step. The inner null
            // check can never fail, because the outer check has already passed.
            synchronized(policyContextData) {
                if (policyContextData != null) 
                {
                    policyContextData.setRequest(request);

                    // set this manager's contextId and the handler data on the PolicyContext
                    PolicyContext.setContextID(this.contextId);
                    PolicyContext.setHandlerData(policyContextData);

                    try 
                    {
                        granted = policy.implies(protectionDomain, permission);
                    }
                    catch (Exception e) 
                    {
                        granted = false;
                        if (loggable) Log.logger.logp(Level.FINE, CLASS_NAME, METHOD, "Exception:", e);
                    }
                }
                else {
                    if (loggable) Log.logger.logp(Level.FINER, CLASS_NAME, METHOD, "policyContextData == null");
                }
            }
        } else {
            if (loggable) Log.logger.logp(Level.FINE, CLASS_NAME, METHOD, "policyContextData == null");
        }

        if (loggable) Log.logger.exiting(CLASS_NAME, "implies().Returns " + granted);

        return granted;
    }

    /**
     * This method call the policy.implies to check if the policy permit the resource characterized by the HTTP MessageInfo.  
     * @param request [i] the HttpServletRequest from the servlet or filter, this variable can be null
     * @param principalName - user name or null if there is no auth data
     * @param roles (Strings) - an array of roles associated with
     *                      the user name or null if there is no auth data
     * @return true if the permitions implies the WebUserDataPermission, false if an exeption recived are trapped or the permitions don't imply the request
     */
    public boolean checkWebUserDataPermission(HttpServletRequest request, String principalName, String[] roles) 
    {
        final String METHOD = "checkWebUserDataPermission(" + principalName + ")";

        boolean loggable = Log.logger.isLoggable(Level.FINER);
        if (loggable) Log.logger.entering(CLASS_NAME, METHOD, roles);

        ProtectionDomain protectionDomain = null;
        WebUserDataPermission webUserDataPermission = null;

        try 
        {
            // Building the permission from the request can throw. Any exception, including one
            // from getProtectionDomain, is turned into a plain false.
            webUserDataPermission = new WebUserDataPermission(request);
            protectionDomain = getProtectionDomain(principalName, roles);
        }
        catch (Exception e) 
        {
            if (loggable) Log.logger.exiting(CLASS_NAME, "checkWebUserDataPermission().Returns false");
            return false;
        }

        boolean granted = implies(request, protectionDomain, webUserDataPermission);

        if (loggable) Log.logger.exiting(CLASS_NAME, (METHOD + ".Returns " + granted));

        return granted;
    }

    /**
     * This method evaluates the web resource permission according to a protection domain
     * through the policy implies method. 
     * @param request [i] the HTTP request from the servlet or filter, this variable can be null
     * @param principalName the principal name 
     * @param roles the roles of the user
     * @return true if the access to the web resource is granted or false otherwise
     */
    public boolean checkWebResourcePermission(
        HttpServletRequest request, String principalName, String[] roles) 
    {
        final String METHOD = "checkWebResourcePermission(" + principalName + ")";
        boolean loggable = Log.logger.isLoggable(Level.FINER);

        if (loggable) Log.logger.entering(CLASS_NAME, METHOD, roles);

        ProtectionDomain protectionDomain = null;
        WebResourcePermission webResourcePermission = null;

        try 
        {
            webResourcePermission = new WebResourcePermission(request);
            protectionDomain = getProtectionDomain(principalName, roles);
        }
        catch (Exception e) 
        {
            if (loggable) Log.logger.exiting(CLASS_NAME, "checkWebResourcePermission().Returns false");
            return false;
        }

        boolean granted = implies(request, protectionDomain, webResourcePermission);

        if (loggable) Log.logger.exiting(CLASS_NAME, (METHOD + ".Returns " + granted));

        return granted;
    }

    /**
     * This method evaluates the web role reference permission according to a protection domain
     * through the policy implies method. 
     * @param request [i] the HttpServletRequest from the servlet or filter, this variable can be null
     * @param servletName the servlet name
     * @param principalName the principal name 
     * @param roles the roles of the user
     * @param roleName the roleName
     * @return true if the access is granted or false otherwise
     */
    public boolean checkWebRoleRefPermission(
        HttpServletRequest request,
        String servletName, 
        String principalName, 
        String[] roles, 
        String roleName) {

        final String METHOD = "checkWebRoleRefPermission(" + principalName + ", " + servletName + ", " + roleName + ")";
        boolean loggable = Log.logger.isLoggable(Level.FINER);

        if (loggable) Log.logger.entering(CLASS_NAME, METHOD, roles);

        ProtectionDomain protectionDomain = null;
        WebRoleRefPermission webRoleRefPermission = null;

        if(servletName == null){
            // This matches the context-level permissions granted with the empty servlet name
            // during translation.
            servletName = "";
        }

        try 
        {
            webRoleRefPermission = new WebRoleRefPermission(servletName, roleName);
            protectionDomain = getProtectionDomain(principalName, roles);
        }
        catch (Exception e) 
        {
            if (loggable) 
                Log.logger.exiting(CLASS_NAME, "checkWebRoleRefPermission().Returns false");
            return false;
        }

        boolean granted = implies(request, protectionDomain, webRoleRefPermission);

        if (loggable) 
            Log.logger.exiting(CLASS_NAME, ("checkWebRoleRefPermission(" + principalName + ")" + ".Returns " + granted));

        return granted;
    }

    /**
     * This method builds a Protection Domain object from the principal name and the roles; the CodeSource is
     * built using the contextId and the principals are built from the roles.
     * We cache the protection domains through a hashtable keyed by the principal name and the roles so they can be reused.
     *
     * @param principalName [i] the principal name
     * @param roles [i] the roles of the user
     * @return the ProtectionDomain object built for the principal name and roles
     */
    private ProtectionDomain getProtectionDomain(
        String principalName, 
        String[] roles) 
    throws URISyntaxException, 
    MalformedURLException 
    {
        // The string is missing its closing parenthesis, and it appears that way only in the trace
        // text.
        final String METHOD = "getProtectionDomain(" + principalName + ", " + roles;
        boolean loggable = Log.logger.isLoggable(Level.FINER);

        if (loggable) Log.logger.entering(CLASS_NAME, METHOD);

        // Key example: principal "bob" with roles {"a","b"} gives "bob:a,b,". A null principal and
        // a null or empty role array give ":". Role order matters, so {"b","a"} makes a separate
        // entry.
        StringBuffer buf = new StringBuffer(principalName != null ? principalName : "");
        buf.append(':');
        int lim = roles != null ? roles.length : 0;
        for (int ind = 0; ind < lim; ind++) 
        {
            buf.append(roles[ind]).append(',');
        }

        String key = buf.toString();
        ProtectionDomain domain = domains.get(key);
        if (domain != null) 
        {
            if (loggable) Log.logger.exiting(CLASS_NAME, ("getProtectionDomain().Returns " + domain));
            return domain;
        }

        if (loggable) {
            Log.logger.logp(Level.INFO, CLASS_NAME, "getProtectionDomain()", Msg.formatter.getString(BUILD_PROTECTION_DOMAIN) );
        }

        URI uri = new URI(STR_FILE_PEFIX + contextId);

        CodeSource codesource = new CodeSource(new URL(uri.toString()), (Certificate[]) null);

        Principal[] principals = null;
        if (roles != null) 
        {
            // Only roles become principals. The principal name affects the cache key but not the
            // domain, so domains that differ only by name are equal in content.
            principals = new Principal[roles.length];
            int roleLim = roles.length;
            for (int roleInd = 0; roleInd < roleLim; roleInd++) 
            {
                principals[roleInd] = new PrincipalImpl(roles[roleInd]);
            }
        }

        // A null permission collection and dynamic principals mean every grant comes from the
        // Policy at check time.
        domain = new ProtectionDomain(codesource, (PermissionCollection) null, (ClassLoader) null, principals);

        domains.put(key, domain);

        if (loggable) Log.logger.exiting(CLASS_NAME, "getProtectionDomain().Returns " + domain);

        return domain;
    }

    /**
     * This method cleans up all references and deletes the policy configuration (this must 
     * be called before loosing references)
     * @throws WebPermissionManagerException if the policy configuration can't be deleted
     */
    public void delete() 
    throws WebPermissionManagerException 
    {
        final String METHOD = "delete()";

        boolean loggable = Log.logger.isLoggable(Level.FINER);

        if (loggable) Log.logger.entering(CLASS_NAME, METHOD);

        // clean up
        config = null;
        // After this call, any check method throws NullPointerException, because domains is null.
        // A second delete() also fails, because policyConfiguration is null.
        domains.clear();
        domains = null;

        // remove the policy
        try 
        {
            policyConfiguration.delete();
        }
        catch (PolicyContextException pce) 
        {
            WebPermissionManagerException exp = 
                new WebPermissionManagerException("Can't delete policyConfiguration object", pce);
            if (loggable) Log.logger.throwing(CLASS_NAME, METHOD, exp);

            throw exp;
        }

        policyConfiguration = null;
        // Refresh only after the delete succeeds. If delete throws, config and domains are already
        // cleared, but policyConfiguration is still set.
        policy.refresh();

        if (loggable) Log.logger.exiting(CLASS_NAME, METHOD);
    }
}
