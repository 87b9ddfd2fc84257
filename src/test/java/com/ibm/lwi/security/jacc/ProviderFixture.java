package com.ibm.lwi.security.jacc;

import java.security.Policy;

import javax.security.jacc.PolicyContext;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Installs the provider as the container does before the tests of a class, and puts back the
 * JVM-wide state that it and the checks change.
 */
public abstract class ProviderFixture {

    public static final String FACTORY_PROPERTY = "javax.security.jacc.PolicyConfigurationFactory.provider";

    /** The fragment that the container started for the tests of the class. */
    protected static JaccAuthorizationFragment fragment;

    private static Policy savedPolicy;
    private static String savedFactory;

    @BeforeClass
    public static void installProvider() {
        savedPolicy = Policy.getPolicy();
        savedFactory = System.getProperty(FACTORY_PROPERTY);
        // Constructing the fragment installs the factory, the policy and the context handler, so
        // the state is saved first.
        fragment = new JaccAuthorizationFragment();
    }

    @AfterClass
    public static void restoreProvider() {
        // The Policy and the system property are JVM-wide. Restoring them keeps later test classes
        // from seeing this provider.
        Policy.setPolicy(savedPolicy);
        restoreProperty(FACTORY_PROPERTY, savedFactory);
    }

    @After
    public void clearPolicyContext() {
        // The context ID and handler data are per thread; clearing them stops one test's context
        // from reaching the next.
        PolicyContext.setContextID(null);
        PolicyContext.setHandlerData(null);
    }

    public static void restoreProperty(String name, String value) {
        // System.setProperty throws NullPointerException on a null value, so an unset property is
        // cleared instead.
        if (value == null)
            System.clearProperty(name);
        else
            System.setProperty(name, value);
    }
}
