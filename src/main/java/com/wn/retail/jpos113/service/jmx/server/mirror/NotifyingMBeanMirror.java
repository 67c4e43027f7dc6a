/*
 * Wraps another MBeanMirror and adds NotificationEmitter to it. Attribute, operation and MBeanInfo
 * calls go straight to the wrapped mirror, while listeners are added to and removed from the
 * remote MBean through the wrapped mirror's connection and object name. Failures of those
 * connection calls become IllegalStateException, except ListenerNotFoundException, which removal
 * passes on. Notification info is read from the wrapped mirror's MBeanInfo on every call rather
 * than kept.
 */
package com.wn.retail.jpos113.service.jmx.server.mirror;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanServerConnection;
import javax.management.NotificationEmitter;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 * Mirror of a notification broadcasting MBean: wraps another mirror and adds and removes
 * listeners on the mirrored MBean.
 */
public class NotifyingMBeanMirror implements MBeanMirror, NotificationEmitter
{
    /**
     * The mirror every call goes to; its connection and object name also address the listener
     * calls below.
     */
    private final MBeanMirror mirror;

    public NotifyingMBeanMirror(MBeanMirror mirror)
    {
        this.mirror = mirror;
    }

    @Override
    public MBeanServerConnection getMBeanServerConnection()
    {
        return mirror.getMBeanServerConnection();
    }

    @Override
    public ObjectName getRemoteObjectName()
    {
        return mirror.getRemoteObjectName();
    }

    @Override
    public Object getAttribute(String attribute) throws AttributeNotFoundException, MBeanException, ReflectionException
    {
        return mirror.getAttribute(attribute);
    }

    @Override
    public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException,
            MBeanException, ReflectionException
    {
        mirror.setAttribute(attribute);
    }

    @Override
    public AttributeList getAttributes(String[] attributes)
    {
        return mirror.getAttributes(attributes);
    }

    @Override
    public AttributeList setAttributes(AttributeList attributes)
    {
        return mirror.setAttributes(attributes);
    }

    @Override
    public Object invoke(String actionName, Object[] params, String[] signature) throws MBeanException, ReflectionException
    {
        return mirror.invoke(actionName, params, signature);
    }

    @Override
    public MBeanInfo getMBeanInfo()
    {
        return mirror.getMBeanInfo();
    }

    @Override
    public void addNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback)
    {
        try
        {
            // The listener is registered on the remote MBean itself, so notifications reach it
            // from the connection and not through this object.
            getMBeanServerConnection().addNotificationListener(getRemoteObjectName(), listener, filter, handback);
        }
        catch (Exception e)
        {
            // addNotificationListener declares no checked exception, so InstanceNotFoundException
            // and IOException from the connection can only leave as an unchecked wrapper.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void removeNotificationListener(NotificationListener listener) throws ListenerNotFoundException
    {
        try
        {
            getMBeanServerConnection().removeNotificationListener(getRemoteObjectName(), listener);
        }
        catch (ListenerNotFoundException e)
        {
            // Passed on unwrapped because the interface declares it, which lets callers tell an
            // unknown listener from a connection failure.
            throw e;
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void removeNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback)
            throws ListenerNotFoundException
    {
        try
        {
            // This form removes only the registration whose listener, filter and handback all
            // match, while the one-argument form removes every registration of the listener.
            getMBeanServerConnection().removeNotificationListener(getRemoteObjectName(), listener, filter, handback);
        }
        catch (ListenerNotFoundException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public MBeanNotificationInfo[] getNotificationInfo()
    {
        // Taken from the MBeanInfo each time, so it follows whatever the wrapped mirror reports at
        // that moment.
        return getMBeanInfo().getNotifications();
    }
}
