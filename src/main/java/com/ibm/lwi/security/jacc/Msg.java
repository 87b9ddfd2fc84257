/*
 * Loads the package's message bundle once, when the class initializes, and wraps it in a shared
 * formatter that resolves message keys.
 */
package com.ibm.lwi.security.jacc;

import com.ibm.lwi.security.utils.Formatter;

import java.util.ResourceBundle;

/**
 * Provides messages for JACC authorization
 *
 */
public class Msg {
    public static final String _sccs_id = "@(#)28        1.3  src/lwi/security/com.ibm.lwi.security.authorization.jacc/src/com/ibm/lwi/security/jacc/Msg.java, lwi_security, 53lwi811, 1123A_53lwi811 6/3/11 08:07:39";
    public static Formatter formatter = null;
    static {
        // A missing bundle throws MissingResourceException, failing Msg's initialization.
        ResourceBundle resourceBundle = ResourceBundle.getBundle("com.ibm.lwi.security.jacc.nls.ExternalMessages");
        formatter = new Formatter(resourceBundle);
    }    
}
