/*
 * Checks the installed Policy against a context named policy. Before each test the context is
 * committed with SECRET excluded, OPEN unchecked, and SECRET and DESK granted to role clerk. Role
 * membership comes from the ProtectionDomain's principals, each named after a role. The context ID
 * is set on the thread so the Policy reads this configuration. A last test asks about permissions
 * that are not web permissions.
 */
package com.ibm.lwi.security.jacc.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.lwi.security.impl.PrincipalImpl;
import com.ibm.lwi.security.jacc.ProviderFixture;

import java.net.URL;
import java.security.AllPermission;
import java.security.CodeSource;
import java.security.Policy;
import java.security.Principal;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.PropertyPermission;

import javax.security.jacc.PolicyConfiguration;
import javax.security.jacc.PolicyConfigurationFactory;
import javax.security.jacc.PolicyContext;
import javax.security.jacc.WebResourcePermission;

import org.junit.Before;
import org.junit.Test;

/**
 * The installed PolicyImpl answers web permissions from the thread's context.
 */
public class PolicyImplTest extends ProviderFixture {

    private static final WebResourcePermission SECRET = new WebResourcePermission("/secret", "GET");
    private static final WebResourcePermission DESK = new WebResourcePermission("/desk", "GET");
    private static final WebResourcePermission OPEN = new WebResourcePermission("/open", "GET");

    /**
     * Each role becomes a PrincipalImpl of that name. The code source carries no certificates, and
     * the domain has no permissions or class loader.
     */
    private static ProtectionDomain domain(String... roles) throws Exception {
        Principal[] principals = new Principal[roles.length];
        for (int i = 0; i < roles.length; i++)
            principals[i] = new PrincipalImpl(roles[i]);
        return new ProtectionDomain(new CodeSource(new URL("file://policy"), (Certificate[]) null),
                                    null, null, principals);
    }

    @Before
    public void configure() throws Exception {
        PolicyConfiguration conf = PolicyConfigurationFactory.getPolicyConfigurationFactory()
            .getPolicyConfiguration("policy", true);
        conf.addToExcludedPolicy(SECRET);
        conf.addToUncheckedPolicy(OPEN);
        conf.addToRole("clerk", SECRET);
        conf.addToRole("clerk", DESK);
        conf.commit();
        // Setting the ID after commit points this thread at the finished configuration.
        // ProviderFixture clears it after each test.
        PolicyContext.setContextID("policy");
    }

    @Test
    public void excludedUncheckedAndRolePermissions() throws Exception {
        Policy policy = Policy.getPolicy();
        assertTrue(policy.implies(domain("clerk"), DESK));
        assertFalse(policy.implies(domain("guest"), DESK));
        // The exclusion wins over clerk's grant of SECRET.
        assertFalse(policy.implies(domain("clerk"), SECRET));
        // An unchecked permission needs no principal at all.
        assertTrue(policy.implies(domain(), OPEN));
    }

    @Test
    public void contextNotInServiceDenies() throws Exception {
        // Reopening with removal takes the context out of service, so even the unchecked OPEN is
        // refused.
        PolicyConfigurationFactory.getPolicyConfigurationFactory().getPolicyConfiguration("policy", true);
        assertFalse(Policy.getPolicy().implies(domain(), OPEN));
    }

    @Test
    public void earlierPolicyAnswersOtherPermissions() throws Exception {
        Policy policy = Policy.getPolicy();
        // Neither is a web permission. Reading java.version is expected to be granted and
        // AllPermission refused.
        assertTrue(policy.implies(domain(), new PropertyPermission("java.version", "read")));
        assertFalse(policy.implies(domain(), new AllPermission()));
    }
}
