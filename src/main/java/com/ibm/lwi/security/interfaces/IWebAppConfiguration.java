package com.ibm.lwi.security.interfaces;

import javax.servlet.http.HttpServletRequest;

/**
 * One web application's security description from its deployment descriptor, and the current
 * request, as the web container hands them in. Servlets, role references, security constraints
 * and web resource collections are addressed by their index.
 */
public interface IWebAppConfiguration {

    /** @return the request being authorized */
    HttpServletRequest getRequest();

    /** @return the policy context ID of the web application */
    String getContextID();

    /** @return the number of servlets */
    int getServletsSize();

    /** @return the servlet names */
    String[] getServletNames();

    /** @return the number of security-role-refs of a servlet */
    int getRoleReferenceSize(int servlet);

    /** @return the role-name of a servlet's security-role-ref */
    String getRoleReferenceName(int servlet, int roleRef);

    /** @return the role-link of a servlet's security-role-ref */
    String getRoleReferenceLink(int servlet, int roleRef);

    /** @return the number of security roles */
    int getSecurityRolesSize();

    /** @return the security role names */
    String[] getSecurityRoles();

    /** @return the number of security constraints */
    int getSecurityConstraintsSize();

    /**
     * @return the roles of a constraint's auth-constraint; <code>null</code> if it has no
     *         auth-constraint, empty if no role may enter
     */
    String[] getAuthConstraintRoles(int constraint);

    /** @return the transport guarantee of a constraint: NONE, INTEGRAL, CONFIDENTIAL or null */
    String getTransportGuarantee(int constraint);

    /** @return the number of web resource collections of a constraint */
    int getWebResourceCollectionSize(int constraint);

    /** @return the HTTP methods of a web resource collection; <code>null</code> for every method */
    String[] getHttpMethods(int constraint, int collection);

    /** @return the URL patterns of a web resource collection */
    String[] getUrlPatterns(int constraint, int collection);
}
