package com.wn.retail.jpos113.service.jmx.server;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Extending MBeanServer means an implementation must provide the whole MBeanServer contract as
 * well as the helpers below. It can therefore be passed wherever a plain MBeanServer is expected,
 * as JmxConnectorServer and JposJmxServer do. A call like unregisterComponent(null) does not
 * compile, because it matches both the ObjectName and String overloads; cast the argument.
 */
public interface IMBeanServerManager extends MBeanServer {

    String SVN_REVISION = "$Revision: 38360 $";
    String SVN_DATE = "$LastChangedDate: 2017-06-13 14:21:26 +0200 (Di, 13 Jun 2017) $";

    /**
     * The wrapped {@link MBeanServer} object of this manager
     */
    MBeanServer getMBeanServer();

    /**
     * Registers an object in the {@link MBeanServer}. The name to be used
     * is identified by a device name and an openname.
     * 
     * @param object the MBean object to registered in MBeanServer / registry
     * @param device the device name the object will be registered for
     * @param openname the openname the object will be registered for
     * @throws Exception could be thrown in case of failure during MBean registration 
     */
    void registerComponent(Object object, String device, String openname) throws Exception;

    /**
     * Registers an object to the {@link MBeanServer} using the given name
     * for the given device name.
     * 
     * @param object the MBean object to registered in MBeanServer / registry
     * @param objName the name to be used for the MBean object.
     * @param device the device name the object will be registered for
     * @throws Exception could be thrown in case of failure during MBean registration 
     */
    void registerComponent(Object object, ObjectName objName, String device) throws Exception;

    /**
     * Removes/unregisters the Mbeans matching the given Mbean name from the
     * {@link MBeanServer}
     * 
     * @param deviceControlObjectName the name of the to be removed MBean object
     */
    void unregisterComponent(ObjectName deviceControlObjectName);

    /**
     * Removes/unregisters the Mbeans matching the given device name from the
     * {@link MBeanServer}
     * 
     * @param device the device name of the to be removed MBean object
     */
    void unregisterComponent(String device);

    /**
     * Removes/unregisters the Mbeans matching the given device name and openname
     * from the {@link MBeanServer}
     * 
     * @param device the device name of the to be removed MBean object
     * @param openName the openName of the to be removed MBean object
     */
    void unregisterComponent(String device, String openName);


}
