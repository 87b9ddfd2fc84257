package com.ibm.lwi.security.jacc.impl;

import com.ibm.lwi.security.jacc.Msg;

import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.Principal;
import java.security.SecurityPermission;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.security.jacc.PolicyConfiguration;
import javax.security.jacc.PolicyContextException;

/**
 * Implementation of the PolicyConfiguration interface for one policy
 * context.
 * 
 * Instances of this class store the permissions belonging in the excluded,
 * unchecked and role permission sets.
 */

public class PolicyConfigurationImpl implements PolicyConfiguration
{
    public static final String _sccs_id = "@(#)37        1.3  src/lwi/security/com.ibm.lwi.security.authorization.jacc/src/com/ibm/lwi/security/jacc/impl/PolicyConfigurationImpl.java, lwi_security, 53lwi811, 1123A_53lwi811 6/3/11 08:07:45";

    private static final String SET_POLICY = "setPolicy";

    private static final int STATE_OPEN = 0;

    private static final int STATE_IN_SERVICE = 1;

    private static final int STATE_DELETED = 2;

    /**
     * Holds one of STATE_OPEN, STATE_IN_SERVICE or STATE_DELETED; adds, removes and links need
     * open, commit needs not deleted, and reads return data only when in service.
     */
    private int state;

    private String contextID;

    private PermissionCollection excludedPermissions;

    private PermissionCollection uncheckedPermissions;

    private Map rolePermissions; // Map<String (roleID) |
                                    // PermissionCollection

    private String CLASS_NAME = PolicyConfigurationImpl.class.getName();

    private String INVALID_STATE = "ALR0374W_PolicyConfigurationImpl_invalid_state";

    private String VALID_STATE = "ALR0375I_PolicyConfigurationImpl_valid_state";

    private String POLICYCONFIGURATION_EQUALS = "ALR0376W_PolicyConfigurationImpl_equals";

    /**
     * Constructs a new implementation of the PolicyConfiguration interface.
     * 
     * @param contextID
     *            the unique string that identifies the policy context.
     */
    public PolicyConfigurationImpl(String contextID)
    {
        Log.logger.entering(CLASS_NAME,
                "PolicyConfigurationImpl(" + contextID + ")");
        this.contextID = contextID;
        // Sets the state before the collections exist; the order does not matter since resetState
        // touches only the state.
        this.resetState();
        this.excludedPermissions = new Permissions();
        this.uncheckedPermissions = new Permissions();
        this.rolePermissions = new HashMap();
        Log.logger.exiting(CLASS_NAME,
                "PolicyConfigurationImpl()");
    }

    /**
     * Adds a permission to any previously added permissions in the excluded
     * policy of this policy configuration.
     * 
     * @exception UnsupportedOperationException
     *                if the configuration is not in the open state.
     */
    public void addToExcludedPolicy(Permission permission)
            throws PolicyContextException, SecurityException,
            UnsupportedOperationException
    {
        Log.logger.entering(CLASS_NAME,
                "addToExcludedPolicy(" + permission + ")");
        this.addPermissions(permission, this.excludedPermissions);
        Log.logger.exiting(CLASS_NAME,
                "addToExcludedPolicy()");
    }

    /**
     * Adds a collection of permissions to any previously added permissions in
     * the excluded policy of this policy configuration.
     * 
     * @exception UnsupportedOperationException
     *                if the configuration is not in the open state.
     */
    @Override
    public void addToExcludedPolicy(PermissionCollection permissions)
            throws PolicyContextException, SecurityException,
            UnsupportedOperationException
    {
        Log.logger.entering(CLASS_NAME,
                "addToExcludedPolicy(" + permissions + ")");
        this.addPermissions(permissions, this.excludedPermissions);
        Log.logger.exiting(CLASS_NAME,
                "addToExcludedPolicy()");
    }

    /**
     * Adds a permission to any previously added permissions in the unchecked
     * policy of this policy configuration.
     * 
     * @exception UnsupportedOperationException
     *                if the configuration is not in the open state.
     */
    public void addToUncheckedPolicy(Permission permission)
            throws PolicyContextException, SecurityException,
            UnsupportedOperationException
    {
        Log.logger.entering(CLASS_NAME,
                "addToUncheckedPolicy(" + permission + ")");
        this.addPermissions(permission, this.uncheckedPermissions);
        Log.logger.exiting(CLASS_NAME,
                "addToUncheckedPolicy()");
    }

    /**
     * Adds a collection of permissions to any previously added permissions in
     * the unchecked policy of this policy configuration.
     * 
     * @exception UnsupportedOperationException
     *                if the configuration is not in the open state.
     */
    @Override
    public void addToUncheckedPolicy(
            PermissionCollection permissions)
            throws PolicyContextException, SecurityException,
            UnsupportedOperationException
    {
        Log.logger.entering(CLASS_NAME,
                "addToUncheckedPolicy(" + permissions + ")");
        this.addPermissions(permissions, this.uncheckedPermissions);
        Log.logger.exiting(CLASS_NAME,
                "addToUncheckedPolicy()");
    }

    private void addPermissions(Object permission,
            PermissionCollection dest) throws PolicyContextException,
            SecurityException, UnsupportedOperationException
    {
        Log.logger.entering(CLASS_NAME, "addPermissions()");
        this.checkSetPolicyPermission();
        // The permission and state checks come before the null test, so a null argument still
        // fails when the context is not open.
        this.checkCurrentState(STATE_OPEN);
        if (permission == null)
        {
            Log.logger.exiting(CLASS_NAME,
                    "addPermissions(). Returned");
            return;
        }
        // The Object parameter is only ever a Permission or a PermissionCollection, given the
        // public callers; anything else would fail the cast.
        if (permission instanceof Permission)
            dest.add((Permission) permission);
        else
        {
            PermissionCollection permissions = (PermissionCollection) permission;
            Enumeration e = permissions.elements();
            // Elements are copied one by one, so later changes to the caller's collection do not
            // affect this policy.
            while (e.hasMoreElements())
            {
                dest.add((Permission) e.nextElement());
            }
        }
        Log.logger.exiting(CLASS_NAME,
                "addPermissions()");
    }

    /**
     * Adds a permission to any previously added permissions of the role
     * policy associated with the specified roleName, while the configuration
     * is in the open state.
     * 
     * @exception PolicyContextException
     *                if roleName is null.
     * @exception UnsupportedOperationException
     *                if the configuration is not in the open state.
     */
    @Override
    public void addToRole(String roleName, Permission permission)
            throws PolicyContextException, SecurityException,
            UnsupportedOperationException
    {
        Log.logger.entering(CLASS_NAME,
                "addToRole(" + roleName + ", " + permission + ")");
        this.addRolePermissions(roleName, permission);
        Log.logger.exiting(CLASS_NAME,
                "addToRole()");
    }

    /**
     * Adds a collection of permissions to any previously added permissions
     * associated with the specified roleName, while the configuration is in
     * the open state.
     * 
     * @exception PolicyContextException
     *                if roleName is null.
     * @exception UnsupportedOperationException
     *                if the configuration is not in the open state.
     */
    @Override
    public void addToRole(String roleName,
            PermissionCollection permissions)
            throws PolicyContextException, SecurityException,
            UnsupportedOperationException
    {
        Log.logger.entering(CLASS_NAME,
                "addToRole(" + roleName + ", " + permissions + ")");
        this.addRolePermissions(roleName, permissions);
        Log.logger.exiting(CLASS_NAME,
                "addToRole()");
    }

    private void addRolePermissions(String roleName,
            Object permission) throws PolicyContextException,
            SecurityException, UnsupportedOperationException
    {
        Log.logger.entering(CLASS_NAME, "addRolePermissions(" + roleName
                + ", " + permission + ")");
        this.checkSetPolicyPermission();
        this.checkCurrentState(STATE_OPEN);
        // The null role check comes after the state check, so a non-open context reports the state
        // error first.
        if (roleName == null)
        {
            PolicyContextException exp = new PolicyContextException(
                    "PolicyConfiguration.addToRole: roleName can't be null");
            Log.logger.throwing(CLASS_NAME, "addRolePermissions()",
                    exp);
            throw exp;
        }
        if (permission == null)
            Log.logger.exiting(CLASS_NAME,
                    "addRolePermissions().Returned");
        else
        {
            PermissionCollection rolePermissionCollection = (PermissionCollection) this.rolePermissions
                    .get(roleName);
            // A new collection is created for a first-time role and stored by the put below; an
            // existing one is updated in place and put back under the same key.
            if (rolePermissionCollection == null)
                rolePermissionCollection = new Permissions();
            if (permission instanceof Permission)
                rolePermissionCollection.add((Permission) permission);
            else
            {
                PermissionCollection permissions = (PermissionCollection) permission;
                Enumeration e = permissions.elements();
                while (e.hasMoreElements())
                {
                    rolePermissionCollection.add((Permission) e
                            .nextElement());
                }
            }
            this.rolePermissions.put(roleName,
                    rolePermissionCollection);
            Log.logger.exiting(CLASS_NAME,
                    "addRolePermissions()");
        }
    }

    /**
     * Commits the policy context and puts this PolicyConfiguration into the
     * inService state.
     * 
     * A successful commit of a policy context does not discard the
     * policyStatements in the context.
     * 
     * @exception UnsupportedOperationException
     *                if the configuration is in the deleted state.
     */
    @Override
    public void commit() throws PolicyContextException,
            SecurityException, UnsupportedOperationException
    {
        Log.logger.entering(CLASS_NAME, "commit()");
        this.checkSetPolicyPermission();
        // Commit is allowed from both open and in-service states, so committing twice is harmless.
        this.checkNotCurrentState(STATE_DELETED);
        this.state = STATE_IN_SERVICE;
        Log.logger.exiting(CLASS_NAME, "commit()");
    }

    /**
     * Discards all policy statements of this policy context and puts it into
     * the deleted state.
     * 
     * @exception SecurityException
     *                when the caller does not have security permission to
     *                perform this operation.
     */
    @Override
    public void delete() throws PolicyContextException,
            SecurityException
    {
        Log.logger.entering(CLASS_NAME, "delete()");
        this.checkSetPolicyPermission();
        // Fresh empty collections replace the old ones rather than clearing them, so collections
        // handed out earlier keep their contents.
        this.excludedPermissions = new Permissions();
        this.uncheckedPermissions = new Permissions();
        this.rolePermissions = new HashMap();
        // No state check here: deleting an already deleted or in-service context always succeeds.
        this.state = STATE_DELETED;
        Log.logger.exiting(CLASS_NAME, "delete()");
    }

    /**
     * Returns the identifier of the policy context that was provided when the
     * PolicyConfiguration was obtained from the factory.
     * 
     * @return the identifier of the policy context that was obtained from the
     *         factory when this this implementation of the
     *         PolicyConfiguration interface was created.
     * 
     * @exception SecurityException
     *                when the caller does not have security permission to
     *                perform this operation.
     */
    @Override
    public String getContextID() throws PolicyContextException,
            SecurityException
    {
        Log.logger.entering(CLASS_NAME, "getContextID()");
        this.checkSetPolicyPermission();
        Log.logger.exiting(CLASS_NAME, "getContextID().Returns "
                + this.contextID);
        return this.contextID;
    }

    /**
     * Returns whether this policy context is in service.
     * 
     * @exception SecurityException
     *                if the caller does not have the permission to set the
     *                policy.
     * 
     * @return true if the policy context is in the inService state.
     */
    @Override
    public boolean inService() throws PolicyContextException,
            SecurityException
    {
        Log.logger.entering(CLASS_NAME, "inService()");
        this.checkSetPolicyPermission();
        Log.logger.exiting(
                CLASS_NAME,
                "inService().Returns "
                        + ((this.state == STATE_IN_SERVICE) ? "true"
                                : "false"));
        return this.state == STATE_IN_SERVICE;
    }

    /**
     * Validates a link of this policy context to another one. No link is
     * recorded.
     * 
     * @exception IllegalArgumentException
     *                if the link is this PolicyConfiguration.
     * @exception UnsupportedOperationException
     *                if the configuration is not in the open state.
     */
    public void linkConfiguration(PolicyConfiguration link)
            throws IllegalArgumentException, PolicyContextException,
            SecurityException, UnsupportedOperationException
    {
        Log.logger.entering(CLASS_NAME,
                "linkConfiguration(" + link + ")");
        this.checkSetPolicyPermission();
        this.checkCurrentState(STATE_OPEN);
        // Equality is by context ID, so a different instance with the same ID is also refused; a
        // null link passes and is accepted.
        if (this.equals(link))
        {
            IllegalArgumentException exp = new IllegalArgumentException(
                Msg.formatter.getString(this.POLICYCONFIGURATION_EQUALS, "PolicyConfiguration"));
            Log.logger
                    .throwing(CLASS_NAME, "linkConfiguration()", exp);
            throw exp;
        }
        Log.logger.exiting(CLASS_NAME,
                "linkConfiguration()");
    }

    /**
     * Removes the policy statements in the excluded policy of this policy
     * configuration.
     */
    public void removeExcludedPolicy() throws PolicyContextException,
            SecurityException, UnsupportedOperationException
    {
        Log.logger.entering(CLASS_NAME, "removeExcludedPolicy()");
        this.checkSetPolicyPermission();
        this.checkCurrentState(STATE_OPEN);
        this.excludedPermissions = new Permissions();
        Log.logger.exiting(CLASS_NAME,
                "removeExcludedPolicy()");
    }

    /**
     * Removes the policy statements in the role policy associated with the
     * specified roleName.
     */
    public void removeRole(String roleName)
            throws PolicyContextException, SecurityException,
            UnsupportedOperationException
    {
        Log.logger.entering(CLASS_NAME,
                "removeRole(" + roleName + ")");
        this.checkSetPolicyPermission();
        this.checkCurrentState(STATE_OPEN);
        // Removing an unknown or null role name is a no-op.
        this.rolePermissions.remove(roleName);
        Log.logger.exiting(CLASS_NAME,
                "removeRole()");
    }

    /**
     * Removes the policy statements in the unchecked policy of this policy
     * configuration.
     */
    public void removeUncheckedPolicy()
            throws PolicyContextException, SecurityException,
            UnsupportedOperationException
    {
        Log.logger.entering(CLASS_NAME, "removeUncheckedPolicy()");
        this.checkSetPolicyPermission();
        this.checkCurrentState(STATE_OPEN);
        this.uncheckedPermissions = new Permissions();
        Log.logger.exiting(CLASS_NAME,
                "removeUncheckedPolicy()");
    }

    /**
     * Fails if the configuration is in the given state.
     * 
     * @exception UnsupportedOperationException
     *                thrown if the current state equals stateToCheck.
     */
    private void checkNotCurrentState(int stateToCheck)
            throws UnsupportedOperationException
    {
        Log.logger.entering(CLASS_NAME, "checkNotCurrentState(" + stateToCheck +
            ")");
        // Throws when the current state is the one given, e.g. checkNotCurrentState(STATE_DELETED)
        // fails only for deleted contexts.
        this.checkState(this.state == stateToCheck);
        Log.logger.exiting(CLASS_NAME,
                "checkNotCurrentState()");
    }

    private void checkCurrentState(int stateToCheck)
            throws UnsupportedOperationException
    {
        Log.logger.entering(CLASS_NAME, "checkCurrentState(" + stateToCheck +
            ")");
        // Throws unless the current state is the one given, e.g. checkCurrentState(STATE_OPEN)
        // fails for in service and deleted.
        this.checkState(this.state != stateToCheck);
        Log.logger.exiting(CLASS_NAME,
                "checkCurrentState()");
    }

    private void checkState(boolean invalid)
            throws UnsupportedOperationException
    {
        Log.logger.entering(CLASS_NAME, "checkState(" + invalid + ")");
        if (invalid)
        {
            UnsupportedOperationException exp = new UnsupportedOperationException(
                    Msg.formatter.getString(this.INVALID_STATE));
            Log.logger.throwing(CLASS_NAME, "checkState()", exp);
            throw exp;
        }
        Log.logger.exiting(CLASS_NAME, "checkState()" + ": " + Msg.formatter.getString(this.VALID_STATE));
    }

    /**
     * Protected so the factory can reopen a context after deleting it; it leaves the permission
     * sets as they are.
     */
    protected void resetState()
    {
        Log.logger.entering(CLASS_NAME, "resetState()");
        this.state = STATE_OPEN;
        Log.logger.exiting(CLASS_NAME, "resetState()");
    }

    /**
     * Returns the excluded permissions, or an empty collection if the
     * configuration is not in service.
     */
    public PermissionCollection getExcludedPermissions()
    {
        Log.logger.entering(CLASS_NAME, "getExcludedPermissions()");
        PermissionCollection permissions = this.getPermissions(this.excludedPermissions);
        Log.logger.exiting(CLASS_NAME, "getExcludedPermissions()");
        return permissions;
    }

    /**
     * Returns the unchecked permissions, or an empty collection if the
     * configuration is not in service.
     */
    public PermissionCollection getUncheckedPermissions()
    {
        Log.logger.entering(CLASS_NAME, "getUncheckedPermissions()");
        PermissionCollection permissions = this.getPermissions(this.uncheckedPermissions);
        Log.logger.exiting(CLASS_NAME, "getUncheckedPermissions()");
        return permissions;
    }

    private PermissionCollection getPermissions(PermissionCollection permissions)
    {
        Log.logger.entering(CLASS_NAME, "getPermissions(" + permissions + ")");
        // The live collection is returned when in service, so callers see later changes to it.
        PermissionCollection res = permissions;
        if (this.state != PolicyConfigurationImpl.STATE_IN_SERVICE)
            res = new Permissions();
        Log.logger.exiting(CLASS_NAME, "getPermissions()");
        return res;
    }

    /**
     * Returns the permissions of the role named by the principal. An empty
     * collection is returned if the principal is null, the configuration is
     * not in service, or no permissions are stored for the role.
     */
    public PermissionCollection getRolePermissions(Principal principal)
    {
        Log.logger.entering(CLASS_NAME,
                                     "getRolePermissions(" + principal + ")");
        PermissionCollection rolePermissionCollection = null;
        if ((principal != null) && (this.state == STATE_IN_SERVICE)) {
        rolePermissionCollection = (PermissionCollection) this.rolePermissions
                .get(principal.getName());
        } else  {
               Log.logger.logp(Level.WARNING, CLASS_NAME,
                                     "getRolePermissions()",
                                     "principal == null || state != STATE_IN_SERVICE");
        }
        if (rolePermissionCollection == null)
            rolePermissionCollection = new Permissions();
        else
            Log.logger.logp(Level.INFO, CLASS_NAME,
                    "getRolePermissions(" + principal + ")", rolePermissionCollection.toString());
        
        Log.logger.exiting(CLASS_NAME, "getRolePermissions()");
        return rolePermissionCollection;
    }

    /**
     * Determines if the caller has permission to set the policy.
     * 
     * @exception SecurityException
     *                when caller does not have setPolicy permission.
     */
    private void checkSetPolicyPermission()
            throws SecurityException
    {
        Log.logger.entering(CLASS_NAME,
                "checkSetPolicyPermission()");
        final SecurityManager securityManager = System
                .getSecurityManager();
        if (securityManager != null)
        {
            securityManager.checkPermission(new SecurityPermission(
                    SET_POLICY));
        }
        Log.logger.exiting(CLASS_NAME,
                "checkSetPolicyPermission()");
    }

    /**
     * Compares the object with this PolicyConfiguration.
     * 
     * @return true if the object is a PolicyConfiguration for the same policy
     *         context; otherwise false.
     */
    @Override
    public boolean equals(Object anObject)
    {
        Log.logger.entering(CLASS_NAME, "equals(" + anObject + ")");
        boolean isEquals = false;
        if (anObject instanceof PolicyConfiguration)
            try
            {
                // A configuration whose getContextID throws is treated as unequal, so equals never
                // propagates the exception.
                isEquals = this.contextID
                        .equals(((PolicyConfiguration) anObject)
                                .getContextID());
            }
            catch (PolicyContextException pce)
            {
                // treated as not equal
            }
        Log.logger.exiting(CLASS_NAME,
                "equals().Returns " + isEquals);
        return isEquals;
    }

    /**
     * Returns a hashcode value for this PolicyConfiguration.
     * 
     * @return int the hashcode value for this PolicyConfiguration.
     */
    @Override
    public int hashCode()
    {
        Log.logger.entering(CLASS_NAME, "hashCode()");
        // Matches equals by hashing only the context ID; a null context ID makes both methods
        // throw NullPointerException.
        int hashCode = this.contextID.hashCode();
        Log.logger.exiting(CLASS_NAME, "hashCode().Returns "
                + hashCode);
        return hashCode;
    }
}
