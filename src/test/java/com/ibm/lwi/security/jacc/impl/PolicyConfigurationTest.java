/*
 * Drives the JACC policy configuration life cycle through the factory installed by
 * ProviderFixture's fragment. It covers opening, adding, commit and in-service state, delete,
 * reopening with and without removal, and linking. Each test uses its own context ID.
 */
package com.ibm.lwi.security.jacc.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.lwi.security.jacc.ProviderFixture;

import javax.security.jacc.PolicyConfiguration;
import javax.security.jacc.PolicyConfigurationFactory;
import javax.security.jacc.PolicyContextException;
import javax.security.jacc.WebResourcePermission;

import org.junit.Test;

/**
 * The factory and the states of a policy configuration.
 */
public class PolicyConfigurationTest extends ProviderFixture {

    private static final WebResourcePermission PERMISSION = new WebResourcePermission("/x", "GET");

    private static PolicyConfigurationFactory factory() throws Exception {
        return PolicyConfigurationFactory.getPolicyConfigurationFactory();
    }

    @Test
    public void openCommitAndInService() throws Exception {
        assertTrue(factory() instanceof PolicyConfigurationFactoryImpl);
        // true as the second argument opens the context with its statements removed.
        PolicyConfiguration conf = factory().getPolicyConfiguration("conf-commit", true);
        conf.addToUncheckedPolicy(PERMISSION);
        // Adding statements alone does not put the context in service; commit does.
        assertFalse(factory().inService("conf-commit"));

        conf.commit();

        assertTrue(factory().inService("conf-commit"));
        // Opening without removal returns the same committed object.
        assertSame(conf, factory().getPolicyConfiguration("conf-commit", false));
        assertFalse(factory().inService("conf-unknown"));
    }

    @Test(expected = UnsupportedOperationException.class)
    public void addAfterCommitIsUnsupported() throws Exception {
        PolicyConfiguration conf = factory().getPolicyConfiguration("conf-add", true);
        conf.commit();
        // Once committed, the configuration refuses new statements with
        // UnsupportedOperationException.
        conf.addToRole("clerk", PERMISSION);
    }

    @Test(expected = UnsupportedOperationException.class)
    public void commitAfterDeleteIsUnsupported() throws Exception {
        PolicyConfiguration conf = factory().getPolicyConfiguration("conf-delete", true);
        conf.delete();
        // A deleted configuration cannot be committed.
        conf.commit();
    }

    @Test
    public void removeEmptiesAndReopens() throws Exception {
        PolicyConfiguration conf = factory().getPolicyConfiguration("conf-remove", true);
        conf.addToUncheckedPolicy(PERMISSION);
        conf.commit();

        // Reopening with removal takes the context out of service and drops the unchecked
        // statement. The two implies checks after the new commit confirm this.
        PolicyConfiguration again = factory().getPolicyConfiguration("conf-remove", true);
        assertFalse(again.inService());
        again.addToExcludedPolicy(PERMISSION);
        again.commit();
        // The cast reaches the implementation's permission collections, which the JACC interface
        // does not expose.
        assertFalse(((PolicyConfigurationImpl) again).getUncheckedPermissions().implies(PERMISSION));
        assertTrue(((PolicyConfigurationImpl) again).getExcludedPermissions().implies(PERMISSION));
    }

    @Test
    public void deletedContextIsReopenedWithoutRemove() throws Exception {
        PolicyConfiguration conf = factory().getPolicyConfiguration("conf-reopen", true);
        conf.commit();
        conf.delete();

        // The test passes by not throwing: a deleted context opened without removal still accepts
        // addToRole.
        factory().getPolicyConfiguration("conf-reopen", false).addToRole("clerk", PERMISSION);
    }

    @Test(expected = PolicyContextException.class)
    public void nullRoleIsRefused() throws Exception {
        // A null role name is refused with PolicyContextException.
        factory().getPolicyConfiguration("conf-role", true).addToRole(null, PERMISSION);
    }

    @Test
    public void linkToItselfIsRefused() throws Exception {
        PolicyConfiguration conf = factory().getPolicyConfiguration("conf-link", true);
        conf.linkConfiguration(factory().getPolicyConfiguration("conf-other", true));
        try {
            // Linking to another context succeeds, but linking a configuration to itself throws
            // IllegalArgumentException.
            conf.linkConfiguration(conf);
            fail("linked to itself");
        } catch (IllegalArgumentException expected) {
            // refused
        }
    }
}
