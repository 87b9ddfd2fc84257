/*
 * Follows one policy context, wpm-shop, through two WebPermissionManagers. The first builds a
 * guarded policy. The second, for the same context ID, replaces it with an open one, and deleting
 * the second takes the context out of service. Checks on the first manager after each step show it
 * answers from the context's current policy, not the one it built.
 */
package com.ibm.lwi.security.jacc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.security.jacc.PolicyConfigurationFactory;

import org.junit.Test;

/**
 * A manager builds, replaces and deletes its context's policy.
 */
public class WebPermissionManagerTest extends ProviderFixture {

    private static final String[] MANAGER = { "manager" };
    private static final String[] NO_ROLES = {};

    @Test
    public void newManagerReplacesThePolicyAndDeleteTakesItOutOfService() throws Exception {
        WebApp guarded = new WebApp("wpm-shop").roles("manager")
            .constraint(MANAGER, "CONFIDENTIAL", null, "/admin/*").request("GET", "/admin/report", false);
        WebPermissionManager first = new WebPermissionManager(guarded);
        assertFalse(first.checkWebUserDataPermission(guarded.getRequest(), "alice", MANAGER));
        assertTrue(first.checkWebResourcePermission(guarded.getRequest(), "alice", MANAGER));
        assertFalse(first.checkWebResourcePermission(guarded.getRequest(), "bob", NO_ROLES));

        WebApp open = new WebApp("wpm-shop").roles("manager")
            .constraint(null, null, null, "/admin/*").request("GET", "/admin/report", false);
        WebPermissionManager second = new WebPermissionManager(open);
        assertTrue(second.checkWebUserDataPermission(open.getRequest(), "bob", NO_ROLES));
        // The first manager now grants bob, because the second replaced the policy under the
        // shared context ID.
        assertTrue(first.checkWebResourcePermission(open.getRequest(), "bob", NO_ROLES));

        second.delete();
        assertFalse(PolicyConfigurationFactory.getPolicyConfigurationFactory().inService("wpm-shop"));
        // Once the context is out of service, even the open pattern is refused.
        assertFalse(first.checkWebResourcePermission(open.getRequest(), "bob", NO_ROLES));
    }
}
