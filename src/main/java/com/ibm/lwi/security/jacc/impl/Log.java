package com.ibm.lwi.security.jacc.impl;

import java.util.logging.Logger;

/**
 * Logger manager to handle message logging for the JACC package.
 * <p>
 */

public class Log
{

    /**
     * Shared by every class in this package, so one logger configuration controls all JACC trace
     * and message output.
     */
    static Logger logger = Logger.getLogger("com.ibm.lwi.security.jacc.impl");

    public static final String _sccs_id = "@(#)35        1.4  src/lwi/security/com.ibm.lwi.security.authorization.jacc/src/com/ibm/lwi/security/jacc/impl/Log.java, lwi_security, 53lwi811, 1123A_53lwi811 6/3/11 08:07:44";
}
