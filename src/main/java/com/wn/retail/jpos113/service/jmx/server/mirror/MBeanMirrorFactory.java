/*
 * Builds a local DynamicMBean mirror of a remote MBean over a connection, wrapping it in a
 * notifying mirror when the remote MBean is a notification broadcaster.
 */
package com.wn.retail.jpos113.service.jmx.server.mirror;

import java.io.IOException;

import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.MBeanServerConnection;
import javax.management.NotificationBroadcaster;
import javax.management.ObjectName;

public final class MBeanMirrorFactory
{
    public static final String SVN_REVISION = "$Revision: 38361 $";
    public static final String SVN_DATE     = "$LastChangedDate: 2017-06-13 14:22:05 +0200 (Di, 13 Jun 2017) $";

    private MBeanMirrorFactory()
    {
        // no instances
    }

    /**
     * The result is never null; the declared exceptions come from the remote lookup and
     * introspection.
     */
    public static MBeanMirror newMBeanMirror(MBeanServerConnection mbsc, ObjectName objectName)
            throws IOException, InstanceNotFoundException, IntrospectionException
    {
        MBeanMirror mirror = new PlainMBeanMirror(mbsc, objectName);
        // remote MBeans that broadcast notifications get a notifying wrapper
        if (mbsc.isInstanceOf(objectName, NotificationBroadcaster.class.getName()))
        {
            // The wrapper gets the plain mirror rather than the connection, so the plain mirror
            // stays the base of what is returned.
            mirror = new NotifyingMBeanMirror(mirror);
        }

        return mirror;
    }
}
