package com.ibm.lwi.security.jacc;

import com.ibm.lwi.security.interfaces.IWebAppConfiguration;

import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

/**
 * Manages certain infromation regarding security constraints of configuration
 * data.
 */
public class SecurityConstraintsManager {

  public static final String _sccs_id = "@(#)31        1.2  src/lwi/security/com.ibm.lwi.security.authorization.jacc/src/com/ibm/lwi/security/jacc/SecurityConstraintsManager.java, lwi_security, 53lwi811, 1123A_53lwi811 6/3/11 08:07:41";

  /**
   * Log support.
   */
  private String CLASS_NAME = com.ibm.lwi.security.jacc.SecurityConstraintsManager.class.getName();

  /**
   * Message key in resource bundle.
   */
  private String BUILD_PATTERNS = "ALR0368I_SecurityConstraintsManager_build_patterns";
  /**
   * Message key in resource bundle.
   */
  private String ADD_PERMISSION = "ALR0369I_SecurityConstraintsManager_add_permission";

  /**
   * maps url pattern string(String) to the pattern handler(PatternHandler)
   */
  private Map mapPatternHandlers;

  /**
   * Excluded permissions
   */
  private PermissionCollection permissionsExcluded;

  /**
   * Unchecked permissions
   */
  private PermissionCollection permissionsUnchecked;

  /**
   * Role permissions map
   */
  private Map mapRolePermissions;

  /**
   * Creates SecutityCOnstraintsManager using given web application
   * configuration.
   * 
   * @param config
   *          IWebAppConfiguration - web application configuration data.
   */
  public SecurityConstraintsManager(IWebAppConfiguration config) {
    Log.logger.entering(CLASS_NAME, "SecurityConstraintsManager(" + config + ")");

    // A null configuration fails here instead of later inside initConstraints.
    if (config == null) {
      IllegalArgumentException exp = new IllegalArgumentException("The given config is null");
      Log.logger.throwing(CLASS_NAME, "SecurityConstraintsManager", exp);
      throw exp;
    }//if

    mapPatternHandlers = new HashMap();
    permissionsExcluded = new Permissions();
    permissionsUnchecked = new Permissions();
    mapRolePermissions = new HashMap();

    // Order matters: handlers for every configured pattern must exist before qualification, and
    // qualification must finish before permissions are built from the handlers.
    initConstraints(config);
    verifyPatternNames();

    buildPermissions();

    Log.logger.exiting(CLASS_NAME, "SecurityConstraintsManager()");
  }//SecurityConstraintsManager

  /**
   * Returns encapsulated excluded permissions.
   * 
   * @return PermissionCollection The excluded permissions.
   */
  public PermissionCollection getExcludedPermissions() {
    Log.logger.entering(CLASS_NAME, "getExcludedPermissions()");
    Log.logger.exiting(CLASS_NAME, "getExcludedPermissions()" + ".Returns " + permissionsExcluded);

    // This returns the live collection and not a copy, so callers see and can change this
    // manager's state.
    return permissionsExcluded;
  }//getExcludedPermissions

  /**
   * Returns encapsulated unchecked permissions.
   * 
   * @return PermissionCollection The unchecked permissions.
   */
  public PermissionCollection getUncheckedPermissions() {
    Log.logger.entering(CLASS_NAME, "getUncheckedPermissions()");
    Log.logger.exiting(CLASS_NAME, "getUncheckedPermissions()" + ".Returns " + permissionsUnchecked);

    return permissionsUnchecked;
  }//getUncheckedPermissions

  /**
   * Returns permissions based on roles.
   * 
   * @return Map Map maps role(String) to PermissionsCollection.
   */
  public Map getRolePermissions() {
    Log.logger.entering(CLASS_NAME, "getRolePermissions()");
    Log.logger.exiting(CLASS_NAME, "getRolePermissions()" + ".Returns " + mapRolePermissions);

    // The map is returned directly. Keys are role names and values are PermissionCollection.
    return mapRolePermissions;
  }//getRolePermissions

  /**
   * Creates and initializes pattern handlers according to configuration
   * security constraints.
   * 
   * @param config
   *          IWebAppConfiguration Configuration data.
   */
  private void initConstraints(IWebAppConfiguration config) {
    Log.logger.entering(CLASS_NAME, "initConstraints(" + config + ")");

    String[] securityRoles = config.getSecurityRoles();

    int numSecurityConstraints = config.getSecurityConstraintsSize();
    for (int secConstInd = 0; secConstInd < numSecurityConstraints; secConstInd++) {

      String[] authRoles = config.getAuthConstraintRoles(secConstInd);
      // A null role array means no auth constraint, so the methods are unchecked; an empty but
      // non-null array means excluded. The two cases must stay distinct.
      boolean hasAuthRoles = authRoles != null;
      String transportGuarantee = config.getTransportGuarantee(secConstInd);

      Log.logger.logp(Level.INFO, CLASS_NAME, "initConstraints()", Msg.formatter.getString(BUILD_PATTERNS));

      int webRcLim = config.getWebResourceCollectionSize(secConstInd);
      for (int webRcInd = 0; webRcInd < webRcLim; webRcInd++) {

        String[] methods = config.getHttpMethods(secConstInd, webRcInd);
        if (methods == null) {
          // With no HTTP methods listed, the collection covers every method in Method.METHODS.
          methods = Method.METHODS;
        }//if

        String[] urlPatterns = config.getUrlPatterns(secConstInd, webRcInd);
        // A web resource collection with no URL patterns adds nothing.
        int urlPatternLim = urlPatterns != null ? urlPatterns.length : 0;
        for (int urlPatternInd = 0; urlPatternInd < urlPatternLim; urlPatternInd++) {

          String urlPatternString = urlPatterns[urlPatternInd];

          // One handler per distinct pattern string; later constraints on the same pattern
          // accumulate into the same handler.
          PatternHandler patternHandler = (PatternHandler) mapPatternHandlers.get(urlPatternString);
          if (patternHandler == null) {
            patternHandler = new PatternHandler(urlPatternString);
            mapPatternHandlers.put(urlPatternString, patternHandler);
          }//if

          if (hasAuthRoles) {
            // An auth constraint naming no roles excludes the methods for everyone.
            if (authRoles.length == 0) {
              patternHandler.addExcludedMethods(methods, transportGuarantee);
            }//if
            else {
              int roleLim = authRoles.length;
              for (int roleInd = 0; roleInd < roleLim; roleInd++) {
                String roleName = authRoles[roleInd];
                // The role "*" expands to every declared security role. The roleName.equals call
                // throws if the array holds a null entry.
                if (roleName.equals("*")) {
                  patternHandler.addRolesMethods(securityRoles, methods, transportGuarantee);
                }//if
                else {
                  patternHandler.addRoleMethods(roleName, methods, transportGuarantee);
                }//if
              }//for
            }//if
          }//if
          else {
            // Unchecked methods still carry the constraint's transport guarantee.
            patternHandler.addUncheckedMethods(methods, transportGuarantee);
          }//if
        }//for urlPatternInd - all url patterns
      }//for webRcInd - all web resource collections
    }//for secConstInd - all security constraints

    Log.logger.exiting(CLASS_NAME, "initConstraints()");
  }//initConstraints

  /**
   * Verifies pattern comparison via PatternHandler.
   */
  private void verifyPatternNames() {
    Log.logger.entering(CLASS_NAME, "verifyPatternNames()");

    // introduce "/" as default pattern
    if (!mapPatternHandlers.containsKey("/")) {
      // The default pattern "/" is always present, even with no constraint on it, so unmatched
      // requests have a handler.
      mapPatternHandlers.put("/", new PatternHandler("/"));
    }//if

    // generate new List of pattern
    ArrayList allPatterns = new ArrayList(mapPatternHandlers.keySet().size());
    Iterator it = mapPatternHandlers.keySet().iterator();
    while (it.hasNext()) {
      // The sorted list is built once from all keys, including the added "/", and is only read in
      // the loop below.
      allPatterns.add(new Pattern((String) it.next()));
    }//while
    Collections.sort(allPatterns);

    // via hashMap iterator, detect all patterns checked
    it = mapPatternHandlers.keySet().iterator();
    while (it.hasNext()) {
      String patternKey = (String) it.next();
      Pattern curPattern = new Pattern(patternKey);

      PatternHandler patternHandler = (PatternHandler) mapPatternHandlers.get(patternKey);
      int nLim = allPatterns.size();
      for (int nInd = 0; nInd < nLim; nInd++) {// via set of pattern
        Pattern checkPattern = (Pattern) allPatterns.get(nInd);
        // A path-prefix pattern is qualified by longer path-prefix patterns and exact patterns it
        // matches, never by itself.
        if (/* path-prefix */curPattern.isPathPrefixType() && curPattern.isMatching(checkPattern)) {
          if (checkPattern.isPathPrefixType() && !curPattern.equals(checkPattern)) {
            patternHandler.addQualifiedPattern(checkPattern);
          }//if
          else if (checkPattern.isExactType()) {
            patternHandler.addQualifiedPattern(checkPattern);
          }//if
        }//if
        else if (/* extention */curPattern.isExtensionType()) {
          // An extension pattern is qualified by every path-prefix pattern, and by exact patterns
          // it matches.
          if (checkPattern.isPathPrefixType() || (curPattern.isMatching(checkPattern) && checkPattern.isExactType())) {
            patternHandler.addQualifiedPattern(checkPattern);
          }//if
        }//if
        else if (/* default */curPattern.isDefaultType()) {
          // The default pattern is qualified by every other pattern.
          if (!checkPattern.isDefaultType()) {
            patternHandler.addQualifiedPattern(checkPattern);
          }//if
        }//if
        else if (/* exact */curPattern.isExactType()) {
        }//if
      }//for
    }//while that checks whole set of keys

    Log.logger.exiting(CLASS_NAME, "verifyPatternNames()");
  }//verifyPatternNames

  /**
   * Generates permissions using partial patterns' permissions.
   */
  private void buildPermissions() {
    Log.logger.entering(CLASS_NAME, "buildPermissions()");

    Iterator it = mapPatternHandlers.values().iterator();
    while (it.hasNext()) {
      PatternHandler patternHandler = (PatternHandler) it.next();

      // Irrelevant handlers contribute nothing to any collection.
      if (patternHandler.isIrrelevant()) {
        continue;
      }//if

      if (patternHandler.isDefault()) {
        // The default handler contributes only unchecked permissions. Its excluded and role
        // permissions are not copied.
        addPermissions(patternHandler.getUncheckedPermissions(), permissionsUnchecked);
      }//if
      else {
        // Permissions from all handlers are merged into the same collections, so a permission from
        // several patterns is added to each collection more than once.
        addPermissions(patternHandler.getExcludedPermissions(), permissionsExcluded);
        addPermissions(patternHandler.getUncheckedPermissions(), permissionsUnchecked);
        addRolePermissions(patternHandler.getRolesPermissions());
      }//if
    }//while

    Log.logger.exiting(CLASS_NAME, "buildPermissions()");
  }//buildPermissions

  /**
   * Adds permissions from 'src'(from) to 'dest'(to).
   * 
   * @param src
   *          PermissionCollection Source permissions.
   * @param dest
   *          PermissionCollection Destination permissions storage.
   */
  private void addPermissions(PermissionCollection src, PermissionCollection dest) {
    Log.logger.entering(CLASS_NAME, "addPermissions()");

    // A null source is skipped; an empty one adds nothing.
    if (src != null) {
      Enumeration e = src.elements();
      while (e.hasMoreElements()) {
        Permission p = (Permission) e.nextElement();
        Log.logger.logp(Level.INFO, CLASS_NAME, "addPermissions()", Msg.formatter.getString(ADD_PERMISSION, p));
        dest.add(p);
      }//while
    }//if

    Log.logger.exiting(CLASS_NAME, "addPermissions()");
  }//addPermissions

  /**
   * Adds role permissions from given map to existing one.
   * 
   * @param addPermissions
   *          Map authorizeRoles to PermissionCollection used to add permissions
   *          to existing ones.
   */
  private void addRolePermissions(Map addPermissions) {
    Log.logger.entering(CLASS_NAME, "addRolePermissions()");
    // A handler with no role map leaves the existing role permissions unchanged.
    if (addPermissions == null) {
      Log.logger.exiting(CLASS_NAME, "addRolePermissions()" + ".Returned");
      return;
    }//if

    Iterator it = addPermissions.keySet().iterator();
    while (it.hasNext()) {
      String roleName = (String) it.next();
      PermissionCollection permissions = (PermissionCollection) addPermissions.get(roleName);

      // Roles whose collection is null are skipped and get no entry in the map.
      if (permissions != null) {
        // find role permissions in local structure
        PermissionCollection rolePermissions = (PermissionCollection) mapRolePermissions.get(roleName);
        // A role's collection is created the first time the role appears, then shared by later
        // handlers.
        if (rolePermissions == null) {// if role permissions don't exist, create
          // one
          rolePermissions = new Permissions();
          mapRolePermissions.put(roleName, rolePermissions);
        }//if

        // add permissions according to existed role
        Enumeration e = permissions.elements();
        while (e.hasMoreElements()) {
          Permission p = (Permission) e.nextElement();
          rolePermissions.add(p);
          Log.logger.logp(Level.INFO, CLASS_NAME, "addPermissions()", Msg.formatter.getString(ADD_PERMISSION, p));
        }//while
      }//if
    }//while
    Log.logger.exiting(CLASS_NAME, "addRolePermissions()");
  }//addRolePermissions

}//SecurityConstraintsManager
