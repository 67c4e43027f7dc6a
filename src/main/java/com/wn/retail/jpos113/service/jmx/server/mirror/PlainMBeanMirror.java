/*
 * Forwards each DynamicMBean call to the MBean named objectName through an MBeanServerConnection,
 * so a remote MBean can be used like a local one. Calls whose signatures declare MBeanException
 * report InstanceNotFoundException and IOException as an MBeanException with the original as
 * cause. The bulk attribute calls and getMBeanInfo declare no checked exceptions, so they wrap any
 * failure in IllegalStateException. Nothing is cached: every call goes through the connection.
 */
package com.wn.retail.jpos113.service.jmx.server.mirror;

import java.io.IOException;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 * Mirror of an MBean reached through an {@link MBeanServerConnection}: attributes, operations and
 * the MBeanInfo are those of the mirrored MBean.
 */
public class PlainMBeanMirror implements MBeanMirror
{
    /**
     * Both are fixed at construction, so each call addresses this one MBean over this one
     * connection.
     */
    private final MBeanServerConnection mbsc;
    private final ObjectName objectName;

    public PlainMBeanMirror(MBeanServerConnection mbsc, ObjectName objectName)
    {
        this.mbsc = mbsc;
        this.objectName = objectName;
    }

    @Override
    public MBeanServerConnection getMBeanServerConnection()
    {
        return mbsc;
    }

    @Override
    public ObjectName getRemoteObjectName()
    {
        return objectName;
    }

    @Override
    public Object getAttribute(String attribute) throws AttributeNotFoundException, MBeanException, ReflectionException
    {
        try
        {
            // AttributeNotFoundException, MBeanException and ReflectionException thrown by the
            // connection pass through unchanged; only the two connection-level failures below are
            // wrapped.
            return mbsc.getAttribute(objectName, attribute);
        }
        catch (InstanceNotFoundException e)
        {
            // DynamicMBean.getAttribute cannot declare InstanceNotFoundException, so an MBean that
            // is no longer registered shows up as an MBeanException wrapping it.
            throw new MBeanException(e);
        }
        catch (IOException e)
        {
            throw new MBeanException(e);
        }
    }

    @Override
    public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException,
            MBeanException, ReflectionException
    {
        try
        {
            mbsc.setAttribute(objectName, attribute);
        }
        catch (InstanceNotFoundException e)
        {
            throw new MBeanException(e);
        }
        catch (IOException e)
        {
            throw new MBeanException(e);
        }
    }

    @Override
    public AttributeList getAttributes(String[] attributes)
    {
        try
        {
            // The returned list holds only the attributes that could be read; the connection
            // leaves out the others instead of throwing.
            return mbsc.getAttributes(objectName, attributes);
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public AttributeList setAttributes(AttributeList attributes)
    {
        try
        {
            return mbsc.setAttributes(objectName, attributes);
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Object invoke(String actionName, Object[] params, String[] signature) throws MBeanException, ReflectionException
    {
        try
        {
            // Params and signature are passed on as given; the signature must name the parameter
            // classes so the remote side can pick among overloaded operations.
            return mbsc.invoke(objectName, actionName, params, signature);
        }
        catch (InstanceNotFoundException e)
        {
            throw new MBeanException(e);
        }
        catch (IOException e)
        {
            throw new MBeanException(e);
        }
    }

    @Override
    public MBeanInfo getMBeanInfo()
    {
        try
        {
            return mbsc.getMBeanInfo(objectName);
        }
        catch (Exception e)
        {
            // Callers of getMBeanInfo, such as NotifyingMBeanMirror.getNotificationInfo, therefore
            // see a lost connection as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
