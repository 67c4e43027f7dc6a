package com.wn.retail.jpos113.service.jmx.server;

import javax.management.remote.JMXConnectorServer;

/**
 * Interface to define interaction with JmxConnectorServer behavior
 */
public interface IJmxConnectorServer  {

    /**
     * Interface fields are implicitly public static final, so every implementer inherits this
     * constant; JmxConnectorServer declares its own SVN_REVISION, which hides this one.
     */
    String SVN_REVISION = "$Revision: 38360 $";
    String SVN_DATE = "$LastChangedDate: 2017-06-13 14:21:26 +0200 (Di, 13 Jun 2017) $";

    /**
     * Returns true if {@link IJmxConnectorServer} is successfully initialized
     * @return state if initialized
     */
    boolean isInitialized();

    /**
     * Starts {@link IJmxConnectorServer} with given configuration
     * @return state if started
     */
    boolean start();

    /**
     * Stops {@link IJmxConnectorServer} if running
     */
    void stop();

    /**
     * Returns {@link JMXConnectorServer} used by {@link IJmxConnectorServer}
     * @return {@link JMXConnectorServer} used by {@link IJmxConnectorServer}
     */
    JMXConnectorServer getJMXConnectorServer();

}
