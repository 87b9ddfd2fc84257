/*
 * Checks hasRole on an application whose two servlets each link a role reference to manager.
 * StockServlet calls it employee, and ReportServlet calls it boss. Each call gives alice a single
 * role and asks about one servlet and one reference.
 */
package com.ibm.lwi.security.jacc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * hasRole() for isUserInRole.
 */
public class HasRoleTest extends ProviderFixture {

    private static boolean hasRole(String role, String servlet, String roleRef) {
        WebApp shop = new WebApp("hasrole-shop").roles("manager", "employee")
            .servlet("StockServlet", "employee", "manager")
            .servlet("ReportServlet", "boss", "manager")
            .request("GET", "/report", false);
        return fragment.hasRole(shop, "alice", new String[] { role }, servlet, roleRef);
    }

    @Test
    public void roleRefIsGrantedToItsLinkedRole() {
        assertTrue(hasRole("manager", "ReportServlet", "boss"));
        // boss is only a name for manager, so holding employee is not enough.
        assertFalse(hasRole("employee", "ReportServlet", "boss"));
    }

    @Test
    public void unreferencedRoleIsGrantedUnderItsOwnName() {
        assertTrue(hasRole("employee", "ReportServlet", "employee"));
        assertFalse(hasRole("manager", "ReportServlet", "employee"));
        // StockServlet's role-ref "employee" links to manager there, and leaves ReportServlet's grant above
        assertTrue(hasRole("manager", "StockServlet", "employee"));
        // Under StockServlet the name employee means the linked manager role, so an actual
        // employee is refused there.
        assertFalse(hasRole("employee", "StockServlet", "employee"));
    }

    @Test
    public void nullServletChecksTheContextLevelGrant() {
        // With a null servlet the reference is read as a role name of its own. boss is not a
        // declared role, so manager gains nothing through it.
        assertTrue(hasRole("employee", null, "employee"));
        assertFalse(hasRole("manager", null, "boss"));
    }

    @Test
    public void nullConfigAnswersTrue() {
        // A null configuration answers true even with no roles, unlike authorize, which denies it.
        assertTrue(fragment.hasRole(null, "alice", new String[0], "ReportServlet", "boss"));
    }
}
