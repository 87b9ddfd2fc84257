package com.ibm.lwi.security.jacc;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents an HTTP method (GET, POST etc.) in a web app's security configuration.
 * Contains the roles associated with that HTTP method, and a flag to indicate whether
 * the access is excluded or unchecked for this URL pattern.
 * 
 */
public class Method {
    public static final String _sccs_id = "@(#)27        1.3  src/lwi/security/com.ibm.lwi.security.authorization.jacc/src/com/ibm/lwi/security/jacc/Method.java, lwi_security, 53lwi811, 1123A_53lwi811 6/3/11 08:07:39";
    public static final String[] METHODS = { "DELETE", "GET", "HEAD", "OPTIONS", "POST", "PUT", "TRACE"};
    /**
     * Total length of all names in METHODS joined by commas: 6+3+4+7+4+3+5 letters plus 6 commas
     * gives 38.
     */
    public static final int ALL_ACTIONS_LENGTH = 6 + 3 + 4 + 7 + 4 + 3 + 5 + 6; //hard coded length of METHOD strings plus 6 commas.

    // holds all roles associated with this method for this URL pattern
    private List roles;
    
    // flag indicating whether this method is excluded for this URL pattern
    private boolean excluded = false;
    
    // flag indicating whether this method is unchecked for this URL pattern
    private boolean unchecked = true;
    
    // method name (e.g. GET, POST)
    private String name;
        
    //this method's assured transport type
    private TransportGuarantee transportGuarantee;
    
    private String CLASS_NAME = Method.class.getName();

    /**
     * Constructs a Method
     *
     * @param methodName method name
     */
    public Method(String methodName) {
        Log.logger.entering(CLASS_NAME, "Method(" + methodName + ")");
        // Upper-cased so equals and hashCode ignore the case of the name given.
        name = methodName.toUpperCase();
        transportGuarantee = new TransportGuarantee();
        roles = new ArrayList();
        Log.logger.exiting(CLASS_NAME, "Method(" + methodName + ")");
    }
    
    /**
     * Determines whether this method is excluded
     *
     * @return boolean <code>true</code> if this method is excluded
     *                 <code>false</code> if this method is not excluded
     */
    public boolean isExcluded() {
        Log.logger.entering(CLASS_NAME, "isExcluded().Method = " + name);
        Log.logger.exiting(CLASS_NAME, "isExcluded().Returns " + excluded);
        return excluded;
    }

    /**
     * Determines whether this method is unchecked
     *
     * @return boolean <code>true</code> if this method is unchecked
     *                 <code>false</code> if this method is checked
     */
    public boolean isUnchecked() {
        Log.logger.entering(CLASS_NAME, "isUnchecked().Method = " + name);
        Log.logger.exiting(CLASS_NAME, "isUnchecked().Returns " + unchecked);
        return unchecked;
    }

    /**
     * Sets the excluded attribute.  Also sets the unchecked attribute to the opposite.
     *
     * @param isExcluded <code>true</code> if this method is excluded
     *                   <code>false</code> if this method is not
     */
    public void setType(boolean isExcluded) {
        Log.logger.entering(CLASS_NAME, "setType(" + isExcluded + ").Method = " + name);
        excluded = isExcluded;
        // Excluded and unchecked are always opposite after this call.
        unchecked = !isExcluded;
        Log.logger.exiting(CLASS_NAME, "setType()");
    }

    /**
     * Add a transport declaration and updates the transport guarantee for this method.
     * 
     * @param transportGuaranteeType The type of transport guarantee, one of NONE, INTEGRAL or CONFIDENTIAL.
     */
    public void addTransportGuarantee(String transportGuaranteeType) {
        Log.logger.entering(CLASS_NAME, "addTransportGuarantee(" + transportGuaranteeType + ").Method = " + name);
        transportGuarantee.addTransport(transportGuaranteeType);
        Log.logger.exiting(CLASS_NAME, "addTransportGuarantee()");
    }
    
    /**
     * Adds a role to this method, and a transport guarantee associated with this role.
     *
     * @param role the name of the role
     * @param transportGuaranteeRoleType The type of transport guarantee, one of NONE, INTEGRAL or CONFIDENTIAL.
     */
    public void addRole(String role, String transportGuaranteeRoleType) {
        Log.logger.entering(CLASS_NAME, "addRole(" + role + "," + transportGuaranteeRoleType + ").Method = " + name);
        // A repeated role is not added again, but its transport guarantee is still added each
        // time.
        if (!roles.contains(role)) roles.add(role);
        addTransportGuarantee(transportGuaranteeRoleType);
        Log.logger.exiting(CLASS_NAME, "addRole(" + role + "," + transportGuaranteeRoleType + ")");
    }

    /**
     * Retrieves the method name
     *
     * @return String method name
     */
    public String getName() {
        Log.logger.entering(CLASS_NAME, "getName()");
        Log.logger.exiting(CLASS_NAME, "getName().Returns " + name);
        return name;
    }

    /**
     * Determines whether this method has any roles
     *
     * @return boolean <code>true</code> if this method has any roles
     *                <code>false</code> if this method has no roles
     */
    public boolean hasRoles() {
        Log.logger.entering(CLASS_NAME, "hasRoles().Method = " + name);
        boolean hasRoles = false;
        if (roles.size() > 0) {
          hasRoles = true;
        }
        Log.logger.exiting(CLASS_NAME, "hasRoles(). Returns " + hasRoles);
        return hasRoles;
    }

    /**
     * Retrieves the roles for this method
     *
     * @return List the roles associated with this method
     */
    public List getRoles() {
        Log.logger.entering(CLASS_NAME, "getRoles().Method = " + name);
        Log.logger.exiting(CLASS_NAME, "getRoles().Returns " + roles);
        return roles;
    }
    
    /**
     * Returns the transport guarantee for this method.
     * @return the transportGuarantee
     */
    public TransportGuarantee getTransportGuarantee() {
        Log.logger.entering(CLASS_NAME, "getTransportGuarantee().Method = " + name);
        Log.logger.exiting(CLASS_NAME, "getTransportGuarantee().Returns " + transportGuarantee);
        return transportGuarantee;
    }

    /**
     * Checks equality to another method. Methods are considered to be equal if their names
     * are equal, regardless of other attributes.
     * 
     * @param otherMethod to compare to. Can be either a <code>Method</code> or a <code>String</code>.
     * 
     * @return <code>true</code> if this <code>Method</code> object is equal to the compared object, <code>false</code> otherwise.
     */
    @Override
    public boolean equals(Object otherMethod) {
        Log.logger.entering(CLASS_NAME, "equals(" + otherMethod + ").Method = " + name);
        boolean equal = false;
        // A String compares equal to a Method with that name, but String.equals does not return
        // true the other way, so the relation is not symmetric.
        if (otherMethod instanceof String) equal = name.equals(otherMethod);
        else
          if (otherMethod instanceof Method) equal = name.equals(((Method) otherMethod).getName());
          else equal = false;
        Log.logger.exiting(CLASS_NAME, "equals(" + otherMethod + ").Returns " + equal);
        return equal;
    }
    
    /**
     * Returns the method's hashcode, based on the name only.
     * 
     * @return the name's hashcode
     */
    @Override
    public int hashCode() {
        Log.logger.entering(CLASS_NAME, "hashCode()");
        Log.logger.exiting(CLASS_NAME, "hashCode()");
        // Matches equals, as both use only the upper-cased name.
        return name.hashCode();
    }
    
    /**
     * Returns a string representation of the Method
     *
     * @return String representation of this Method
     */
    @Override
    public String toString() {
        Log.logger.entering(CLASS_NAME, "toString().Method = " + name);
        StringBuffer sb = new StringBuffer();
        // Followed by ", excluded" or ", unchecked" this yields two commas in a row; the output is
        // for logging only.
        sb.append("Method{ name = "); sb.append(name); sb.append(", ");
        if (excluded) sb.append(", excluded");
        if (unchecked) sb.append(", unchecked");
        sb.append(", ");sb.append(transportGuarantee);
        sb.append(", roles = [");
        for (int ind = 0, lim = roles.size(); ind < lim; ind++) {
          String role = (String) roles.get(ind);
          if (ind > 0) sb.append(", ");
          sb.append(role);
        }    
        sb.append("]}");
        Log.logger.exiting(CLASS_NAME, "toString()");
        return sb.toString();
    }
}
