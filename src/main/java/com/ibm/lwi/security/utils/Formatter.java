package com.ibm.lwi.security.utils;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Formats the messages of a resource bundle.
 */
public class Formatter {

    private ResourceBundle resourceBundle;

    /**
     * Constructs a Formatter
     *
     * @param bundle the bundle that holds the messages
     */
    public Formatter(ResourceBundle bundle) {
        resourceBundle = bundle;
    }

    /**
     * Returns the message for a key, with the arguments put in for {0}, {1} and so on.
     *
     * @param key message key in the bundle
     * @param args the arguments of the message
     * @return String the formatted message
     */
    public String getString(String key, Object... args) {
        // MessageFormat reads a single quote as quoting, so a message needs '' for an apostrophe.
        // An unknown key throws MissingResourceException.
        return MessageFormat.format(resourceBundle.getString(key), args);
    }
}
