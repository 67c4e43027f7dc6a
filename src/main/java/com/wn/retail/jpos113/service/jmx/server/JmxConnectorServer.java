package com.wn.retail.jpos113.service.jmx.server;

import com.wn.log.WNLogger;
import com.wn.log.WNLoggerFactory;
import com.wn.retail.jpos113base.PropertyFileReader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.NotificationFilterSupport;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectionNotification;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

/**
 * Provides JMXMP based access to a given {@link MBeanServer} and forwards
 * connection notifications to a given listener.
 */
public final class JmxConnectorServer implements IJmxConnectorServer {
    
    public static final String SVN_REVISION = "$Revision: 38362 $";
    public static final String SVN_DATE     = "$LastChangedDate: 2017-06-13 14:42:52 +0200 (Di, 13 Jun 2017) $";

    private static final WNLogger logger = WNLoggerFactory.getLogger(JmxConnectorServer.class.getName());

    /** default URL path of the JMX service URL */
    public final static String DEFAULT_URLPATH = "tsopserver";

    /** filename of the users permission file */
    public final static String DEFAULT_USERS_FILE = "user.permissions";
    
    /** default listening address */
    public static final String DS_JMX_LISTENING_ADDRESS = "127.0.0.1";
    
    /** filename of JMX related properties file */
    public static final String JMX_PROPERTIES_FILE = "com.wn.retail.jpos.jmx.properties";

    /** default listening port */
    public static final int DS_JMX_LISTENING_PORT = 1208;
    
    /** JMX domain name */
    public static final String JPOS_MBEAN_DOMAIN = "WN_JPOS";

    /** MBEAN nametype */
    public static final String MBEAN_NAMETYPE = "system";

    /** object name of the connector server in the MBeanServer */
    private static final String CONNECTOR_NAME = "WN_JPOS:system=JMXMPConnectorServer";

    /** the given address to bind the server */
    private final String connectorHost;
    
    /** the given port to bind the server */
    private int connectorPort;
    
    /** the MBeanServer */
    private final MBeanServer mbs;

    /** the JMXConnectorServer */
    private JMXConnectorServer jmxConnectorServer;
    
    /** the flag indicating if the provider has been initialized */
    private boolean initialized = false;

    /** the flag to indicate if this JmxConnectorServer is already running */
    private boolean isRunning = false; 

    /* the listener which receives the connection notifications */
    private NotificationListener notificationListener;

    
    /**
     * Creates the connector server and reads the port number from the JMX properties file.
     *
     * @param notificationListener the listener receiving connection notifications
     * @param mbs the MBeanServer to be made accessible
     * @throws IllegalArgumentException if no MBeanServer instance is specified
     */
    public JmxConnectorServer(NotificationListener notificationListener, final MBeanServer mbs) {
        // Only mbs is checked. A null notificationListener is passed on unchecked to
        // addNotificationListener when the connector server is created.
        if(mbs == null) {
            throw new IllegalArgumentException("No MBeanServer instance given.");
        }
        this.notificationListener = notificationListener; 
        this.mbs = mbs;
        // The host is always the loopback constant, so the connector is reachable only from the
        // local machine.
        connectorHost = JmxConnectorServer.DS_JMX_LISTENING_ADDRESS;

        {
            /* get the port number from properties */
            Properties props = new Properties();
            // If the file cannot be opened, in stays null and props stays empty, which leads to
            // the default port below.
            FileInputStream in = null;

            // If this system property names a directory, the file is read from that directory.
            // Otherwise it is read through PropertyFileReader using a path with a leading "/".
            String configDir = System.getProperty("WNJavaPOS.PropertiesFiles.dir", null);

            if (configDir != null) {
                /*
                 * properties file: configDir/com.wn.retail.jpos.jmx.properties
                 */
                try {
                    in = new FileInputStream(configDir + "/" + JMX_PROPERTIES_FILE);
                } catch (FileNotFoundException e) {
                    logger.error("Property file not found.");
                }
                if (in != null) {
                    try {
                        props.load(in);
                        in.close();
                    } catch (java.io.IOException e) {
                        logger.error("Property file load failed.");
                    }
                }
            } else {
                /*
                 * no properties directory given: read the file via PropertyFileReader
                 */
                logger.info("Property 'WNJavaPOS.PropertiesFiles.dir' not set. Trying PropertyFilereader...");
                try {
                    props = PropertyFileReader.readProperties("/" + JMX_PROPERTIES_FILE);
                } catch (Exception e) {
                    logger.error("PropertyFilereader failed opening file " + JMX_PROPERTIES_FILE);
                }
            }

            // Only the key "tcpip_port" is read. A value that is not a decimal integer leads to
            // the default port below.
            if (props.containsKey("tcpip_port")){
                String valueString = props.getProperty("tcpip_port");
                if(valueString != null) {
                    try {
                        connectorPort = Integer.valueOf(valueString);
                        logger.info("JMX connector port number from properties file: " + connectorPort);
                        initialized = true;
                    } catch (NumberFormatException e) {
                        logger.error("Property file contains invalid connector port number.");
                    }
                } else {
                    logger.error("Property file contains invalid connector port number.");
                }
            } else {
                logger.error("No key for JMX port number found.");
            }
        }

        // After this block initialized is always true, so every constructed instance may start
        // once. Only stop() sets it back to false.
        if(!initialized) {
            /* no port was read from the properties file */
            connectorPort = JmxConnectorServer.DS_JMX_LISTENING_PORT;
            logger.warn("Using default JMX connector port " + connectorPort );
            initialized = true;
        }
        logger.info("JMX connector port was set to: " + connectorPort);
    }

    /**
     * Creates and starts the JMX connector server if not yet running.
     */
    @Override
    public boolean start() {

        if (connectorHost.length() > 0) {
            // Once stop() has cleared initialized, this branch is skipped and the else branch logs
            // a fatal error. A stopped instance therefore cannot be restarted; create a new one
            // instead.
            if(initialized && (!isRunning)) {

                // This object name is registered in mbs until stop(). Creating a second connector on
                // the same mbs under the same name meanwhile fails with
                // InstanceAlreadyExistsException and returns null.
                jmxConnectorServer = createJMXMPConnectorServer(CONNECTOR_NAME);

                // isRunning becomes true only when creation and start both succeeded, because
                // createJMXMPConnectorServer returns null on any exception.
                if (jmxConnectorServer != null) {
                    isRunning = true;
                }

            } else {
                if (isRunning) {
                    logger.warn("JMX Connector already running.");

                } else {
                    jmxConnectorServer = null;
                    logger.fatal("Cannot initialize JMXConnector.");
                    isRunning = false;
                }
            }
            
        } else {

            logger.warn("JMX server not bound to any interface, disabling JMX server");
        }
        
        return isRunning;
    }
    
    /**
     * Stops the JMX connector server if running.
     */
    @Override
    public void stop() {
        // If stopping throws IOException, both flags stay set, so a later stop() call tries again.
        if (isRunning) {
            if (jmxConnectorServer != null) {

                try {
                    jmxConnectorServer.stop();
                    isRunning =false;
                    initialized = false;
                    mbs.unregisterMBean(new ObjectName(CONNECTOR_NAME));
                } catch (IOException e) {
                    logger.error("Error while stopping JMXConnector", e);
                } catch (JMException e) {
                    logger.error("Error while unregistering JMXConnector", e);
                }

            }
        }
    }
    
    
    /**
     * Creates and starts the JMXMPConnectorServer
     *
     * @param jmxName the object name the connector server is registered with
     * @return the started connector server, or null on failure
     */
    private JMXConnectorServer createJMXMPConnectorServer(String jmxName) {
        try {
            Map<String, Object> env = new HashMap<String, Object>();

            // A value of "false" makes the server bind only to connectorHost rather than to all
            // interfaces.
            env.put("jmx.remote.server.address.wildcard", "false");

            String jmxServiceUrl = "service:jmx:jmxmp://" + connectorHost + ":" + connectorPort + "/"
                    + JmxConnectorServer.DEFAULT_URLPATH;
            JMXServiceURL serviceURL = new JMXServiceURL(jmxServiceUrl);

            // Remote clients reach mbs only through this forwarder, not directly.
            JMXMPMBeanServerForwarder forwarder = new JMXMPMBeanServerForwarder(mbs);
            
            jmxConnectorServer = JMXConnectorServerFactory.newJMXConnectorServer(serviceURL, env, forwarder);

            ObjectName tsopConnectorName = new ObjectName(jmxName);
            // Registration comes before start(). If it throws, the catch below returns null,
            // start() stores null, and the connector never listens.
            mbs.registerMBean(jmxConnectorServer, tsopConnectorName);

            if (null != jmxConnectorServer) {
                /* listen to connection changes */
                NotificationFilterSupport filter = new NotificationFilterSupport();
                // Only open, close and failure events reach the listener; other connector
                // notifications are filtered out.
                filter.enableType(JMXConnectionNotification.OPENED);
                filter.enableType(JMXConnectionNotification.CLOSED);
                filter.enableType(JMXConnectionNotification.FAILED);

                jmxConnectorServer.addNotificationListener(notificationListener, filter, null);
                // The listener is attached before start(), so no connection event from the first
                // clients is missed.
                jmxConnectorServer.start();
                logger.info("JMXMPConnectorServer listens at " + jmxServiceUrl);
            }

            return jmxConnectorServer;

        } catch (Exception e) {
            logger.warn("An error occured while creating the JMXMPConnectorServer. The JMXMPConnectorServer"
                    + " will not be available.", e);
            return null;
        }

    }


    /**
     * @return the initialized
     */
    @Override
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Returns {@link JMXConnectorServer} used by {@link IJmxConnectorServer}
     *
     * @return {@link JMXConnectorServer} used by {@link IJmxConnectorServer}
     */
    @Override
    public JMXConnectorServer getJMXConnectorServer(){
        return jmxConnectorServer;
    }
}
