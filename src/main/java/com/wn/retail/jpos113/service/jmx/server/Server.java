/*
 * Starts a standalone JMX server. doWork creates an MBeanServerManagerImpl and hands it to a
 * JmxConnectorServer, with this instance as the connection listener. It starts the connector,
 * registers a JavaPOS MBean and returns the server. handleNotification then logs each opened,
 * closed or failed connection that the connector reports.
 */
package com.wn.retail.jpos113.service.jmx.server;

import com.wn.log.WNLogger;
import com.wn.log.WNLoggerFactory;
import com.wn.retail.jpos113.service.jmx.mbean.JavaPOS;

import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectionNotification;

/**
 * This implementation realizes the MBean server
 * 
 */
public class Server implements NotificationListener {

    public static final String SVN_REVISION = "$Revision: 38366 $";
    public static final String SVN_DATE = "$LastChangedDate: 2017-06-13 15:36:45 +0200 (Di, 13 Jun 2017) $";

    /**
     * main assigns this field before doWork(), which passes its own instance as the connection
     * listener.
     */
    public static Server server;
    private static final WNLogger logger = WNLoggerFactory.getLogger(Server.class.getName());

    /**
     * The main method
     * 
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        
        server = new Server();
        server.doWork();
    }

    /**
     * Run the server and register its components
     * 
     * @return {@link MBeanServer}
     */
    public MBeanServer doWork() {

        try {
            logger.info("JavaPOS JMX Server starting up...");
            MBeanServer mbs = new MBeanServerManagerImpl();
            
            // The connector reads its port from the JMX properties file, or falls back to 1208,
            // and binds to 127.0.0.1.
            IJmxConnectorServer jmxConnectorServer = new JmxConnectorServer(this, mbs);
            // The boolean result is not checked, so the JavaPOS MBean is still registered and mbs
            // returned even when the connector did not start.
            jmxConnectorServer.start();
            
            /* 
             * WN_JPOS:system=JavaPOS
            */
            
        final JavaPOS beanJavaPOS = new JavaPOS();
        // Concatenation yields "WN_JPOS:system=JavaPOS".
        final ObjectName beanJavaPOSName = new ObjectName(JmxConnectorServer.JPOS_MBEAN_DOMAIN + ":"
                + JmxConnectorServer.MBEAN_NAMETYPE + "=JavaPOS");

        mbs.registerMBean(beanJavaPOS, beanJavaPOSName);
            
            
            return mbs;
        } catch (Exception e) {
            // Any failure, such as a malformed name or a registration error, only prints the
            // trace, so callers of doWork must handle a null result.
            e.printStackTrace();
            return null;
        }
    }
    /**
     * This method is called if a connection/disconnection event occured.
     * The event is logged.
     */
    @Override
    public void handleNotification(Notification notification, Object handback) {

        // The connector's filter passes only OPENED, CLOSED and FAILED; any other notification
        // falls through without logging.
        if (notification instanceof JMXConnectionNotification) {
            JMXConnectionNotification cxNotification = (JMXConnectionNotification) notification;
            String notificationType = cxNotification.getType();
            String notificationConnId = cxNotification.getConnectionId();

            if (JMXConnectionNotification.OPENED.equals(notificationType)) {

                logger.info("Opening JMX connection: " + notificationConnId);

            } else if (JMXConnectionNotification.CLOSED.equals(notificationType)) {

                logger.info("Closing JMX connection: " + notificationConnId);

            } else if (JMXConnectionNotification.FAILED.equals(notificationType)) {

                logger.info("Failed JMX connection: " + notificationConnId);
            }
        }
    }
}
