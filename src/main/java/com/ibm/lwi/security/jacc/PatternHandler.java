package com.ibm.lwi.security.jacc;

import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import javax.security.jacc.WebResourcePermission;
import javax.security.jacc.WebUserDataPermission;

/**
 * This class represents url pattern. <br>
 * It enables 
 * <ul>
 * <li>to add explicitly unchecked and excluded HTTP methods </li>
 * <li>to add explicitly HTTP methods assigned with roles.</li>
 * <li>to extend (qualify) pattern with the patterns.</li>
 * </ul>
 * It creates permissions of type <code>WebResourcePermission</code>
 * and <code>WebUserDataPermission</code>  for the explicitly or implicitly 
 * unchecked, excluded HTTP methods, for  the explicitly HTTP methods assigned 
 * with roles.
 */
public class PatternHandler {
    
/**
 * This is a source identification string kept in the class. No code here reads it.
 */
public static final String _sccs_id = 
    "@(#)30        1.4  src/lwi/security/com.ibm.lwi.security.authorization.jacc/src/com/ibm/lwi/security/jacc/PatternHandler.java, lwi_security, 53lwi811, 1123A_53lwi811 6/3/11 08:07:40"; //$NON-NLS-1$

    
    // Possible types of transport guarantees
    private final static int NONE = 0;
    /**
     * These values are also used as indexes into TRANSPORTTYPE in getUncheckedPermissions, so they
     * must stay 0, 1 and 2 in that order.
     */
    private final static int CONFIDENTIAL = 1;
    private final static int INTEGRAL = 2;
    
    // Possible types of HTTP methods unchecked/excluded
    private final static int UNCHECKED = 1;
    /**
     * Only EXCLUDED is ever compared against. UNCHECKED is effectively "not excluded" when passed
     * to setType.
     */
    private final static int EXCLUDED = 2;
    
    private Pattern pattern;
    private boolean irrelevant;
    private StringBuffer qualified;
  
    /**
     * Map of Method objects with HTTP methods. <br>
     * There are only 7 methods in the standard, so is the map.
     */
    private Map httpMethods;

    /**
     * This name is used as the source class in every logger entering, exiting and logp call here.
     */
    private String CLASS_NAME = PatternHandler.class.getName();
    //The following messages will be looked up in resource bundle.
    //ALR0361I PatternHandler build role map
    private String BUILD_ROLES_ACTIONS =
        "ALR0361I_PatternHandler_build_roles_actions";
    //ALR0362I PatternHandler build WebResourcePermission for each Role
    private String BUILD_WEBRESOURCEPERMISSION_FOR_ROLE_ACTION =
        "ALR0362I_PatternHandler_build_WebResourcePermission_for_role_action";
    //ALR0363I PatternHandler build actions
    private String BUILD_ACTIONS = "ALR0363I_PatternHandler_build_actions";
    //ALR0364I PatternHandler build permissions
    private String BUILD_WEBRESOURCE_WEBUSERDATA_PERMISSIONS =
        "ALR0364I_PatternHandler_build_WebResourcePermission_and_WebUserDataPermission";
    //ALR0365I PatternHandler build UserData Permissions
    private String BUILD_USERDATAPERMISSIONS =
        "ALR0365I_PatternHandler_build_WebUserDataPermission";
    //ALR0366I PatternHandler merge UserData Permissions
    private String MERGE_USERDATAPERMISSIONS =
        "ALR0366I_PatternHandler_merge_UserDataPermissions";
    //ALR0367I search permissions which have the same transport guarantee
    private String SEARCH_PERMISSIONS =
        "ALR0367I_PatternHandler_search_permissions_same_transport";
    
    /**
     * Instantiates the PatternHandler with the pattern.
     * @param urlPatternString must not be <code>null</code>.
     */
    public PatternHandler(String urlPatternString) {
        Log.logger.entering(CLASS_NAME, "PatternHandler(" //$NON-NLS-1$
                            + urlPatternString + ")");//$NON-NLS-1$
        // Pattern handles matching against other patterns. The raw string is kept separately in
        // qualified so that qualifying patterns can be appended to it.
        pattern = new Pattern(urlPatternString);
        qualified = new StringBuffer(urlPatternString);

        int numMethods = Method.METHODS.length;
        // Create map of the possible HTTP methods
        httpMethods = new HashMap(numMethods);

        // There is one Method per entry of Method.METHODS, keyed by its name. getMethod looks
        // names up in upper case, so these keys are expected to be upper case too.
        for (int ind = 0; ind < numMethods; ind++) {
            String methodName = Method.METHODS[ind];
            httpMethods.put(methodName, new Method(methodName));
        }

        Log.logger.exiting(CLASS_NAME, "PatternHandler(" + //$NON-NLS-1$
                           urlPatternString + ")");//$NON-NLS-1$
    }

    /**
     * Checks if this pattern is irrelevant. <br>
     * @return true, if the a qualifying pattern contains this pattern,
     * otherwise false.
     */
    public boolean isIrrelevant() {
        Log.logger.entering(CLASS_NAME, "isIrrelevant()");//$NON-NLS-1$
        Log.logger.exiting(CLASS_NAME, "isIrrelevant().Returns " + //$NON-NLS-1$
                           irrelevant);
        return irrelevant;
    }

    /**
     * Gets the pattern, being qualified with patterns, which match it.
     * @return the pattern, if the no one pattern extens this pattern.
     */
    public String getQualifiedPattern() {
        Log.logger.entering(CLASS_NAME, "getQualifiedPattern()");//$NON-NLS-1$
        Log.logger.exiting(CLASS_NAME, "getQualifiedPattern(). Returns " + //$NON-NLS-1$
                           qualified);
        // A new String is returned on each call, so callers cannot change the internal buffer.
        return qualified.toString();
    }

    /**
     * Adds explicitly the excluded HTTP methods with their guaranteeTransport
     * type to this pattern.
     * @param methods the array of explicitly excluded HTTP methods.
     * @param transportGuarantee the type of transport Guarantee.
     */
    public void addExcludedMethods(String[] methods, String transportGuarantee) {
        Log.logger.entering(CLASS_NAME, "addExcludedMethods(" //$NON-NLS-1$
                            + methods + "," + transportGuarantee + ")");//$NON-NLS-1$ //$NON-NLS-2$
        addMethods(methods, transportGuarantee, EXCLUDED);
        Log.logger.exiting(CLASS_NAME, "addExcludedMethods()");//$NON-NLS-1$
    }

    /**
     * Adds explicitly the unchecked HTTP methods with their guaranteeTransport
     * type to this pattern.
     * @param methods the array of explicitly unchecked HTTP methods.
     * @param transportGuarantee the type of transport Guarantee.
     */
    public void addUncheckedMethods(String[] methods, String transportGuarantee) {
        Log.logger.entering(CLASS_NAME, "addUncheckedMethods(" //$NON-NLS-1$
                            + methods + "," + transportGuarantee + ")");//$NON-NLS-1$ //$NON-NLS-2$
        addMethods(methods, transportGuarantee, UNCHECKED);
        Log.logger.exiting(CLASS_NAME, "addUncheckedMethods()");//$NON-NLS-1$
    }

    /**
     * Adds explicitly the HTTP methods with their guaranteeTransport
     * type to this pattern according given roles.
     * @param roles the array of roles corresponding to this pattern and
     * explicitly asssigned to HTTP methods.
     * @param methods the array of explicitly HTTP methods with assigned roles.
     * @param transportGuarantee the type of transport Guarantee.
     */
    public void addRolesMethods(String[] roles, String[] methods,
                                String transportGuarantee) {
        Log.logger.entering(CLASS_NAME, "addRolesMethods(" //$NON-NLS-1$
                            + roles + "," + methods + "," + transportGuarantee
                            + ")"); //$NON-NLS-1$ //$NON-NLS-2$
        // Each role is applied to the whole methods array. A role listed twice is handed to
        // addRole twice, and a null roles array throws NullPointerException.
        for (int r = 0; r < roles.length; r++) {
            addRoleMethods(roles[r], methods, transportGuarantee);
        }
        Log.logger.exiting(CLASS_NAME, "addRolesMethods()");//$NON-NLS-1$
    }

    /**
     * Adds explicitly HTTP methods with their guaranteeTransport type to
     * this pattern according given role.
     * @param role the name of role coresponding to this pattern and explicitly
     * asssigned to HTTP methods.
     * @param methods the array of explicitly asssigned to HTTP methods with
     * given role.
     * @param transportGuarantee the type of transport Guarantee.
     */
    public void addRoleMethods(String role, String[] methods,
                               String transportGuarantee) {
        Log.logger.entering(CLASS_NAME, "addRoleMethods(" //$NON-NLS-1$
                            + role + "," + methods + "," + transportGuarantee
                            + ")");//$NON-NLS-1$ //$NON-NLS-2$
        for (int m = 0; m < methods.length; m++) {
            // The same transport guarantee is recorded with every role added to this method.
            getMethod(methods[m]).addRole(role, transportGuarantee);
        }
        Log.logger.exiting(CLASS_NAME, "addRoleMethods()");//$NON-NLS-1$
    }

    /**
     * Adds the methods with guarantee of transport of given method type.
     * @param methods
     * @param transportGuarantee
     * @param methodsType either UNCHECKED or EXCLUDED.
     */
    private void addMethods(String[] methods, String transportGuarantee,
                            int methodsType) {
        Log.logger.entering(CLASS_NAME, "addMethods(" //$NON-NLS-1$
                            + methods + "," + transportGuarantee + ","
                            + methodsType + ")");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        // Each method named is looked up and updated in turn. An unknown name throws part way
        // through, and the methods handled before it keep their changes.
        for (int m = 0; m < methods.length; m++) {
            Method method = getMethod(methods[m]);
            method.addTransportGuarantee(transportGuarantee);
            // The flag is true only for EXCLUDED. Every other type, including UNCHECKED, passes
            // false.
            method.setType(methodsType == EXCLUDED);
        }
        Log.logger.exiting(CLASS_NAME, "addMethods()");//$NON-NLS-1$
    }

    /**
     * Returns the method with given name.
     * @param methodName the name of the method.
     * @return the method with given name.
     * @throws IllegalStateException if no such method is among the standard
     *          HTTP methods.
     */
    private Method getMethod(String methodName) {
        Log.logger.entering(CLASS_NAME, "getMethod(" + methodName + ")");//$NON-NLS-1$ //$NON-NLS-2$
        // The lookup is case-insensitive on the caller's side, so "get" finds the "GET" entry. A
        // name not in Method.METHODS raises IllegalStateException, and a null name fails on
        // toUpperCase.
        Method m = (Method)httpMethods.get(methodName.toUpperCase(Locale.ENGLISH));
        if (m == null) {
            IllegalStateException exp =
                new IllegalStateException("No such method: " + methodName);//$NON-NLS-1$
            Log.logger.throwing(CLASS_NAME, "getMethod", exp);//$NON-NLS-1$
            throw exp;
        }

        Log.logger.exiting(CLASS_NAME, "getMethod().Returns " + //$NON-NLS-1$
                           m.getName());
        return m;
    }

    /**
     * Whether this PatternHandler relates to the Default Servlet/
     * @return true is this patternhandler relate to Default Servlet.
     */
    public boolean isDefault() {
        Log.logger.entering(CLASS_NAME, "isDefault()");//$NON-NLS-1$
        boolean res = pattern.isDefaultType();
        Log.logger.exiting(CLASS_NAME, "isDefault().Returns " + res);//$NON-NLS-1$
        return res;
    }

    /**
     * Extends the pattern with matching fully qualified pattern.
     * @param paramPattern the pattern matched to this pattern. Only
     * fully qualified patterns are to be passed as parameter.
     */
    public void addQualifiedPattern(Pattern paramPattern) {
        Log.logger.entering(CLASS_NAME,
                            "addQualifiedPattern(" + paramPattern + ")");//$NON-NLS-1$ //$NON-NLS-2$

        /* If the pattern matches this pattern, then this
         * pattern is irrelevant, else qualify this pattern
         * with the new pattern
         */
        if (paramPattern.isMatching(pattern)) {
            // Once set, irrelevant is never cleared in this class. The qualified string is left
            // unchanged in this branch.
            irrelevant = true;
        } else {
            qualified.append(':');
            qualified.append(paramPattern);
        }

        Log.logger.exiting(CLASS_NAME, "addQualifiedPattern()" + //$NON-NLS-1$
                           ".qualified = " + qualified + " , irrelevant = " //$NON-NLS-1$ //$NON-NLS-2$
                           + irrelevant);
    }

    /**
     * Gets the map of permissions according to roles.
     * Permissions are WebResourcePermission assigned to particular role
     * in the returned map.
     * @return the map of permissions according to roles.
     */
    public Map getRolesPermissions() {
        Log.logger.entering(CLASS_NAME, "getRolesPermissions()");//$NON-NLS-1$
        //ALR0361I PatternHandler build role map
        Log.logger.logp(Level.INFO, CLASS_NAME, "getRolesPermissions()", //$NON-NLS-1$
        Msg.formatter.getString(BUILD_ROLES_ACTIONS));
        // Map of actions. Key is role (String), value is actions (String)
        Map actions = new HashMap();
        // httpMethods is a HashMap, so methods are visited in no fixed order. The order of names
        // inside each action string is therefore not fixed either.
        for (Iterator it = httpMethods.values().iterator();it.hasNext();) {
            Method method = (Method)it.next();
            String methodName = method.getName();
            List methodRoles = method.getRoles();

            int nLim = methodRoles.size();
            for (int nInd = 0;nInd < nLim;nInd++) {
                String roleName = (String)methodRoles.get(nInd);
                String strActions = (String)actions.get(roleName);
                // The first method for a role adds no leading comma. The next ones add ",NAME", so
                // a role on GET and POST ends up as "GET,POST" (or "POST,GET").
                if (strActions == null) {
                    strActions = ""; //$NON-NLS-1$
                } else {
                    strActions += ',';
                }
                strActions += methodName;
                actions.put(roleName, strActions);
            }
        }
        // Map of roles and WebResourcePermissions
        Map rolesPermissions = new HashMap();

        String qualifiedPattern = getQualifiedPattern();
        //ALR0362I PatternHandler build WebResourcePermission for each Role
        Log.logger.logp(Level.INFO, CLASS_NAME, "getRolesPermissions()", //$NON-NLS-1$
        Msg.formatter.getString(BUILD_WEBRESOURCEPERMISSION_FOR_ROLE_ACTION));
        for (Iterator it = actions.keySet().iterator();it.hasNext();) {
            String roleName = (String)it.next();
            String strActions = (String)actions.get(roleName);
            // Every value put into actions holds at least one method name, so this test always
            // passes for keys taken from the map.
            if (strActions != null) {
                PermissionCollection col = new Permissions();
                // Each role gets its own collection holding one WebResourcePermission for all of
                // that role's methods on the qualified pattern.
                col.add(new WebResourcePermission(qualifiedPattern, strActions));
                rolesPermissions.put(roleName, col);
            }
        }
        Log.logger.exiting(CLASS_NAME, "getRolesPermissions().Returns " //$NON-NLS-1$
                           + rolesPermissions);
        return rolesPermissions;
    }

    /**
     * Gets permissions corresponding to excluded methods.
     * If there are excluded methods, the returned collection holds two
     * permissions with the same actions: a WebResourcePermission and
     * a WebUserDataPermission.
     * @return a collection with permissions corresponding
     * to excluded methods
     */
    public PermissionCollection getExcludedPermissions() {
        Log.logger.entering(CLASS_NAME, "getExcludedPermissions()");//$NON-NLS-1$
        //ALR0363I PatternHandler build actions
        Log.logger.logp(Level.INFO, CLASS_NAME, "getExcludedPermissions()", //$NON-NLS-1$
            Msg.formatter.getString(BUILD_ACTIONS));
        //Various overflows are ignored.
        StringBuffer bufActions = new StringBuffer();
        // Build excluded actions
        for (Iterator it = httpMethods.values().iterator();it.hasNext();) {
            Method method = (Method)it.next();
            String methodName = method.getName();
            /*
             * Only HTTP methods without role(s)
             * could be excluded for Excluded section.
             */
            if (!method.hasRoles() && method.isExcluded()) {
                // Commas are placed only between names, so one excluded method gives "DELETE" and
                // two give "DELETE,PUT".
                if (bufActions.length() > 0) {
                    bufActions.append(',');
                }
                bufActions.append(methodName);
            }
        }
        String actions = bufActions.toString();
        PermissionCollection col = new Permissions();
        // If there are any excluded actions
        if (actions.length() > 0) {
            String qualifiedPattern = getQualifiedPattern();
            //ALR0364I PatternHandler build permissions
            Log.logger.logp(Level.INFO,
                            CLASS_NAME,
                            "getExcludedPermissions()", //$NON-NLS-1$
            Msg.formatter.getString(BUILD_WEBRESOURCE_WEBUSERDATA_PERMISSIONS,
                                    "Excluded")); //$NON-NLS-1$
            // Both permissions share the same qualified name and action list, so an excluded
            // method is denied for access and for transport alike.
            col.add(new WebResourcePermission(qualifiedPattern, actions));
            col.add(new WebUserDataPermission(qualifiedPattern, actions));
        }
        Log.logger.exiting(CLASS_NAME, "getExcludedPermissions()");//$NON-NLS-1$
        // The caller gets a fresh collection on each call, so later changes to this handler do not
        // affect collections already returned.
        return col;
    }

    /**
     * Gets permissions corresponding to unchecked methods.
     * Returns a collection with permissions of two types:
     * <ol>
     * <li>The WebResourcePermission and WebUserDataPermission for the
     * unchecked methods without roles.</li>
     * <li> WebUserDataPermissions with different transport guarantees for
     * individual methods.
     * For absent the guarantee of transport, no permissions are inserted.</li>
     * </ol>
     * @return a collection with permissions corresponding
     * to all needed methods
     */
    public PermissionCollection getUncheckedPermissions() {
        Log.logger.entering(CLASS_NAME, "getUncheckedPermissions()");//$NON-NLS-1$
        // Tranport guarantee as strings
        final String[] TRANSPORTTYPE =
            { null, "CONFIDENTIAL", //$NON-NLS-1$
             "INTEGRAL" }; //$NON-NLS-1$
        // Array of actions with specific transport guarantee
        StringBuffer[] bufTransport = new StringBuffer[TRANSPORTTYPE.length];
        //Various overflows are ignored.
        StringBuffer bufActions = new StringBuffer();
        // Build action string
        for (Iterator it = httpMethods.values().iterator();it.hasNext();) {
            Method method = (Method)it.next();
            if (!method.isUnchecked()) {
                continue;
            }
            String methodName = method.getName();
            // Unchecked methods without roles are gathered into one action list. Unchecked methods
            // with roles are sorted by each transport guarantee they carry.
            if (!method.hasRoles()) {
                if (bufActions.length() > 0) {
                    bufActions.append(',');
                }
                bufActions.append(methodName);
            } else {
                TransportGuarantee transport = method.getTransportGuarantee();
                // For each possible type of transport guarantee
                for (int nInd = 0;nInd < TRANSPORTTYPE.length;nInd++) {
                    boolean hasTransport = false;
                    switch (nInd) {
                    case NONE:
                        hasTransport = transport.hasNone();
                        break;
                    case CONFIDENTIAL:
                        hasTransport = transport.hasConfidential();
                        break;
                    case INTEGRAL:
                        hasTransport = transport.hasIntegral();
                        break;
                    }
                    if (hasTransport) {
                        // A buffer is created only when the first method with that guarantee turns
                        // up. A null slot therefore means no method has it, and it is skipped
                        // later.
                        if (bufTransport[nInd] == null) {
                            bufTransport[nInd] = new StringBuffer(methodName);
                        } else {
                            bufTransport[nInd].append(',');
                            bufTransport[nInd].append(methodName);
                        }
                    }
                }
            }
        }
        String actions = bufActions.toString();
        /*
         * All seven standard HTTP methods joined with commas give
         * 38 characters; then the actions are null, i.e. all methods.
         */
        if (actions.length() == Method.ALL_ACTIONS_LENGTH) {
            // In the JACC permission constructors, null actions stand for all HTTP methods. The
            // test here rests only on the length of the joined string.
            actions = null;
        }
        String qualifiedPattern = getQualifiedPattern();
        // A list of permissions for unchecked methods
        List permissions = new ArrayList();
        // If there are any unchecked actions or
        // the whole URL-pattern is unchecked
        if ((actions == null) || (actions.length() > 0)) {
            //ALR0364I PatternHandler build permissions
            Log.logger.logp(Level.INFO,
                            CLASS_NAME,
                            "getUncheckedPermissions()", //$NON-NLS-1$
            Msg.formatter.getString(BUILD_WEBRESOURCE_WEBUSERDATA_PERMISSIONS,
                                    "Unchecked")); //$NON-NLS-1$
            // Unchecked section for WebResourcePermission
            permissions.add(new WebResourcePermission(qualifiedPattern, actions));
            // Unchecked section for Default Web User Data Permission
            permissions.add(new WebUserDataPermission(qualifiedPattern, actions));
        }
        //ALR0365I PatternHandler build WebUserDataPermission
        Log.logger.logp(Level.INFO, CLASS_NAME, "getUncheckedPermissions()", //$NON-NLS-1$
        Msg.formatter.getString(BUILD_USERDATAPERMISSIONS));
        // The list of actions corresponding for specific transports.
        for (int nInd = 0;nInd < TRANSPORTTYPE.length;nInd++) {
            if (bufTransport[nInd] == null) {
                continue;
            }
            // The NONE slot holds null, so its actions stay a plain method list. The other slots
            // get a suffix, giving for example "GET,POST:CONFIDENTIAL".
            String typeTransport = TRANSPORTTYPE[nInd];
            if (typeTransport != null) {
                // The ":GUARANTEE" suffix is the JACC action form that ties the listed methods to
                // a transport type. The merge step relies on this ':' to tell such permissions
                // apart.
                bufTransport[nInd].append(':');
                bufTransport[nInd].append(typeTransport);
            }
            String actionsTransport = bufTransport[nInd].toString();
            permissions.add(new WebUserDataPermission(qualifiedPattern, actionsTransport));
        }
        //ALR0366I PatternHandler merge UserData Permissions        
        Log.logger.logp(Level.INFO, CLASS_NAME, "getUncheckedPermissions()", //$NON-NLS-1$
            Msg.formatter.getString(MERGE_USERDATAPERMISSIONS));
        // Merge the permissions.
        PermissionCollection col = mergeUserDataPermissions(permissions);
        // Return the collection with permissions corresponding to unchecked methods
        Log.logger.exiting(CLASS_NAME,
            "getUncheckedPermissions().Returns " + col);//$NON-NLS-1$
        return col;
    }

    /**
     * This method recieves list of indivudual <code>WebUserDataPermission</code>.
     * It makes a set of merged permissions: permissions with the same name
     * and without transport guarantee get their actions merged.
     * To represent that some actions are restricted to a transport guarantee
     * the actions are presented as <code>HTTP_Method_Name : HTTP_transport_guarantee</code>
     * For example "GET : INTEGRAL"/
     * The list is not changed.  
     * @param permissions a list of WebUserDataPermissions.
     * @return a set of merged permissions. 
     */
    private PermissionCollection mergeUserDataPermissions(List permissions) {
        Log.logger.entering(CLASS_NAME, "mergeUserDataPermissions(" +//$NON-NLS-1$
            permissions + ")"); //$NON-NLS-1$
        PermissionCollection pc = new Permissions();
        //The number of permissions to be merged.
        int numPermissions = (permissions != null) ? permissions.size() : 0;
        for (int mainInd = 0;mainInd < numPermissions;mainInd++) {
            // Main permission
            Permission p = (Permission)permissions.get(mainInd);
            // Actions of main permission
            String mainActions = p.getActions();
            /*
             * Only if it is WebUserDataPermission and actions are not null
             * it is necessary to process.
             */
            if ((p instanceof WebResourcePermission)
                || (mainActions == null)) {
                pc.add(p);
                continue;
            }
            // Cast the permission. All the permission are
            // to be WebUserDataPermission        
            WebUserDataPermission mainPermission = (WebUserDataPermission)p;
            //The name of main permission
            String mainName = mainPermission.getName();
            //ALR0367I search permissions which have the same transport guarantee
            Log.logger.logp(Level.INFO,
                            CLASS_NAME,
                            "mergeUserDataPermissions()", //$NON-NLS-1$
            Msg.formatter.getString(SEARCH_PERMISSIONS));
            /**
             * Flag signalling that merged (but not necessary mergEable)
             * permossion is found
             */
            boolean mergeChecked = false;
            /*
             * Check all the permissions for merging with main one
             * with a sense to have permission with all HTTP methods for
             * merged transport guarantee
             */
            for (int checkInd = 0;checkInd < numPermissions;checkInd++) {
                // The permission to be checked for merge
                Permission pCheck = (Permission)permissions.get(checkInd);
                //Actions of the permission to be checked
                String checkActions = pCheck.getActions();
                /*
                 * Only if it is WebUserDataPermission and actions are not null
                 * it is necessary to process.
                 * In fact for unchecked section nothing to do. 
                 */
                if ((pCheck instanceof WebResourcePermission)
                    || (checkActions == null)) {
                    // These entries never take part in merging with the main permission.
                    continue;
                }
                // Skip the main permission itself.
                if (pCheck.equals(mainPermission)) {
                    continue;
                }
                
                // This is set as soon as any other WebUserDataPermission with non-null actions is
                // seen, whether or not the two can merge.
                mergeChecked = true;

                // Cast the permission.
                WebUserDataPermission checkPermission =
                    (WebUserDataPermission)pCheck;
                // Check if the main contains transport guarantee
                boolean mainHasTransport = (mainActions.indexOf(':') > 0);
                // Check if the checking contains transport guarantee
                boolean checkHasTransport = (checkActions.indexOf(':') > 0);
                // Check whether the names are diferent
                boolean difName = !mainName.equals(checkPermission.getName());
                /**
                 * Permissions are to be merged if
                 * <ol>
                 * <li> both are without transport guarantee.</li>
                 * <li> same patterns</li>
                 * </ol>
                 */
                if (mainHasTransport || checkHasTransport || difName) {
                    //If merge is imposssible, then main is added
                    //into a resulting set.
                    pc.add(p);
                    continue; // No merge
                }

                // Merged actions
                String mergedActions = mainActions + "," + checkActions; //$NON-NLS-1$
                //flag that permission with merged actions already exists.
                boolean exist = false; 
                //Create merged actions
                Permission mergedPermission = 
                    new WebUserDataPermission(mainName, mergedActions);
                //the list of permissions already stored in the resulting set.
                //The equality checking is made not necessarily with main permission.
                for (
                    Enumeration existingPermissions = pc.elements();
                    existingPermissions.hasMoreElements();
                    ) {
                    Permission pExist = (Permission)existingPermissions.nextElement();
                    /*
                     *  Check according to equals() when actions are equal.
                     *  It impies that permission to be inserted are
                     *  without transport parts, because permission to be merged
                     *  are merget already, i.e. with special sign ':'
                     *  has another actions.  
                     */
                    if (pExist.equals(mergedPermission)) {
                        exist = true;
                        break;
                    }
                }
                //Insert permission only if not existing.
                if (!exist) {
                    pc.add(mergedPermission);
                }
                //The end of loop and check
                //Checking done also when some permission allready added
                //and is restricted to some transport guarantee.
            }
            /*
             * Adding main only if no other permission was checked
             * against it, because otherwise pc already contains it
             * or the merged permission.
             * Its equality is checked again with existing ones and
             * it is added if it's unique.
             */
            if (!mergeChecked) {
                //flag that the main permission already exists.
                boolean exist = false; 
                //the list of permissions already stored in the resulting set.
                for (
                    Enumeration existingPermissions = pc.elements();
                    existingPermissions.hasMoreElements();
                    ) {
                    Permission pExist = (Permission)existingPermissions.nextElement();
                    /*
                     *  Check according to equals() when actions are equal.
                     *  It is to notice that main permission could 
                     *  restricted by some transport guarantee.  
                     */
                    if (pExist.equals(mainPermission)) {
                        exist = true;
                        break;
                    }
                }
                //Insert permission only if not existing.
                if (!exist) {
                    pc.add(mainPermission);
                }
            }
        }
        Log.logger.exiting(CLASS_NAME, "mergeUserDataPermissions()"); //$NON-NLS-1$
        return pc;
    }
}
