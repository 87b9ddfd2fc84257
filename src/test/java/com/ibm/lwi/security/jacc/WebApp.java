/*
 * Builds an IWebAppConfiguration for the tests with chained calls. Roles, servlets with their role
 * references, and constraints are collected in order, and request sets the proxy request that
 * authorize and hasRole read. The getters' index arguments address these lists in insertion order.
 * Each constraint has exactly one web resource collection, so the collection index is ignored.
 */
package com.ibm.lwi.security.jacc;

import com.ibm.lwi.security.interfaces.IWebAppConfiguration;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * The container's part in the tests: one web application's security description and its
 * current request.
 */
public class WebApp implements IWebAppConfiguration {

    private final String contextID;
    private String[] roles = new String[0];
    private final List<String> servlets = new ArrayList<String>();
    /**
     * Entry i holds the name and link pairs of servlet i, kept in step with servlets.
     */
    private final List<String[]> roleRefs = new ArrayList<String[]>();
    /**
     * Each entry is {authRoles, transport, methods, patterns}. The getters cast by position, so
     * this order must match constraint().
     */
    private final List<Object[]> constraints = new ArrayList<Object[]>();
    private HttpServletRequest request;

    public WebApp(String contextID) {
        this.contextID = contextID;
    }

    public WebApp roles(String... roleNames) {
        // The array passed in is stored as given and replaces any earlier roles.
        roles = roleNames;
        return this;
    }

    /** Adds a servlet with security-role-refs given as name, link, name, link... */
    public WebApp servlet(String name, String... refNameLinks) {
        servlets.add(name);
        roleRefs.add(refNameLinks);
        return this;
    }

    /** Adds a constraint of one web resource collection; authRoles null: no auth-constraint. */
    public WebApp constraint(String[] authRoles, String transport, String[] methods, String... patterns) {
        // Any of the first three values may be null: no auth-constraint, no transport guarantee,
        // or every method.
        constraints.add(new Object[] { authRoles, transport, methods, patterns });
        return this;
    }

    /** Sets the current request, under the context path "/app". */
    public WebApp request(final String method, final String path, final boolean secure) {
        // Each call replaces the current request. getRequest returns null until request has been
        // called.
        request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
            new Class<?>[] { HttpServletRequest.class }, (proxy, m, args) -> {
                switch (m.getName()) {
                case "getMethod": return method;
                // The URI carries the context path /app in front, as a container's would.
                case "getRequestURI": return "/app" + path;
                case "getContextPath": return "/app";
                case "isSecure": return secure;
                case "toString": return method + " /app" + path;
                default: return null;
                }
            });
        return this;
    }

    public HttpServletRequest getRequest() { return request; }
    public String getContextID() { return contextID; }
    public int getServletsSize() { return servlets.size(); }
    public String[] getServletNames() { return servlets.toArray(new String[0]); }
    /**
     * Integer division counts pairs: "boss", "manager" gives one reference, and an odd trailing
     * name is not counted.
     */
    public int getRoleReferenceSize(int servlet) { return roleRefs.get(servlet).length / 2; }
    /**
     * Reference r keeps its name at 2r and its link at 2r+1, so r = 1 reads indices 2 and 3.
     */
    public String getRoleReferenceName(int servlet, int roleRef) { return roleRefs.get(servlet)[2 * roleRef]; }
    public String getRoleReferenceLink(int servlet, int roleRef) { return roleRefs.get(servlet)[2 * roleRef + 1]; }
    public int getSecurityRolesSize() { return roles.length; }
    public String[] getSecurityRoles() { return roles; }
    public int getSecurityConstraintsSize() { return constraints.size(); }
    public String[] getAuthConstraintRoles(int constraint) { return (String[]) constraints.get(constraint)[0]; }
    public String getTransportGuarantee(int constraint) { return (String) constraints.get(constraint)[1]; }
    public int getWebResourceCollectionSize(int constraint) { return 1; }
    public String[] getHttpMethods(int constraint, int collection) { return (String[]) constraints.get(constraint)[2]; }
    public String[] getUrlPatterns(int constraint, int collection) { return (String[]) constraints.get(constraint)[3]; }
}
