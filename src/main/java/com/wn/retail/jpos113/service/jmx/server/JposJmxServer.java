package com.wn.retail.jpos113.service.jmx.server;

import com.wn.log.WNLogger;
import com.wn.log.WNLoggerFactory;
import com.wn.retail.jpos113.service.jmx.IServiceAttributeValuePopulator;
import com.wn.retail.jpos113.service.jmx.IServiceAttributeValuePopulatorFactory;
import com.wn.retail.jpos113.service.jmx.IServiceOperationHandler;
import com.wn.retail.jpos113.service.jmx.mbean.ADeviceMBean;
import com.wn.retail.jpos113.service.jmx.mbean.JavaPOS;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectionNotification;

/**
 * This implementation realizes the MBean server for the
 * JposJmxServer.
 * 
 */
public class JposJmxServer implements NotificationListener, IServiceAttributeValuePopulatorFactory {

    public static final String SVN_REVISION = "$Revision: 38362 $";
    public static final String SVN_DATE = "$LastChangedDate: 2017-06-13 14:42:52 +0200 (Di, 13 Jun 2017) $";

    /**
     * getRunningJposJmxServerInstance assigns this field before calling start(). start() relies on
     * that order, because it passes this static field, not this, as the connection listener.
     */
    public static JposJmxServer server;
    private static boolean isJmxServerRunning = false;
    private MBeanServer mBeanServer;
    private final Map<String, ADeviceMBean> openName2MBeanMap = new HashMap<String, ADeviceMBean>();
    private final Map<ObjectName, String> beanName2OpenNameMap = new HashMap<ObjectName, String>();
    private final Map<ADeviceMBean, String> mBean2OpenNameMap = new HashMap<ADeviceMBean, String>();

    protected static WNLogger logger = WNLoggerFactory.getLogger(JposJmxServer.class.getSimpleName());

    /**
     * Launches the JposJmxServer.
     * 
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        getRunningJposJmxServerInstance();   
    }
    
    /**
     * New instance of JposJmxServer will be started if there is no one already running.
     * Otherwise, the currently running instance will be returned.
     * 
     * @return new or already running JposJmxServer instance 
     */
    public static synchronized JposJmxServer getRunningJposJmxServerInstance() {

        logger.debug("jposJmxServer() called.");

        // The method is synchronized on the class, so concurrent first calls create only one
        // instance.
        if (!isJmxServerRunning) {
            /* create and start the single instance once */
            logger.debug("Attempting to start new JMX server.");
            server = new JposJmxServer();
            server.start();
            // The flag is set even when start() failed, because start() catches every exception. A
            // failed start is therefore never retried.
            isJmxServerRunning = true;
        }
        return server;
    }

    /**
     * Start JavaPOS jmx server with one connector and register the JavaPOS MBean.
     */
    private void start() {

        try {
            logger.debug("JavaPOS JMX Server starting up...");
            // The field is typed MBeanServer, but MBeanServerManagerImpl also provides the
            // IMBeanServerManager helpers.
            mBeanServer = new MBeanServerManagerImpl();
            
            IJmxConnectorServer jmxConnectorServer = new JmxConnectorServer(server, mBeanServer);
            // The result is ignored. The JavaPOS MBean below is registered even if the connector
            // did not start.
            jmxConnectorServer.start();
            
            /* 
             * register the JavaPOS MBean
             * 
             * WN_JPOS:system=JavaPOS
            */
            
            final JavaPOS beanJavaPOS = new JavaPOS();
            // This builds the name "WN_JPOS:system=JavaPOS".
            final ObjectName beanJavaPOSName = new ObjectName(JmxConnectorServer.JPOS_MBEAN_DOMAIN + ":"
                    + JmxConnectorServer.MBEAN_NAMETYPE + "=JavaPOS");
            mBeanServer.registerMBean(beanJavaPOS, beanJavaPOSName);
            
        } catch (Exception e) {
            logger.error("Failed starting JavaPOS JMX Server. (%s)", e.getMessage());
        }
    }

    /**
     * This method is called if a connection/disconnection event occured. 
     * The event is logged.
     */
    @Override
    public void handleNotification(Notification notification, Object handback) {

        if (notification instanceof JMXConnectionNotification) {
            JMXConnectionNotification cxNotification = (JMXConnectionNotification) notification;
            String notificationType = cxNotification.getType();
            String notificationConnId = cxNotification.getConnectionId();

            if (JMXConnectionNotification.OPENED.equals(notificationType)) {
                logger.debug("Opening JMX connection with connection Id '%s'", notificationConnId);

            } else if (JMXConnectionNotification.CLOSED.equals(notificationType)) {

                logger.debug("Closing JMX connection with connection Id '%s'", notificationConnId);

            } else if (JMXConnectionNotification.FAILED.equals(notificationType)) {

                logger.debug("Failed JMX connection with connection Id '%s'", notificationConnId);
            }
        }
    }

    /**
     * Register a device MBean
     * 
     * @param mBean the MBean to register
     * @param deviceName the device name used in the object name
     * @param openName the openname used in the object name
     * @return the object name of the registered MBean, or null on failure
     */
    private ObjectName registerMBean(final ADeviceMBean mBean, final String deviceName, final String openName) {
        try {
            /* nameType: device, objectName: deviceName */
            ObjectName beanName;
            // Example: device "POSPrinter" with openname "Printer1" gives
            // "WN_JPOS:system=JavaPOS,device=POSPrinter,openname=Printer1". Values containing ',',
            // '=', ':' or quotes make the name malformed. A repeated device and openname pair
            // fails with InstanceAlreadyExistsException. Both cases return null.
            beanName = new ObjectName(JmxConnectorServer.JPOS_MBEAN_DOMAIN + ":"
                    + JmxConnectorServer.MBEAN_NAMETYPE + "=JavaPOS,device="
                    + deviceName + ",openname=" + openName);

            mBeanServer.registerMBean(mBean, beanName);
            return beanName;
        } catch (MalformedObjectNameException e) {
            logger.error("Failed registering MBean (MalformedObjectNameException): %s", e.getMessage());
        } catch (NullPointerException e) {
            logger.error("Failed registering MBean (NullPointerException): %s", e.getMessage());
        } catch (InstanceAlreadyExistsException e) {
            logger.error("Failed registering MBean (InstanceAlreadyExistsException): %s", e.getMessage());
        } catch (MBeanRegistrationException e) {
            logger.error("Failed registering MBean (MBeanRegistrationException): %s", e.getMessage());
        } catch (NotCompliantMBeanException e) {
            logger.error("Failed registering MBean (NotCompliantMBeanException): %s", e.getMessage());
        }
        return null;
    }

    /**
     * Unregister given MBean.
     * 
     * @param mbeanName the object name of the MBean to unregister
     */
    private void unregisterMBean(final ObjectName mbeanName) {

        // Failures are only logged. The caller cannot tell whether the MBean was actually removed.
        try {
            mBeanServer.unregisterMBean(mbeanName);
        } catch (MBeanRegistrationException e) {
            logger.error("Failed to unregister MBean (MBeanRegistrationException): %s", e.getMessage());
        } catch (InstanceNotFoundException e) {
            logger.error("Failed to unregister MBean (InstanceNotFoundException): %s", e.getMessage());
        }
    }

    /**
     * Maps each created populator to the object name of its MBean
     */
    private final HashMap<IServiceAttributeValuePopulator, ObjectName> mBeanMap = new HashMap<IServiceAttributeValuePopulator, ObjectName>();

    /**
     * See {@link IServiceAttributeValuePopulatorFactory}.
     */
    @Override
    public final IServiceAttributeValuePopulator createServiceAttributeValuePopulator(
            final String fullQualifiedDeviceMBeanClassName, final IServiceOperationHandler serviceOperationHandler,
            final String deviceName, final String openName) {

        // Let enclosing instance be created
        JposJmxServer server = getRunningJposJmxServerInstance();
        
        // The named class needs a public constructor taking one IServiceOperationHandler. If the
        // class is not an ADeviceMBean, the cast throws ClassCastException, which is not caught
        // here.
        try {
            Class<?> serviceClass = Class.forName(fullQualifiedDeviceMBeanClassName);
            Constructor<?> ctor = serviceClass.getConstructor(IServiceOperationHandler.class);
            ADeviceMBean mBean = (ADeviceMBean) ctor.newInstance(serviceOperationHandler);
           
            // Registration goes through the running singleton, but the maps filled below belong to
            // this instance. Dispose must therefore be called on the same instance that created
            // the populator.
            ObjectName beanName = server.registerMBean(mBean, deviceName, openName);
            if(beanName == null) {
                
                logger.debug("createServiceAttributeValuePopulator(): no beanName object could be created; " +
                        "fatal error return null");
                return null;
            }            
            // The MBean is marked initialized only after its registration succeeded.
            mBean.setInitialized(true);
            
            IServiceAttributeValuePopulator populator = mBean.createServiceAttributeValuePopulator();
            // The populator is the key that disposeServiceAttributeValuePopulator uses to find the
            // object name again.
            mBeanMap.put(populator, beanName);
            // save informations about the opened MBean
            openName2MBeanMap.put(openName, mBean);                                // openName >>> MBean            
            beanName2OpenNameMap.put(beanName, openName);                          // beanName >>> openName
            mBean2OpenNameMap.put(mBean, openName);                                // MBean >>> openName
            
            logger.debug("createServiceAttributeValuePopulator(): MBean successfully registerd for openname '%s'", openName);
            return populator;
        } catch (ClassNotFoundException e) {
            logger.error("Failed to instanciate IServiceAttributeValuePopulator (ClassNotFoundException): %s",
                    e.getMessage());
        } catch (SecurityException e) {
            logger.error("Failed to instanciate IServiceAttributeValuePopulator (SecurityException): %s",
                    e.getMessage());
        } catch (NoSuchMethodException e) {
            logger.error("Failed to instanciate IServiceAttributeValuePopulator (NoSuchMethodException): %s",
                    e.getMessage());
        } catch (IllegalArgumentException e) {
            logger.error("Failed to instanciate IServiceAttributeValuePopulator (IllegalArgumentException): %s",
                    e.getMessage());
        } catch (InstantiationException e) {
            logger.error("Failed to instanciate IServiceAttributeValuePopulator (InstantiationException): %s",
                    e.getMessage());
        } catch (IllegalAccessException e) {
            logger.error("Failed to instanciate IServiceAttributeValuePopulator (IllegalAccessException): %s",
                    e.getMessage());
        } catch (InvocationTargetException e) {
            logger.error("Failed to instanciate IServiceAttributeValuePopulator (InvocationTargetException): %s",
                    e.getCause().getMessage());
        }
        return null;
    }

    /**
     * Unregister given ADeviceMBean
     */
    @Override
    public final void disposeServiceAttributeValuePopulator(IServiceAttributeValuePopulator disposableObject) {
        // A populator that was not created here, or was already disposed, is ignored.
        ObjectName beanName = mBeanMap.remove(disposableObject);
        if (null != beanName) {
            String openName = beanName2OpenNameMap.remove(beanName);
            ADeviceMBean mBean = openName2MBeanMap.remove(openName);
            mBean2OpenNameMap.remove(mBean);
            mBean.setInitialized(false);
            // Unregistration uses the static singleton, the same instance that registered the
            // MBean in createServiceAttributeValuePopulator.
            server.unregisterMBean(beanName);
            logger.debug("createServiceAttributeValuePopulator(): MBean successfully unregisterd for openname '%s'", openName);
        }
    }
    
    /**
     * informs the caller about the MBean related to this openName
     * 
     * @param openName the openName to resolve
     * @return the MBean registered for the openName, or null
     */
    final ADeviceMBean retrieveMBean(String openName) {
        // This map holds only MBeans that were successfully created and not yet disposed; any
        // other openname gives null.
        return openName2MBeanMap.get(openName);
    }

    /**
     * informs the caller about the openName related to this MBean
     * 
     * @param mBean the MBean to resolve
     * @return the openName of the MBean, or null
     */
    public String retrieveOpenName(ADeviceMBean mBean) {
        return mBean2OpenNameMap.get(mBean);
    }
    
}
