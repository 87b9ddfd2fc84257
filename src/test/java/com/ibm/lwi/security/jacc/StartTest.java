/*
 * Checks what constructing a JaccAuthorizationFragment does to JVM-wide state: the factory system
 * property, the installed Policy and the PolicyContext handlers. Each test saves the Policy and
 * both provider properties, then clears the factory property. Afterwards all three are put back,
 * so the constructor sees no factory unless a test sets one.
 */
package com.ibm.lwi.security.jacc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.lwi.security.jacc.impl.PolicyConfigurationFactoryImpl;
import com.ibm.lwi.security.jacc.impl.PolicyImpl;

import java.security.Policy;
import java.util.Arrays;

import javax.security.jacc.PolicyContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The constructor installs the provider.
 */
public class StartTest {

    private static final String POLICY_PROPERTY = "javax.security.jacc.policy.provider";

    private Policy savedPolicy;
    private String savedFactory;
    private String savedPolicyProvider;

    @Before
    public void save() {
        savedPolicy = Policy.getPolicy();
        savedFactory = System.getProperty(ProviderFixture.FACTORY_PROPERTY);
        savedPolicyProvider = System.getProperty(POLICY_PROPERTY);
        // Without this, a factory left by an earlier test would make the constructor skip
        // installing the Policy.
        System.clearProperty(ProviderFixture.FACTORY_PROPERTY);
    }

    @After
    public void restore() {
        Policy.setPolicy(savedPolicy);
        ProviderFixture.restoreProperty(ProviderFixture.FACTORY_PROPERTY, savedFactory);
        ProviderFixture.restoreProperty(POLICY_PROPERTY, savedPolicyProvider);
    }

    @Test
    public void installsFactoryPolicyAndContextHandler() {
        new JaccAuthorizationFragment();

        assertEquals(PolicyConfigurationFactoryImpl.class.getName(),
                     System.getProperty(ProviderFixture.FACTORY_PROPERTY));
        assertTrue(Policy.getPolicy() instanceof PolicyImpl);
        // Both keys must be registered: one for the current request and one for the container's
        // Subject.
        assertTrue(PolicyContext.getHandlerKeys().containsAll(Arrays.asList(
            "javax.servlet.http.HttpServletRequest", "javax.security.auth.Subject.container")));
    }

    @Test
    public void existingFactoryLeavesThePolicyAlone() {
        // The factory property already names the provider, so the constructor leaves the current
        // Policy as it was.
        System.setProperty(ProviderFixture.FACTORY_PROPERTY, PolicyConfigurationFactoryImpl.class.getName());
        Policy before = Policy.getPolicy();

        new JaccAuthorizationFragment();

        assertSame(before, Policy.getPolicy());
    }

    @Test(expected = SecurityException.class)
    public void policyProviderThatCannotBeLoadedIsRefused() {
        // A policy provider class that cannot be loaded makes the constructor throw
        // SecurityException.
        System.setProperty(POLICY_PROPERTY, "com.ibm.lwi.security.jacc.NoSuchPolicy");
        new JaccAuthorizationFragment();
    }
}
