package com.wn.retail.jpos113.service.jmx;

import com.wn.log.WNLogger;
import com.wn.log.WNLoggerFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class makes a singleton object for interface {@link IServiceAttributeValuePopulatorFactory} available.
 * <br><br>Optional JmxServer support is expected to be implemented in class
 * com.wn.retail.jpos113.service.jmx.server.JposJmxServer<br><br>
 * In case the implementing class in the JPOS SERVER JAR file is not at hand,
 * the returned singleton object is a dummy and non-functional object.
 */
public final class ServiceAttributeValuePopulatorFactory implements IServiceAttributeValuePopulatorFactory {
	public static final String SVN_REVISION = "$Revision: 38362 $";
	public static final String SVN_DATE = "$LastChangedDate: 2017-06-13 14:42:52 +0200 (Di, 13 Jun 2017) $";

	/**
	 * Loaded with Class.forName, so this class compiles and loads even when the server class is
	 * not on the class path.
	 */
	private static final String JMX_SERVER_CLASS_NAME = "com.wn.retail.jpos113.service.jmx.server.JposJmxServer";

	/** Name of static method name of class {@value #JMX_SERVER_CLASS_NAME}. */
	public static final String GET_JMX_SERVER_INSTANCE = "getRunningJposJmxServerInstance";

	private static final WNLogger logger = WNLoggerFactory.getLogger(ServiceAttributeValuePopulatorFactory.class.getSimpleName());

	/**
	 * Volatile is needed for the double-checked locking in getFactory(), so that other threads
	 * reading without the lock see a fully published reference.
	 */
	private static volatile IServiceAttributeValuePopulatorFactory serviceAttributeValuePopulatorFactorySingleton = null;

	/**
	 * @return the singleton factory object; the returned reference is never <code>null</code>.
	 */
	public static final IServiceAttributeValuePopulatorFactory getFactory() {
		logger.debug("%s.getFactory() entered.", ServiceAttributeValuePopulatorFactory.class.getName());
		// This check without the lock keeps later calls free of synchronization once the field is
		// set.
		if (null == serviceAttributeValuePopulatorFactorySingleton) {
			synchronized (ServiceAttributeValuePopulatorFactory.class) {
				// The check is repeated under the lock because another thread may have set the
				// field while this one waited to enter.
				if (null == serviceAttributeValuePopulatorFactorySingleton) {
					logger.debug("%sSingleton is null.", ServiceAttributeValuePopulatorFactory.class.getName());
					serviceAttributeValuePopulatorFactorySingleton =
							createServiceAttributeValuePopulatorFactoryByReflection();
					if (null == serviceAttributeValuePopulatorFactorySingleton) {
						logger.debug("%s.getFactory() failed creating a factory object by reflection - "
								+ "returs a non-functional factory object; "
								+ "this typically happens on TSOP integration errors (wrong jar file versions, class path errors etc)",
								ServiceAttributeValuePopulatorFactory.class.getName());
						serviceAttributeValuePopulatorFactorySingleton = createNonFunctionalAttributeValuePopulatorFactory();
					}
				}
			}
		}
		return serviceAttributeValuePopulatorFactorySingleton;
	}

	private static IServiceAttributeValuePopulatorFactory createNonFunctionalAttributeValuePopulatorFactory() {
		return new IServiceAttributeValuePopulatorFactory() {
			@Override
			public void disposeServiceAttributeValuePopulator(
					final IServiceAttributeValuePopulator disposableObject) {
				logger.debug("%s.disposeServiceAttributeValuePopulator() called but is non-functional due to integration error",
						IServiceAttributeValuePopulatorFactory.class.getName());
			}
			@Override
			public IServiceAttributeValuePopulator createServiceAttributeValuePopulator(
					final String fullQualifiedDeviceMBeanClassName,
					final IServiceOperationHandler deviceOperationHandler, final String deviceName,
					final String openName) {
				logger.debug("%s.createServiceAttributeValuePopulator() called but is non-functional due to integration error",
						IServiceAttributeValuePopulatorFactory.class.getName());
				// A new do-nothing populator is returned on each call. Its populate methods ignore
				// the passed value.
				return new IServiceAttributeValuePopulator() {
					@Override
					public void populateJavaPosState(int newValue) {
						logger.debug("%s.populateJavaPosState() called but is non-functional due to  integration error",
								IServiceAttributeValuePopulator.class.getName());
					}
					@Override
					public void populateJavaPosPowerState(int newValue) {
						logger.debug("%s.populateJavaPosPowerState() called but is non-functional due to  integration error",
								IServiceAttributeValuePopulator.class.getName());
					}
					/**
					 * @see com.wn.retail.jpos113.service.jmx.IServiceAttributeValuePopulator#populateJavaPosDeviceServiceVersion(int)
					 */
					@Override
					public void populateJavaPosDeviceServiceVersion(final int newValue) {
						logger.debug("%s.populateJavaPosDeviceServiceVersion() called but is non-functional due to  integration error",
								IServiceAttributeValuePopulator.class.getName());
					}
				};
			}
		};
	}

	/** Prevents instantiation; use the static method {@link #getFactory()}. */
	private ServiceAttributeValuePopulatorFactory() {
		// The private constructor stops outside code from creating instances; the singleton field
		// is the only shared state.
		super();
	}

	/**
	 * @see com.wn.retail.jpos113.service.jmx.IServiceAttributeValuePopulatorFactory#createServiceAttributeValuePopulator(java.lang.String, com.wn.retail.jpos113.service.jmx.IServiceOperationHandler, java.lang.String, java.lang.String)
	 */
	@Override
	public IServiceAttributeValuePopulator createServiceAttributeValuePopulator(
			final String anMBeanClassName, final IServiceOperationHandler deviceOperationHandler,
			final String deviceServiceName, final String deviceLogicalName) {
		// Delegates to the static singleton field, which only getFactory() assigns. getFactory()
		// must therefore have run before this is called.
		return serviceAttributeValuePopulatorFactorySingleton.createServiceAttributeValuePopulator(anMBeanClassName,
				deviceOperationHandler, deviceServiceName, deviceLogicalName);
	}

	/**
	 * @see com.wn.retail.jpos113.service.jmx.IServiceAttributeValuePopulatorFactory#disposeServiceAttributeValuePopulator(com.wn.retail.jpos113.service.jmx.IServiceAttributeValuePopulator)
	 */
	@Override
	public void disposeServiceAttributeValuePopulator(final IServiceAttributeValuePopulator anExistingServiceAttributeValuePopulator) {
		// Same delegation as in the create method, with the same need for getFactory() to have run
		// first.
		serviceAttributeValuePopulatorFactorySingleton.disposeServiceAttributeValuePopulator(anExistingServiceAttributeValuePopulator);
	}

	private static IServiceAttributeValuePopulatorFactory createServiceAttributeValuePopulatorFactoryByReflection() {
		try {
			// Class.forName also initializes the class. Only the exception types caught below are
			// turned into a null result; anything else thrown here propagates out of getFactory().
			Class<?> jmxServerServiceClass = Class.forName(JMX_SERVER_CLASS_NAME);
			// Passing null parameter types selects the public method that takes no arguments.
			Method staticJposJmxServerInstanceMethod = jmxServerServiceClass.getMethod(
					GET_JMX_SERVER_INSTANCE, (Class<?>[]) null);
			// The target object is null because the method is static. Its return value may be null
			// or of any type.
			Object jmxServer = staticJposJmxServerInstanceMethod.invoke(null, (Object[]) null);
			// A null result also fails this test, so it ends in the debug branch below and then
			// returns null.
			if (jmxServer instanceof IServiceAttributeValuePopulatorFactory) {
				return (IServiceAttributeValuePopulatorFactory) jmxServer;
			} else {
				// Reached when the static method returned something that is not a factory; no
				// exception is involved.
				logger.debug("%s.createServiceAttributeValuePopulator() failed as %s does not implement interface %s",
						new Object[] {
						ServiceAttributeValuePopulatorFactory.class.getName(),
						JMX_SERVER_CLASS_NAME,
						IServiceAttributeValuePopulatorFactory.class.getSimpleName()
				});
			}
		} catch (IllegalArgumentException e) {
			logger.error("%s.createServiceAttributeValuePopulator() failed as call to %s.%s() failed due to %s",
					new Object[] {
					ServiceAttributeValuePopulatorFactory.class.getName(),
					JMX_SERVER_CLASS_NAME,
					GET_JMX_SERVER_INSTANCE,
					e.getMessage()
			});
		} catch (IllegalAccessException e) {
			logger.error("%s.createServiceAttributeValuePopulator() failed as call to %s.%s() failed due to %s",
					new Object[] {
					ServiceAttributeValuePopulatorFactory.class.getName(),
					JMX_SERVER_CLASS_NAME,
					GET_JMX_SERVER_INSTANCE,
					e.getMessage()
			});
		} catch (InvocationTargetException e) {
			// InvocationTargetException wraps an exception that was thrown inside the static
			// method itself.
			logger.error("%s.createServiceAttributeValuePopulator() failed as call to %s.%s() failed due to %s",
					new Object[] {
					ServiceAttributeValuePopulatorFactory.class.getName(),
					JMX_SERVER_CLASS_NAME,
					GET_JMX_SERVER_INSTANCE,
					e.getMessage()
			});
		} catch (SecurityException e) {
			// getMethod can throw SecurityException when member access is refused.
			logger.error("%s.createServiceAttributeValuePopulator() failed as call due to %s",
					new Object[] {
					ServiceAttributeValuePopulatorFactory.class.getName(),
					e.getMessage()
			});
		} catch (NoSuchMethodException e) {
			// The class was found, but it has no public no-argument method with the expected name.
			logger.error("%s.createServiceAttributeValuePopulator() failed as %s.%s() does not exist - %s",
					new Object[] {
					ServiceAttributeValuePopulatorFactory.class.getName(),
					JMX_SERVER_CLASS_NAME,
					GET_JMX_SERVER_INSTANCE,
					e.getMessage()
			});
		} catch (ClassNotFoundException e) {
			logger.error("%s.createServiceAttributeValuePopulator() failed as class %s does not exist - %s",
					new Object[] {
					ServiceAttributeValuePopulatorFactory.class.getName(),
					JMX_SERVER_CLASS_NAME,
					e.getMessage()
			});
		}
		return null;
	}

}
