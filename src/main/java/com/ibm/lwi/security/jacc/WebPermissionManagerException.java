package com.ibm.lwi.security.jacc;

/**
 * WebPermissionManagerException
 */
public class WebPermissionManagerException extends Exception 
{
    /**
     * <p>SCCS information.</p>
     */
    public static final String _sccs_id = "@(#)34        1.2  src/lwi/security/com.ibm.lwi.security.authorization.jacc/src/com/ibm/lwi/security/jacc/WebPermissionManagerException.java, lwi_security, 53lwi811, 1123A_53lwi811 6/3/11 08:07:43";

    /**
     * Instance field used only for the trace calls in the constructors.
     */
    private String CLASS_NAME = WebPermissionManagerException.class.getName();

    private static final long serialVersionUID = 1L;

    /**
     * This constructor construct a Exception with the message.
     * @param message exception message
     */
    public WebPermissionManagerException(String message) 
    {
        // The constructors trace unconditionally, with no isLoggable check. The message string is
        // built even when tracing is off, and it includes the exception message or cause.
        super(message);

        final String METHOD = "WebPermissionManagerException(" + message + ")";
        Log.logger.entering(CLASS_NAME, METHOD);

        Log.logger.exiting(CLASS_NAME, "WebPermissionManagerException()");
    }

    /**
     * This constructor construct a Exception with the message and the root cause.
     * @param message exception message
     * @param cause root cause
     */
    public WebPermissionManagerException(String message, Throwable cause) 
    {
        super(message, cause);

        final String METHOD = "WebPermissionManagerException(" + message + ", " + cause + ")";
        Log.logger.entering(CLASS_NAME, METHOD);

        Log.logger.exiting(CLASS_NAME, "WebPermissionManagerException()");
    }
}
