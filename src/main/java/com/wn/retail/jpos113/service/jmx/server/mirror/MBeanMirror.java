package com.wn.retail.jpos113.service.jmx.server.mirror;

import javax.management.DynamicMBean;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

/**
 * Extends {@code DynamicMBean} by adding access to the remote
 * {@code MBeanServerConnection} and the remote {@code ObjectName}.
 */
public interface MBeanMirror extends DynamicMBean
{
    static final String SVN_REVISION = "$Revision: 38361 $";
    static final String SVN_DATE     = "$LastChangedDate: 2017-06-13 14:22:05 +0200 (Di, 13 Jun 2017) $";

    /**
     * Connection this mirror uses to reach the remote MBean.
     */
    MBeanServerConnection getMBeanServerConnection();

    /**
     * Name of the mirrored MBean on the remote server.
     */
    ObjectName getRemoteObjectName();
}
