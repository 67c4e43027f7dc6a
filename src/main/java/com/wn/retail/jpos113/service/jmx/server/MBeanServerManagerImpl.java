/*
 * Wraps a private JMX MBeanServer and implements the MBeanServer interface by forwarding each call
 * to it, with most calls adding trace lines on entry and exit and an error line before rethrowing
 * selected checked exceptions. The constructor builds that inner server once and fills it with a
 * mirror object for each MBean found on the JVM platform server, registered under the same
 * ObjectName. Clients of this wrapper therefore see the JVM beans next to anything registered here
 * later. All methods share the single inner-server field, and when it is null each method skips
 * the call and returns a fixed fallback such as null, false, zero or an empty collection. Caught
 * checked exceptions are rethrown unchanged, so callers still receive the inner server's own
 * exception types and stack traces.
 */
package com.wn.retail.jpos113.service.jmx.server;

import com.wn.log.WNLogger;
import com.wn.log.WNLoggerFactory;
import com.wn.retail.jpos113.service.jmx.server.mirror.MBeanMirror;
import com.wn.retail.jpos113.service.jmx.server.mirror.MBeanMirrorFactory;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.management.ManagementFactory;
import java.util.HashSet;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.NotCompliantMBeanException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.OperationsException;
import javax.management.QueryExp;
import javax.management.ReflectionException;
import javax.management.loading.ClassLoaderRepository;

/**
 * Each construction creates a further inner server and a fresh set of mirrors, so two instances of
 * this class give two separate registries that do not see each other's registrations.
 */
public class MBeanServerManagerImpl implements MBeanServer {

    public static final String SVN_REVISION = "$Revision: 38362 $";
    public static final String SVN_DATE     = "$LastChangedDate: 2017-06-13 14:42:52 +0200 (Di, 13 Jun 2017) $";

    /**
     * Shared by all instances; the error lines built below name the exception class, its message
     * and the call's arguments, so one log record identifies the failing request without the trace
     * lines being enabled.
     */
    private static WNLogger    logger       = WNLoggerFactory.getLogger(MBeanServerManagerImpl.class.getName());

    /**
     * local MBeanServer to which all calls are delegated; it also holds
     * mirrors of the platform MBeans of the Java VM
     */
    private MBeanServer        diagnosticsMBeanServer;

    /**
     * The order is required: the inner server must exist before the loop registers mirrors into
     * it. Checked failures while mirroring are logged, not propagated, so construction completes
     * even when only some platform beans, or none, were mirrored.
     */
    public MBeanServerManagerImpl() {
        // MBeanServerFactory.createMBeanServer keeps a reference to the new server, so it can also
        // be found through MBeanServerFactory.findMBeanServer until released; the string becomes
        // the server's default domain, used for ObjectNames written with an empty domain such as
        // ":type=Example".
        diagnosticsMBeanServer = MBeanServerFactory
                .createMBeanServer("Diagnostics&Serviceability-Platform MBeanServer");

        // The platform server holds the JVM's own management beans (memory, threads, garbage
        // collectors, runtime and so on) plus whatever else the program registered there before
        // this point.
        final MBeanServer platformMBS = ManagementFactory.getPlatformMBeanServer();

        // The try encloses the whole loop, so the first failure stops mirroring of every remaining
        // name while earlier registrations stay. Example: with 20 names in the snapshot, one of
        // them in JMImplementation, and a failure on the fifth mirrored name, four mirrors remain
        // and the other fifteen are never added.
        try {
            // Null name and null query match every registered name. The set is a snapshot: beans
            // registered on the platform server after this call are never mirrored, since
            // mirroring happens only here.
            final Set<ObjectName> names = platformMBS.queryNames(null, null);
            for (final ObjectName name : names) {
                // The inner server already has its own MBeanServerDelegate in the JMImplementation
                // domain, so registering a platform delegate mirror there would fail.
                if (name.getDomain().equals("JMImplementation")) {
                    continue;
                }
                // Each mirror is built from the platform server and the source name, and the same
                // name is reused at registration so a client can address a JVM bean here by its
                // usual platform name, for example java.lang:type=Memory.
                final MBeanMirror mirror = MBeanMirrorFactory.newMBeanMirror(platformMBS, name);
                diagnosticsMBeanServer.registerMBean(mirror, name);
            }
        } catch (final InstanceNotFoundException e) {
            // Every catch below logs the same message and swallows the exception; runtime
            // exceptions are not caught here and leave the constructor.
            logger.error("Cannot add JVM-MBeans to the local MBeanServer.", e);
        } catch (final InstanceAlreadyExistsException e) {
            logger.error("Cannot add JVM-MBeans to the local MBeanServer.", e);
        } catch (final IntrospectionException e) {
            logger.error("Cannot add JVM-MBeans to the local MBeanServer.", e);
        } catch (final IOException e) {
            logger.error("Cannot add JVM-MBeans to the local MBeanServer.", e);
        } catch (final NotCompliantMBeanException e) {
            logger.error("Cannot add JVM-MBeans to the local MBeanServer.", e);
        } catch (final MBeanRegistrationException e) {
            logger.error("Cannot add JVM-MBeans to the local MBeanServer.", e);
        }
    }

    /**
     * Returns the inner server itself, so calls made through it bypass this class's logging and
     * null fallbacks while still acting on the same registry that the delegating methods use.
     */
    public MBeanServer getMBeanServer() {
        return diagnosticsMBeanServer;
    }

    /**
     * The listener is attached to the MBean registered on the inner server under this name; for a
     * mirrored platform name that is the mirror object, not the platform bean. Only
     * InstanceNotFoundException is logged; runtime exceptions pass through unlogged.
     */
    @Override
    public void addNotificationListener(final ObjectName name,
                                        final NotificationListener listener,
                                        final NotificationFilter filter,
                                        final Object handback) throws InstanceNotFoundException {
        logger.trace("entering addNotificationListener", new Object[] { name, listener, filter, handback });
        // The field is assigned only in the constructor; if it is null, nothing is registered and
        // no exception is raised, so the caller cannot tell the call had no effect.
        if (diagnosticsMBeanServer != null) {
            try {
                diagnosticsMBeanServer.addNotificationListener(name, listener, filter, handback);
            } catch (final InstanceNotFoundException e) {
                // The message is built by string concatenation from the exception's class and text
                // and the four arguments; rethrowing the same instance keeps its original stack
                // trace for the caller.
                logger.error("Got exception " + e.getClass().getName() + ": " + e.getMessage() + " for (name=" + name + ", listener=" + listener + ", filter=" + filter + ", handback=" + handback + ")");
                throw e;
            }
        }
        logger.trace("exiting addNotificationListener");
    }

    /**
     * Here the listener is itself an MBean identified by name, and it must be registered on the
     * inner server; the inner server reports a missing listener name or a missing broadcaster name
     * with InstanceNotFoundException, which is logged and rethrown.
     */
    @Override
    public void addNotificationListener(final ObjectName name,
                                        final ObjectName listener,
                                        final NotificationFilter filter,
                                        final Object handback) throws InstanceNotFoundException {
        logger.trace("entering addNotificationListener", new Object[] { name, listener, filter, handback });
        if (diagnosticsMBeanServer != null) {
            try {
                diagnosticsMBeanServer.addNotificationListener(name, listener, filter, handback);
            } catch (final InstanceNotFoundException e) {
                logger.error("Got exception " + e.getClass().getName() + ": " + e.getMessage() + " for (name=" + name + ", listener=" + listener + ", filter=" + filter + ", handback=" + handback + ")");
                throw e;
            }
        }
        logger.trace("exiting addNotificationListener");
    }

    /**
     * The createMBean forms have no logging or exception handling: the inner server loads the
     * class through its class loader repository, instantiates it and registers it under the name,
     * and null is returned only when there is no inner server.
     */
    @Override
    public ObjectInstance createMBean(final String className, final ObjectName name) throws ReflectionException,
            InstanceAlreadyExistsException, MBeanException, NotCompliantMBeanException {
        if (diagnosticsMBeanServer != null) {
            return diagnosticsMBeanServer.createMBean(className, name);
        }
        return null;
    }

    /**
     * The loader name must identify a class loader MBean registered on the inner server, not on
     * the platform server, because the lookup happens only in the inner registry.
     */
    @Override
    public ObjectInstance createMBean(final String className, final ObjectName name,
                                      final ObjectName loaderName) throws ReflectionException,
            InstanceAlreadyExistsException, MBeanException, NotCompliantMBeanException, InstanceNotFoundException {
        if (diagnosticsMBeanServer != null) {
            return diagnosticsMBeanServer.createMBean(className, name, loaderName);
        }
        return null;
    }

    /**
     * The signature array lists the parameter types by class name in constructor order and must
     * match params in length, e.g. params {"abc"} with signature {"java.lang.String"} selects a
     * one-String constructor.
     */
    @Override
    public ObjectInstance createMBean(final String className, final ObjectName name, final Object[] params,
                                      final String[] signature) throws ReflectionException,
            InstanceAlreadyExistsException, MBeanException, NotCompliantMBeanException {
        if (diagnosticsMBeanServer != null) {
            return diagnosticsMBeanServer.createMBean(className, name, params, signature);
        }
        return null;
    }

    /**
     * Combines an explicit loader MBean with constructor arguments; the same loader and signature
     * rules as the forms above apply.
     */
    @Override
    public ObjectInstance createMBean(final String className, final ObjectName name, final ObjectName loaderName,
                                      final Object[] params,
                                      final String[] signature) throws ReflectionException,
            InstanceAlreadyExistsException, MBeanException, NotCompliantMBeanException, InstanceNotFoundException {
        if (diagnosticsMBeanServer != null) {
            return diagnosticsMBeanServer.createMBean(className, name, loaderName, params, signature);
        }
        return null;
    }

    /**
     * The deserialize forms are plain pass-throughs, deprecated in the JMX API; the name variant
     * uses the class loader of the MBean registered under that name on the inner server.
     */
    @Override
    public ObjectInputStream deserialize(final ObjectName name, final byte[] data) throws OperationsException {
        if (diagnosticsMBeanServer != null) {
            return diagnosticsMBeanServer.deserialize(name, data);
        }
        return null;
    }

    @Override
    public ObjectInputStream deserialize(final String className, final byte[] data) throws OperationsException,
            ReflectionException {
        if (diagnosticsMBeanServer != null) {
            return diagnosticsMBeanServer.deserialize(className, data);
        }
        return null;
    }

    /**
     * Uses the named loader MBean on the inner server to resolve classes while reading the bytes.
     */
    @Override
    public ObjectInputStream deserialize(final String className, final ObjectName loaderName,
                                         final byte[] data) throws OperationsException, ReflectionException {
        if (diagnosticsMBeanServer != null) {
            return diagnosticsMBeanServer.deserialize(className, loaderName, data);
        }
        return null;
    }

    /**
     * For a name that was mirrored from the platform server, the value comes from the mirror
     * object registered under that name. The result stays null only when there is no inner server;
     * each of the four checked exception types is logged with the name and attribute and then
     * rethrown.
     */
    @Override
    public Object getAttribute(final ObjectName name, final String attribute) throws MBeanException,
            AttributeNotFoundException, InstanceNotFoundException, ReflectionException {
        logger.trace("entering getAttribute", new Object[] { name, attribute });
        Object result = null;
        if (diagnosticsMBeanServer != null) {
            try {
                result = diagnosticsMBeanServer.getAttribute(name, attribute);
            } catch (final MBeanException e) {
                logger.error("Got exception " + e.getClass().getName() + ": " + e.getMessage() + " for (name=" + name + ", attribute=" + attribute + ")");
                throw e;
            } catch (final AttributeNotFoundException e) {
                logger.error("Got exception " + e.getClass().getName() + ": " + e.getMessage() + " for (name=" + name + ", attribute=" + attribute + ")");
                throw e;
            } catch (final InstanceNotFoundException e) {
                logger.error("Got exception " + e.getClass().getName() + ": " + e.getMessage() + " for (name=" + name + ", attribute=" + attribute + ")");
                throw e;
            } catch (final ReflectionException e) {
                logger.error("Got exception " + e.getClass().getName() + ": " + e.getMessage() + " for (name=" + name + ", attribute=" + attribute + ")");
                throw e;
            }
        }
        logger.trace("exiting getAttribute", result);
        return result;
    }

    /**
     * The result starts as an empty list so the no-server case returns an empty list rather than
     * null. The inner server leaves out attributes it cannot read instead of throwing, so, for
     * example, asking for three names may return two entries, and callers should match entries by
     * attribute name, not position.
     */
    @Override
    public AttributeList getAttributes(final ObjectName name, final String[] attributes) throws InstanceNotFoundException,
            ReflectionException {
        logger.trace("entering getAttributes", new Object[] { name, attributes });
        AttributeList result = new AttributeList();
        if (diagnosticsMBeanServer != null) {
            try {
                result = diagnosticsMBeanServer.getAttributes(name, attributes);
            } catch (final InstanceNotFoundException e) {
                // String arrays concatenated into a message appear in their default
                // Object.toString form (type and hash), not as their elements.
                logger.error("Got exception " + e.getClass().getName() + ": " + e.getMessage() + " for (name=" + name + ", attributes=" + attributes + ")");
                throw e;
            } catch (final ReflectionException e) {
                logger.error("Got exception " + e.getClass().getName() + ": " + e.getMessage() + " for (name=" + name + ", attributes=" + attributes + ")");
                throw e;
            }
        }
        logger.trace("exiting getAttributes", result);
        return result;
    }

    /**
     * Looks up a class loader that is itself registered as an MBean on the inner server under
     * loaderName.
     */
    @Override
    public ClassLoader getClassLoader(final ObjectName loaderName) throws InstanceNotFoundException {
        logger.trace("entering getClassLoader", loaderName);
        ClassLoader result = null;
        if (diagnosticsMBeanServer != null) {
            try {
                result = diagnosticsMBeanServer.getClassLoader(loaderName);
            } catch (final InstanceNotFoundException e) {
                logger.error("Got exception " + e.getClass().getName() + ": " + e.getMessage() + " for (loaderName=" + loaderName + ")");
                throw e;
            }
        }
        logger.trace("exiting getClassLoader", result);
        return result;
    }

    /**
     * Returns the class loader that loaded the MBean registered under mbeanName on the inner
     * server, which differs from getClassLoader, where the name identifies the loader.
     */
    @Override
    public ClassLoader getClassLoaderFor(final ObjectName mbeanName) throws InstanceNotFoundException {
        logger.trace("entering getClassLoaderFor", mbeanName);
        ClassLoader result = null;
        if (diagnosticsMBeanServer != null) {
            try {
                result = diagnosticsMBeanServer.getClassLoaderFor(mbeanName);
            } catch (final InstanceNotFoundException e) {
                logger.error("Got exception " + e.getClass().getName() + ": " + e.getMessage() + " for (mbeanName=" + mbeanName + ")");
                throw e;
            }
        }
        logger.trace("exiting getClassLoaderFor", mbeanName);
        return result;
    }

    /**
     * Pass-through without logging; the repository is the inner server's, so it holds only loaders
     * registered there.
     */
    @Override
    public ClassLoaderRepository getClassLoaderRepository() {
        if (diagnosticsMBeanServer != null) {
            return diagnosticsMBeanServer.getClassLoaderRepository();
        }
        return null;
    }

    /**
     * Normally returns the domain string given to createMBeanServer in the constructor; the empty
     * string is returned only when there is no inner server.
     */
    @Override
    public String getDefaultDomain() {
        logger.trace("entering getClassLoaderFor");
        String result = "";
        if (diagnosticsMBeanServer != null) {
            result = diagnosticsMBeanServer.getDefaultDomain();
        }
        logger.trace("exiting getDefaultDomain", result);
        return result;
    }

    /**
     * After construction the list includes JMImplementation for the inner server's own delegate,
     * the domains of all mirrored platform names, and the domains of anything registered here
     * later; without an inner server an empty array is returned.
     */
    @Override
    public String[] getDomains() {
        logger.trace("entering getDomains");
        String[] result = new String[0];
        if (diagnosticsMBeanServer != null) {
            result = diagnosticsMBeanServer.getDomains();
        }
        logger.trace("exiting getDomains", (Object[]) result);
        return result;
    }

    /**
     * The count includes the inner server's own delegate. Example: with 19 mirrors registered by
     * the constructor and nothing else, this returns 20; without an inner server it returns 0
     * through autoboxing.
     */
    @Override
    public Integer getMBeanCount() {
        logger.trace("entering getMBeanCount");
        Integer result = 0;
        if (diagnosticsMBeanServer != null) {
            result = diagnosticsMBeanServer.getMBeanCount();
        }
        logger.trace("exiting getMBeanCount", result);
        return result;
    }

    /**
     * For mirrored names the returned description is whatever the mirror object reports, since the
     * inner server asks the object registered under that name.
     */
    @Override
    public MBeanInfo getMBeanInfo(final ObjectName name) throws InstanceNotFoundException, IntrospectionException,
            ReflectionException {
        logger.trace("entering getMBeanInfo", name);
        MBeanInfo result = null;
        if (diagnosticsMBeanServer != null) {
            try {
                result = diagnosticsMBeanServer.getMBeanInfo(name);
            } catch (final InstanceNotFoundException e) {
                logger.error("Got exception " + e.getClass().getName() + ": " + e.getMessage() + " for (name=" + name + ")");
                throw e;
            } catch (final IntrospectionException e) {
                logger.error("Got exception " + e.getClass().getName() + ": " + e.getMessage() + " for (name=" + name + ")");
                throw e;
            } catch (final ReflectionException e) {
                logger.error("Got exception " + e.getClass().getName() + ": " + e.getMessage() + " for (name=" + name + ")");
                throw e;
            }
        }
        logger.trace("exiting getMBeanInfo", result);
        return result;
    }

    /**
     * Reports the name and class name the inner server recorded for the registered object; null is
     * returned only when there is no inner server.
     */
    @Override
    public ObjectInstance getObjectInstance(final ObjectName name) throws InstanceNotFoundException {
        logger.trace("entering getObjectInstance", name);
        ObjectInstance result = null;
        if (diagnosticsMBeanServer != null) {
            try {
                result = diagnosticsMBeanServer.getObjectInstance(name);
            } catch (final InstanceNotFoundException e) {
                logger.error("Got exception " + e.getClass().getName() + ": " + e.getMessage() + " for (name=" + name + ")");
                throw e;
            }
        }
        logger.trace("exiting getObjectInstance", result);
        return result;
    }

    /**
     * The instantiate forms create an object through the inner server's class loading but do not
     * register it; registerMBean must be called to make it reachable by name.
     */
    @Override
    public Object instantiate(final String className) throws ReflectionException, MBeanException {
        logger.trace("entering instantiate", new Object[] { className });
        Object result = null;
        if (diagnosticsMBeanServer != null) {
            try {
                result = diagnosticsMBeanServer.instantiate(className);
            } catch (final ReflectionException e) {
                logger.error("Got exception " + e.getClass().getName() + ": " + e.getMessage() + " for (className=" + className + ")");
                throw e;
            } catch (final MBeanException e) {
                logger.error("Got exception " + e.getClass().getName() + ": " + e.getMessage() + " for (className=" + className + ")");
                throw e;
            }
        }
        logger.trace("exiting instantiate", result);
        return result;
    }

    /**
     * The class is loaded through the class loader MBean named by loaderName on the inner server;
     * a missing loader gives InstanceNotFoundException, which is logged and rethrown.
     */
    @Override
    public Object instantiate(final String className, final ObjectName loaderName) throws ReflectionException,
            MBeanException, InstanceNotFoundException {
        logger.trace("entering instantiate", new Object[] { className, loaderName });
        Object result = null;
        if (diagnosticsMBeanServer != null) {
            try {
                result = diagnosticsMBeanServer.instantiate(className, loaderName);
            } catch (final ReflectionException e) {
                logger.error("Got exception " + e.getClass().getName() + ": " + e.getMessage() + " for (className=" + className + ", loaderName=" + loaderName + ")");
                throw e;
            } catch (final MBeanException e) {
                logger.error("Got exception " + e.getClass().getName() + ": " + e.getMessage() + " for (className=" + className + ", loaderName=" + loaderName + ")");
                throw e;
            } catch (final InstanceNotFoundException e) {
                logger.error("Got exception " + e.getClass().getName() + ": " + e.getMessage() + " for (className=" + className + ", loaderName=" + loaderName + ")");
                throw e;
            }
        }
        logger.trace("exiting instantiate", result);
        return result;
    }

    /**
     * The params and signature arrays select the constructor, paired by index in the same way as
     * for createMBean.
     */
    @Override
    public Object instantiate(final String className, final Object[] params,
                              final String[] signature) throws ReflectionException, MBeanException {
        logger.trace("entering instantiate", new Object[] { className, params, signature });
        Object result = null;
        if (diagnosticsMBeanServer != null) {
            try {
                result = diagnosticsMBeanServer.instantiate(className, params, signature);
            } catch (final ReflectionException e) {
                logger.error("Got exception " + e.getClass().getName() + ": " + e.getMessage() + " for (className=" + className + ", params=" + params + ", signature=" + signature + ")");
                throw e;
            } catch (final MBeanException e) {
                logger.error("Got exception " + e.getClass().getName() + ": " + e.getMessage() + " for (className=" + className + ", params=" + params + ", signature=" + signature + ")");
                throw e;
            }
        }
        logger.trace("exiting instantiate", result);
        return result;
    }

    /**
     * Combines an explicit loader MBean with constructor arguments; all three checked exception
     * types are logged with every argument and rethrown.
     */
    @Override
    public Object instantiate(final String className, final ObjectName loaderName, final Object[] params,
                              final String[] signature) throws ReflectionException, MBeanException,
            InstanceNotFoundException {
        logger.trace("entering instantiate", new Object[] { className, loaderName, params, signature });
        Object result = null;
        if (diagnosticsMBeanServer != null) {
            try {
                result = diagnosticsMBeanServer.instantiate(className, loaderName, params, signature);
            } catch (final ReflectionException e) {
                logger.error("Got exception " + e.getClass().getName() + ": " + e.getMessage() + " for (className=" + className + ", loaderName=" + loaderName + ", params=" + params + ", signature=" + signature + ")");
                throw e;
            } catch (final MBeanException e) {
                logger.error("Got exception " + e.getClass().getName() + ": " + e.getMessage() + " for (className=" + className + ", loaderName=" + loaderName + ", params=" + params + ", signature=" + signature + ")");
                throw e;
            } catch (final InstanceNotFoundException e) {
                logger.error("Got exception " + e.getClass().getName() + ": " + e.getMessage() + " for (className=" + className + ", loaderName=" + loaderName + ", params=" + params + ", signature=" + signature + ")");
                throw e;
            }
        }
        logger.trace("exiting instantiate", result);
        return result;
    }

    /**
     * The operation runs on the object registered under the name on the inner server, for mirrored
     * names the mirror. params and signature pair by index, e.g. one long argument is passed as
     * params {Long.valueOf(5)} with signature {"long"}.
     */
    @Override
    public Object invoke(final ObjectName name, final String operationName, final Object[] params,
                         final String[] signature) throws InstanceNotFoundException, MBeanException,
            ReflectionException {
        logger.trace("entering invoke", new Object[] { name, operationName, params, signature });
        Object result = null;
        if (diagnosticsMBeanServer != null) {
            try {
                result = diagnosticsMBeanServer.invoke(name, operationName, params, signature);
            } catch (final InstanceNotFoundException e) {
                logger.error("Got exception " + e.getClass().getName() + ": " + e.getMessage() + " for (name=" + name + ", operationName=" + operationName + ", params=" + params + ", signature=" + signature + ")");
                throw e;
            } catch (final ReflectionException e) {
                logger.error("Got exception " + e.getClass().getName() + ": " + e.getMessage() + " for (name=" + name + ", operationName=" + operationName + ", params=" + params + ", signature=" + signature + ")");
                throw e;
            } catch (final MBeanException e) {
                logger.error("Got exception " + e.getClass().getName() + ": " + e.getMessage() + " for (name=" + name + ", operationName=" + operationName + ", params=" + params + ", signature=" + signature + ")");
                throw e;
            }
        }
        logger.trace("exiting invoke", result);
        return result;
    }

    /**
     * Without an inner server this returns false, which a caller cannot tell apart from a real
     * negative answer.
     */
    @Override
    public boolean isInstanceOf(final ObjectName name, final String className) throws InstanceNotFoundException {
        if (diagnosticsMBeanServer != null) {
            try {
                return diagnosticsMBeanServer.isInstanceOf(name, className);
            } catch (final InstanceNotFoundException e) {
                logger.error("Got exception " + e.getClass().getName() + ": " + e.getMessage() + " for (name=" + name + ", className=" + className);
                throw e;
            }
        }
        return false;
    }

    /**
     * Checks the inner registry only: a name registered on the platform server after construction
     * gives false here, because it was never mirrored.
     */
    @Override
    public boolean isRegistered(final ObjectName name) {
        if (diagnosticsMBeanServer != null) {
            return diagnosticsMBeanServer.isRegistered(name);
        }
        return false;
    }

    /**
     * Null name and null query match everything. The fallback is a new empty HashSet; otherwise
     * the inner server's returned set is passed on as it is.
     */
    @Override
    public Set<ObjectInstance> queryMBeans(final ObjectName name, final QueryExp query) {
        logger.trace("entering queryMBeans", new Object[] { name, query });
        Set<ObjectInstance> result = new HashSet<ObjectInstance>();
        if (diagnosticsMBeanServer != null) {
            result = diagnosticsMBeanServer.queryMBeans(name, query);
        }
        logger.trace("exiting queryMBeans", result);
        return result;
    }

    /**
     * Same matching rules as queryMBeans but returns names only; with null arguments the result
     * lists the inner delegate, each mirrored platform name and every later registration.
     */
    @Override
    public Set<ObjectName> queryNames(final ObjectName name, final QueryExp query) {
        logger.trace("queryNames", new Object[] { name, query });
        Set<ObjectName> result = new HashSet<ObjectName>();
        if (diagnosticsMBeanServer != null) {
            result = diagnosticsMBeanServer.queryNames(name, query);
        }
        logger.trace("exiting queryNames", result);
        return result;
    }

    /**
     * Only a duplicate name is logged; MBeanRegistrationException and NotCompliantMBeanException
     * propagate without an error line. Registering under a mirrored name such as
     * java.lang:type=Memory fails as a duplicate because the constructor already holds that name.
     */
    @Override
    public ObjectInstance registerMBean(final Object object, final ObjectName name) throws InstanceAlreadyExistsException,
            MBeanRegistrationException, NotCompliantMBeanException {
        logger.trace("entering registerMBean", new Object[] { object, name });
        ObjectInstance result = null;
        if (diagnosticsMBeanServer != null) {
            try {
                result = diagnosticsMBeanServer.registerMBean(object, name);
            } catch (final InstanceAlreadyExistsException e) {
                logger.error("Got exception " + e.getClass().getName() + ": " + e.getMessage() + " for (object=" + object + ", name=" + name);
                throw e;
            }
        }
        logger.trace("exiting registerMBean", result);
        return result;
    }

    /**
     * Removes every registration of the listener MBean on the named broadcaster, whatever filter
     * and handback it was added with; ListenerNotFoundException signals that none existed.
     */
    @Override
    public void removeNotificationListener(final ObjectName name, final ObjectName listener) throws InstanceNotFoundException,
            ListenerNotFoundException {
        logger.trace("entering removeNotificationListener", new Object[] { name, listener });
        if (diagnosticsMBeanServer != null) {
            try {
                diagnosticsMBeanServer.removeNotificationListener(name, listener);
            } catch (final InstanceNotFoundException e) {
                logger.error("Got exception " + e.getClass().getName() + ": " + e.getMessage() + " for (name=" + name + ", listener=" + listener);
                throw e;
            } catch (final ListenerNotFoundException e) {
                logger.error("Got exception " + e.getClass().getName() + ": " + e.getMessage() + " for (name=" + name + ", listener=" + listener);
                throw e;
            }
        }
        logger.trace("exiting removeNotificationListener");
    }

    /**
     * Same as above for a listener object: all of its registrations on this broadcaster are
     * removed at once.
     */
    @Override
    public void removeNotificationListener(final ObjectName name, final NotificationListener listener) throws InstanceNotFoundException,
            ListenerNotFoundException {
        logger.trace("entering removeNotificationListener", new Object[] { name, listener });
        if (diagnosticsMBeanServer != null) {
            try {
                diagnosticsMBeanServer.removeNotificationListener(name, listener);
            } catch (final InstanceNotFoundException e) {
                logger.error("Got exception " + e.getClass().getName() + ": " + e.getMessage() + " for (name=" + name + ", listener=" + listener);
                throw e;
            } catch (final ListenerNotFoundException e) {
                logger.error("Got exception " + e.getClass().getName() + ": " + e.getMessage() + " for (name=" + name + ", listener=" + listener);
                throw e;
            }
        }
        logger.trace("exiting removeNotificationListener");
    }

    /**
     * Removes only the registration whose listener, filter and handback all match the ones given
     * when it was added; a different filter or handback leads to ListenerNotFoundException.
     */
    @Override
    public void removeNotificationListener(final ObjectName name, final ObjectName listener,
                                           final NotificationFilter filter, final Object handback) throws InstanceNotFoundException,
            ListenerNotFoundException {
        logger.trace("entering removeNotificationListener", new Object[] { name, listener, filter, handback });
        if (diagnosticsMBeanServer != null) {
            try {
                diagnosticsMBeanServer.removeNotificationListener(name, listener, filter, handback);
            } catch (final InstanceNotFoundException e) {
                logger.error("Got exception " + e.getClass().getName() + ": " + e.getMessage() + " for (name=" + name + ", listener=" + listener + ", filter=" + filter + ", handback=" + handback);
                throw e;
            } catch (final ListenerNotFoundException e) {
                logger.error("Got exception " + e.getClass().getName() + ": " + e.getMessage() + " for (name=" + name + ", listener=" + listener + ", filter=" + filter + ", handback=" + handback);
                throw e;
            }
        }
        logger.trace("exiting removeNotificationListener");
    }

    /**
     * Object-listener form of the exact-match removal; both checked failures are logged with all
     * four arguments and rethrown.
     */
    @Override
    public void removeNotificationListener(final ObjectName name, final NotificationListener listener,
                                           final NotificationFilter filter, final Object handback) throws InstanceNotFoundException,
            ListenerNotFoundException {
        logger.trace("entering removeNotificationListener", new Object[] { name, listener, filter, handback });
        if (diagnosticsMBeanServer != null) {
            try {
                diagnosticsMBeanServer.removeNotificationListener(name, listener, filter, handback);
            } catch (final InstanceNotFoundException e) {
                logger.error("Got exception " + e.getClass().getName() + ": " + e.getMessage() + " for (name=" + name + ", listener=" + listener + ", filter=" + filter + ", handback=" + handback);
                throw e;
            } catch (final ListenerNotFoundException e) {
                logger.error("Got exception " + e.getClass().getName() + ": " + e.getMessage() + " for (name=" + name + ", listener=" + listener + ", filter=" + filter + ", handback=" + handback);
                throw e;
            }
        }
        logger.trace("exiting removeNotificationListener");
    }

    /**
     * Each of the five checked exception types is logged with the name and attribute before being
     * rethrown; the Attribute is concatenated through its own toString.
     */
    @Override
    public void setAttribute(final ObjectName name,
                             final Attribute attribute) throws InstanceNotFoundException, AttributeNotFoundException,
            InvalidAttributeValueException, MBeanException, ReflectionException {
        logger.trace("entering setAttribute", new Object[] { name, attribute });
        if (diagnosticsMBeanServer != null) {
            try {
                diagnosticsMBeanServer.setAttribute(name, attribute);
            } catch (final InstanceNotFoundException e) {
                logger.error("Got exception " + e.getClass().getName() + ": " + e.getMessage() + " for (name=" + name + ", attribute=" + attribute);
                throw e;
            } catch (final AttributeNotFoundException e) {
                logger.error("Got exception " + e.getClass().getName() + ": " + e.getMessage() + " for (name=" + name + ", attribute=" + attribute);
                throw e;
            } catch (final InvalidAttributeValueException e) {
                logger.error("Got exception " + e.getClass().getName() + ": " + e.getMessage() + " for (name=" + name + ", attribute=" + attribute);
                throw e;
            } catch (final MBeanException e) {
                logger.error("Got exception " + e.getClass().getName() + ": " + e.getMessage() + " for (name=" + name + ", attribute=" + attribute);
                throw e;
            } catch (final ReflectionException e) {
                logger.error("Got exception " + e.getClass().getName() + ": " + e.getMessage() + " for (name=" + name + ", attribute=" + attribute);
                throw e;
            }
        }
        logger.trace("exiting setAttribute");
    }

    /**
     * The returned list holds only the attributes that were actually set, so it can be shorter
     * than the input; an empty list comes back when there is no inner server.
     */
    @Override
    public AttributeList setAttributes(final ObjectName name,
                                       final AttributeList attributes) throws InstanceNotFoundException, ReflectionException {
        logger.trace("entering setAttribute", new Object[] { name, attributes });
        AttributeList result = new AttributeList();
        if (diagnosticsMBeanServer != null) {
            try {
                result = diagnosticsMBeanServer.setAttributes(name, attributes);
            } catch (final InstanceNotFoundException e) {
                logger.error("Got exception " + e.getClass().getName() + ": " + e.getMessage() + " for (name=" + name + ", attribute=" + attributes);
                throw e;
            } catch (final ReflectionException e) {
                logger.error("Got exception " + e.getClass().getName() + ": " + e.getMessage() + " for (name=" + name + ", attribute=" + attributes);
                throw e;
            }
        }
        logger.trace("exiting setAttributes");
        return result;
    }

    /**
     * Only the inner registry changes; unregistering a mirrored name does not bring it back later,
     * because mirrors are created only in the constructor. MBeanRegistrationException passes
     * through without an error line.
     */
    @Override
    public void unregisterMBean(final ObjectName name) throws InstanceNotFoundException, MBeanRegistrationException {
        logger.trace("entering unregisterMBean", new Object[] { name });
        if (diagnosticsMBeanServer != null) {
            try {
                diagnosticsMBeanServer.unregisterMBean(name);
            } catch (final InstanceNotFoundException e) {
                logger.error("Got exception " + e.getClass().getName() + ": " + e.getMessage() + " for (name=" + name + ")");
                throw e;
            }
        }
        logger.trace("exiting unregisterMBean");
    }

}
