package com.ibm.lwi.security.jacc.impl;

/**
 * This class stores information about the current policy context handlers for
 * every server thread.
 *
 * @see javax.security.jacc.PolicyContextHandler
 */
public class PolicyContextHandlerManager {

    /**
     * Id string to identify this component in the binary
     */
    public static final String _sccs_id = "@(#)40        1.3  src/lwi/security/com.ibm.lwi.security.authorization.jacc/src/com/ibm/lwi/security/jacc/impl/PolicyContextHandlerManager.java, lwi_security, 53lwi811, 1123A_53lwi811 6/3/11 08:07:47";
    /**
     * Singleton instance for the PolicyContextHandlerManager.
     */
    private static PolicyContextHandlerManager instance = null;
    /**
     * Data associated with every server thread.
     */
    private static ThreadLocal localThread;
    /**
     * Full class name
     */
    private static String CLASS_NAME = PolicyContextHandlerManager.class.getName();


    /**
     * Instantiates PolicyContextHandlerManager
     */
    private PolicyContextHandlerManager() {
        final String METHOD_NAME = "PolicyContextHandlerManager()";
        Log.logger.entering(CLASS_NAME, METHOD_NAME);

        // The ThreadLocal is created once, on the first getInstance() call; every later thread
        // starts with no value and relies on getCurrentData() to fill it in.
        localThread = new ThreadLocal();
        // This pre-seeds data only for the thread that first calls getInstance(); other threads
        // get theirs lazily.
        localThread.set(new PolicyContextHandlerData());

        Log.logger.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * Static method: Returns the singleton instance of this class.
     *
     * @return PolicyContextHandlerManager singleton instance of this class.
     */
    public static synchronized PolicyContextHandlerManager getInstance() {
        Log.logger.entering(CLASS_NAME, "getInstance()");

        // Lazy binding, synchronized so that only one instance and one ThreadLocal are made.
        if (instance == null)
            instance = new PolicyContextHandlerManager();

        Log.logger.exiting(CLASS_NAME, "getInstance()");
        return instance;
    }

    /**
     * Returns the current stored data for this server thread. This is a new data object
     * if this site has not been saved yet.
     *
     * @return PolicyContextHandlerData  the PolicyContextHandlerData object associated
     *                                   with this server thread of this class.
     */
    public synchronized PolicyContextHandlerData getCurrentData() {
        Log.logger.entering(CLASS_NAME, "getCurrentData()");

        // An empty slot is filled here, so callers never receive null unless setCurrentData(null)
        // was the last call on this thread and a new object is then made instead.
        if (localThread.get() == null)
            localThread.set(new PolicyContextHandlerData());

        PolicyContextHandlerData data = (PolicyContextHandlerData) localThread.get();

        Log.logger.exiting(CLASS_NAME, "getCurrentData()");
        return data;
    }

    /**
     * Sets the PolicyContextHandlerData object for every server thread of this class.
     *
     * @param data  the PolicyContextHandlerData object associated with this server thread of
     *              this class.
     */
    public void setCurrentData(PolicyContextHandlerData data) {
        Log.logger.entering(CLASS_NAME, "setCurrentData(" + data + ")");

        // The value is stored for the calling thread only, not for every thread; passing null
        // makes the next getCurrentData() on this thread create a fresh object.
        localThread.set(data);

        Log.logger.exiting(CLASS_NAME, "setCurrentData()");
    }
}
