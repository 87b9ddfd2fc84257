package com.ibm.lwi.security.impl;

import java.security.Principal;

/**
 * A principal known by its name only.
 */
public class PrincipalImpl implements Principal {

    private String name;

    /**
     * Constructs a PrincipalImpl
     *
     * @param name the principal name
     */
    public PrincipalImpl(String name) {
        // Stored as given; a null name is kept and returned by getName.
        this.name = name;
    }

    /**
     * @return String the principal name
     */
    public String getName() {
        return name;
    }
}
