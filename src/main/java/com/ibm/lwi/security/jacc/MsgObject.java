/*
 * Declares a package-private class with no state and only an empty constructor.
 */
package com.ibm.lwi.security.jacc;

class MsgObject {

    /**
     * Package-private, so only code in this package can instantiate it.
     */
    MsgObject() {
    }

}
