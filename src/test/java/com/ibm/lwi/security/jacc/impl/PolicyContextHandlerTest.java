/*
 * Checks the context handler that the fragment registers. After authorize, the PolicyContext holds
 * the very request that was checked and a Subject. Called directly, the handler refuses a null key
 * and returns null when the data is not a PolicyContextHandlerData.
 */
package com.ibm.lwi.security.jacc.impl;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.lwi.security.jacc.ProviderFixture;
import com.ibm.lwi.security.jacc.WebApp;

import javax.security.auth.Subject;
import javax.security.jacc.PolicyContext;
import javax.security.jacc.PolicyContextException;

import org.junit.Test;

/**
 * The context handler hands the checked request and a Subject to the policy.
 */
public class PolicyContextHandlerTest extends ProviderFixture {

    private static final String HTTP_SERVLET_REQUEST = "javax.servlet.http.HttpServletRequest";

    @Test
    public void checkedRequestAndSubjectAreInThePolicyContext() throws Exception {
        WebApp shop = new WebApp("handler-shop").request("GET", "/catalog", false);
        // With no constraints authorize grants. The call also leaves the request and a Subject in
        // the thread's PolicyContext, which ProviderFixture clears after each test.
        assertTrue(fragment.authorize(shop, "alice", new String[0]));

        assertSame(shop.getRequest(), PolicyContext.getContext(HTTP_SERVLET_REQUEST));
        assertTrue(PolicyContext.getContext("javax.security.auth.Subject.container") instanceof Subject);
    }

    @Test(expected = PolicyContextException.class)
    public void nullKeyIsRefused() throws Exception {
        new PolicyContextHandlerImpl().getContext(null, new PolicyContextHandlerData());
    }

    @Test
    public void dataOfAnotherTypeGivesNull() throws Exception {
        // A String in place of PolicyContextHandlerData gives null rather than an exception.
        assertNull(new PolicyContextHandlerImpl().getContext(HTTP_SERVLET_REQUEST, "request"));
    }
}
