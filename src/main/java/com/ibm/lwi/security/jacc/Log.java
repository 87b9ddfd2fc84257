/*
 * Supplies one shared logger, named for this package, that the JACC classes use for entry, exit
 * and message logging.
 */
package com.ibm.lwi.security.jacc;

import java.util.logging.Logger;

/**
 * Provides the logger for JACC authorization 
 *
 */
public class Log {
    public static final String _sccs_id = "@(#)26        1.3  src/lwi/security/com.ibm.lwi.security.authorization.jacc/src/com/ibm/lwi/security/jacc/Log.java, lwi_security, 53lwi811, 1123A_53lwi811 6/3/11 08:07:38";
    static Logger logger = Logger.getLogger("com.ibm.lwi.security.jacc");
}
