/*
 * Exercises authorize on one web application with eight constraints. Each call builds a new WebApp
 * carrying the request under test and asks the fragment shared through ProviderFixture about user
 * alice. The cases cover transport guarantees, an excluded pattern, unchecked patterns and
 * methods, the "*" role, best-match order among exact, path-prefix and extension patterns,
 * locale-independent case handling, and a null configuration.
 */
package com.ibm.lwi.security.jacc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Test;

/**
 * authorize() on the constraints of one web application.
 */
public class AuthorizeTest extends ProviderFixture {

    private static final String[] NO_ROLES = {};

    /**
     * Every call rebuilds the same constraints under the same context ID. Only the request and the
     * user's roles change.
     */
    private static boolean authorize(String method, String path, boolean secure, String... roles) {
        WebApp shop = new WebApp("authorize-shop").roles("manager", "employee")
            .constraint(new String[] { "manager" }, "CONFIDENTIAL", null, "/admin/*")
            .constraint(NO_ROLES, null, null, "/private/*")
            .constraint(new String[] { "*" }, null, null, "/staff/*")
            .constraint(null, null, new String[] { "GET" }, "/catalog/*")
            .constraint(new String[] { "employee" }, null, new String[] { "POST" }, "/orders/*")
            .constraint(new String[] { "employee" }, null, null, "*.pdf")
            .constraint(new String[] { "manager" }, null, null, "/catalog/prices")
            .constraint(new String[] { "employee" }, null, null, "/catalog/stock/*")
            .request(method, path, secure);
        return fragment.authorize(shop, "alice", roles);
    }

    @Test
    public void confidentialRoleConstraint() {
        assertTrue(authorize("GET", "/admin/report", true, "manager"));
        assertFalse(authorize("GET", "/admin/report", false, "manager"));
        assertFalse(authorize("GET", "/admin/report", true, "employee"));
    }

    @Test
    public void excludedPatternIsDeniedToEveryone() {
        assertFalse(authorize("GET", "/private/file", true, "manager", "employee"));
    }

    @Test
    public void uncheckedPatternsAndMethodsNeedNoRole() {
        assertTrue(authorize("GET", "/catalog/list", false));
        assertTrue(authorize("GET", "/orders/7", false));
        assertFalse(authorize("POST", "/orders/7", false));
        assertTrue(authorize("POST", "/orders/7", false, "employee"));
        // /index.html matches no pattern, so it needs no role.
        assertTrue(authorize("GET", "/index.html", false));
    }

    @Test
    public void allRolesConstraintGrantsDeclaredRolesOnly() {
        assertTrue(authorize("GET", "/staff/rota", false, "employee"));
        // "*" covers only the declared roles, manager and employee, so the undeclared role guest
        // is refused.
        assertFalse(authorize("GET", "/staff/rota", false, "guest"));
        assertFalse(authorize("GET", "/staff/rota", false));
    }

    @Test
    public void bestMatchingPatternDecides() {
        // exact beats path prefix; a longer path prefix beats a shorter one
        assertTrue(authorize("GET", "/catalog/prices", false, "manager"));
        assertFalse(authorize("GET", "/catalog/prices", false, "employee"));
        assertTrue(authorize("GET", "/catalog/stock/7", false, "employee"));
        assertFalse(authorize("GET", "/catalog/stock/7", false));
        // a path prefix beats an extension pattern
        assertTrue(authorize("GET", "/admin/report.pdf", true, "manager"));
        assertFalse(authorize("GET", "/admin/report.pdf", true, "employee"));
        assertTrue(authorize("GET", "/docs/guide.pdf", false, "employee"));
        assertFalse(authorize("GET", "/docs/guide.pdf", false));
    }

    @Test
    public void lowercaseTransportAndMethodReadTheSameInATurkishLocale() {
        Locale saved = Locale.getDefault();
        // In a Turkish default locale, locale-sensitive case changes map i to a different letter.
        // "confidential" and "options" must therefore still read as CONFIDENTIAL and OPTIONS.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            WebApp shop = new WebApp("authorize-turkish").roles("manager")
                .constraint(new String[] { "manager" }, "confidential", new String[] { "options" }, "/admin/*");
            // The plain request is refused and the secure one granted, which shows that both the
            // lowercase guarantee and the lowercase method took effect.
            assertFalse(fragment.authorize(shop.request("OPTIONS", "/admin/report", false), "alice", new String[] { "manager" }));
            assertTrue(fragment.authorize(shop.request("OPTIONS", "/admin/report", true), "alice", new String[] { "manager" }));
        } finally {
            // Restoring the default in finally keeps the Turkish locale out of later tests in the
            // same JVM.
            Locale.setDefault(saved);
        }
    }

    @Test
    public void nullConfigIsDenied() {
        // A missing configuration is a denial, not an exception.
        assertFalse(fragment.authorize(null, "alice", new String[] { "manager" }));
    }
}
