package com.ibm.lwi.security.jacc.impl;

/**
 * The extended implementation of the Exception class for the
 * Policy class.
 */
public class PolicyException extends Exception {

    /**
     * Id string to identify this component in the binary
     */
    public static final String _sccs_id = "@(#)41        1.3  src/lwi/security/com.ibm.lwi.security.authorization.jacc/src/com/ibm/lwi/security/jacc/impl/PolicyException.java, lwi_security, 53lwi811, 1123A_53lwi811 6/3/11 08:07:48";
    /**
     * Serialization version for this Exception subclass; change it only when the serialized form
     * changes incompatibly.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Full class name
     */
    private String CLASS_NAME = PolicyException.class.getName();


    /**
     * Constructs a PolicyException.
     *
     * @param msg detail message
     */
    public PolicyException(String msg) {
        super(msg);

        // The message is concatenated into the log text even when entry tracing is off, so a null
        // msg appears as "null".
        Log.logger.entering(CLASS_NAME, "PolicyException(" + msg + ")");
        Log.logger.exiting(CLASS_NAME, "PolicyException()");
    }

    /**
     * Constructs a new PolicyException with the specified
     * detail message and cause.
     *
     * @param msg detail message
     * @param cause cause of the exception
     */
    public PolicyException(String msg, Throwable cause) {
        super(msg, cause);

        // The cause is rendered through its toString() here, and it is still reachable afterwards
        // via getCause().
        Log.logger.entering(CLASS_NAME, "PolicyException(" + msg + ", " + cause + ")");
        Log.logger.exiting(CLASS_NAME, "PolicyException()");
    }

}
