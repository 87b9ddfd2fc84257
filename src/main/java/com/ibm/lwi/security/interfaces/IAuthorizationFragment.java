package com.ibm.lwi.security.interfaces;

/**
 * The authorization fragment that a web container loads to decide on the requests of its web
 * applications.
 */
public interface IAuthorizationFragment {

    /**
     * Checks whether a user may access the resource of the configuration's current request.
     *
     * @param config the web application configuration and its current request
     * @param username the name of the user
     * @param arrRoles the roles of the user
     * @return <code>true</code> if access is granted
     */
    boolean authorize(IWebAppConfiguration config, String username, String[] arrRoles);

    /**
     * Checks whether a user is a member of a role, as a servlet names it.
     *
     * @param config the web application configuration and its current request
     * @param username the name of the user
     * @param arrRoles the roles of the user
     * @param servletName the servlet whose role reference is checked
     * @param roleRef the role reference
     * @return <code>true</code> if the user is a member of the role
     */
    boolean hasRole(IWebAppConfiguration config, String username, String[] arrRoles, String servletName, String roleRef);
}
