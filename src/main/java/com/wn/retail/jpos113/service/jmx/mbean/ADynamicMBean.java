package com.wn.retail.jpos113.service.jmx.mbean;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.management.Attribute;
import javax.management.AttributeChangeNotification;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ReflectionException;

/**
 * Base implementation for a dynamic management bean.
 */
public abstract class ADynamicMBean implements DynamicMBean, javax.management.NotificationEmitter {

	public static final String SVN_REVISION = "$Revision: 38360 $";
	public static final String SVN_DATE = "$LastChangedDate: 2017-06-13 14:21:26 +0200 (Di, 13 Jun 2017) $";

	/**
	 * Description of the MBean.
	 */
	protected String description = "Dynamic MBean base class";

	/**
	 * Registered attributes keyed by name. Getters, setters and getType only work for names
	 * registered here, and adding the same name again replaces the entry.
	 */
	protected Hashtable<String, MBeanAttributeInfo> attributes = new Hashtable<String, MBeanAttributeInfo>();

	protected Hashtable<Constructor<?>, MBeanConstructorInfo> constructors = new Hashtable<Constructor<?>, MBeanConstructorInfo>();

	protected Hashtable<String, MBeanNotificationInfo> notifications = new Hashtable<String, MBeanNotificationInfo>();

	protected Set<MBeanOperationInfo> operations = new HashSet<MBeanOperationInfo>();

	/**
	 * Maps each wrapper class to its primitive, so a signature entry such as "java.lang.Integer"
	 * can match a method parameter declared as int.
	 */
	private final HashMap<Class<?>, Class<?>> hashWrapper = new HashMap<Class<?>, Class<?>>();

	/**
	 * One counter per notification type. A missing key means the next number handed out is 0.
	 */
	protected Hashtable<String, Long> notificationSequenceNumbers = new Hashtable<String, Long>();

	/** keeps track of the last notification that was sent */
	protected Notification lastNotification = null;

	protected final NotificationBroadcasterSupport broadcaster = new NotificationBroadcasterSupport();

	/**
	 * A single thread delivers notifications to a newly added listener one at a time, in
	 * submission order and off the caller's thread.
	 */
	private final ExecutorService executorService = Executors.newSingleThreadExecutor();

	public ADynamicMBean() {

		// The mapping only goes from wrapper to primitive, never the reverse.
		hashWrapper.put(Boolean.class, boolean.class);
		hashWrapper.put(Byte.class, byte.class);
		hashWrapper.put(Integer.class, int.class);
		hashWrapper.put(Short.class, short.class);
		hashWrapper.put(Long.class, long.class);
		hashWrapper.put(Character.class, char.class);
		hashWrapper.put(Float.class, float.class);
		hashWrapper.put(Double.class, double.class);

		// The description attribute is registered as readable, writable and not "is", so
		// getAttribute resolves it to getDescription().
		addMBeanAttributeInt("description", "java.lang.String", "Description of the MBean", true, true, false); // no notifications

		// The first public constructor of the runtime class is used. A subclass therefore needs at
		// least one public constructor, otherwise this indexing throws.
		addMBeanConstructorInt("Default constructor", this.getClass().getConstructors()[0]);

	}

	/**
	 * The getter name comes from the registered isIs flag. For example, "deviceStatus" gives
	 * getDeviceStatus(), and an "is" attribute "open" gives isOpen(). The attribute must be
	 * registered and its name non-empty. Only public getters are found.
	 */
	public Object getAttribute(String attribute) throws AttributeNotFoundException, MBeanException, ReflectionException  {
		Class<?> clazz=this.getClass();
		MBeanAttributeInfo attrInfo=attributes.get(attribute);
		if (attrInfo == null) throw new AttributeNotFoundException("Attribute "+attribute+" not found.");
		StringBuilder getterName=new StringBuilder();

		if (attrInfo.isIs()) {
			getterName.append("is");
		} else {
			getterName.append("get");
		}
		//set the first character to uppercase..................
		getterName.append( attribute.substring(0, 1).toUpperCase(Locale.US) );
		//continue concatenation....................................
		if (attribute.length() > 1)
			getterName.append(attribute.substring(1));
		//now we only need to find the definition of the getter............
		try {
			Method getter=clazz.getMethod(getterName.toString());
			return getter.invoke(this) ;
		} catch (Exception e) {
			// Any lookup or getter failure, including an exception thrown by the getter, reaches
			// the caller as IllegalStateException.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Reads attributes. It will throw an Exception if one of the attributes
	 * cannot be read.
	 * 
	 * @param attributeNames array of names of attributes to read
	 * @return new list with the names and their values
	 */
	public AttributeList getAttributes(String[] attributeNames) {
		// All or nothing: the first attribute that cannot be read aborts the whole call. Results
		// keep the order of the requested names.
		AttributeList attrList = new AttributeList();

		for(int i=0;i<attributeNames.length;i++) try {
			Attribute curAttr = new Attribute(attributeNames[i], getAttribute(attributeNames[i]));
			attrList.add(curAttr);
		} catch(Exception e) {
			throw new IllegalStateException(e);
		}
			
		return attrList;
	}

	/**
	 * Command interface. The MBean examines the signature, then tries to invoke the method locally.
	 *
	 * @param actionName	name of the action to invoke
	 * @param params		array of parameter objects that will be used for invokation
	 * @param signature		array defining the class names of the parameters
	 * @return				Object returned by the invoked method
	 */
	public Object invoke(String actionName, Object[] params, String[] signature) throws MBeanException, ReflectionException  {
		// Primitive parameters are spelled as keywords and all others as fully qualified class
		// names. A null signature means no parameters. The first public method, inherited ones
		// included, whose name and parameter count match and whose every parameter accepts the
		// given class wins. For example, {"java.lang.String"} matches openCashdrawer(String).
		// Because getMethods() has no defined order, the pick among compatible overloads is not
		// fixed.
		Class<?> clazz = this.getClass();
		Class<?>[] sig = null;
		Object returnValue = null;
		try {

			if (signature!=null) {
				sig=new Class[signature.length];
				for (int i=0; i<signature.length; i++) {
					if (signature[i].equals("boolean")) {
						sig[i]=boolean.class;
					} else if (signature[i].equals("byte")) {
						sig[i]=byte.class;
					} else if (signature[i].equals("int")) {
						sig[i]=int.class;
					} else if (signature[i].equals("short")) {
						sig[i]=short.class;
					} else if (signature[i].equals("long")) {
						sig[i]=long.class;
					} else if (signature[i].equals("char")) {
						sig[i]=char.class;
					} else if (signature[i].equals("float")) {
						sig[i]=float.class;
					} else if (signature[i].equals("double")) {
						sig[i]=double.class;
					}
					else {
						sig[i]=Class.forName(signature[i]);
					}
				}
			} else {
				sig=new Class[0];
			}
			Method[] allMethods = clazz.getMethods();
			boolean methodInvoked = false;
			for (Method m : allMethods) {
				String nameOfMethod=m.getName();
				if (nameOfMethod.equals(actionName)) { // first check that names match
					Class<?>[] pType = m.getParameterTypes();
					if (pType.length == sig.length) { // exactly the same number of elements? then there is a chance
						if (sig.length==0) {   // no parameters at all
							// With no parameters, params is passed through unchanged.
							// Method.invoke accepts null or an empty array for a no-argument
							// method.
							returnValue=m.invoke(this, params);
							methodInvoked = true;
							break;
						}
						// fine. now check the parameter types
						int counterAssignable=0;
						for (int i=0; i<pType.length; i++) {
							Class<?> classOfMethodParameter=pType[i];
							Class<?> param=sig[i];

							// usual Object case from java.lang
							// and primitive type case from java.lang.Long | long
							if (classOfMethodParameter.isAssignableFrom(param)
								|| hashWrapper.get(param) == classOfMethodParameter) {
								counterAssignable++;
								// This is only reached when every parameter matched. One mismatch
								// keeps the count below sig.length.
								if (counterAssignable==sig.length) { // all are compatible
									returnValue=m.invoke(this, params);
									methodInvoked=true;
									break;
								}
							}
						}
						// Leave the outer loop once a method has run, so it is invoked at most
						// once.
						if (methodInvoked)
							break;
					}
				}
			}
			if (!methodInvoked) {
				// Parameter names are appended without a separator. For example, {"int","long"}
				// gives "Method x with parameters intlong could not be found."
				StringBuffer signatureStringBuf = new StringBuffer();
				if (signature != null && signature.length > 0) {
					signatureStringBuf.append(" with parameters ");
					for(String param : signature) signatureStringBuf.append(param);
				}
				else
					signatureStringBuf.append(" without parameters");
				throw new java.lang.NoSuchMethodException("Method "+actionName+signatureStringBuf.toString()+" could not be found.");
			}
		} catch (Exception e) {
			// Unknown class names, a missing method and exceptions thrown by the invoked method
			// all reach the caller as IllegalStateException.
			throw new IllegalStateException(e);
		}
		return returnValue;
	}

	/**
	 * Allows the modification of an attribute. It will throw an Exception if
	 * attribute cannot be set, values are out of range, or misspelled.
	 *
	 * @param attribute object containing attribute name/value pair
	 */
	public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException  {
		String attrName = attribute.getName();
		Object attrValue	= attribute.getValue();

		// The type comes from the registration, not from the setter. An unregistered or
		// non-writable attribute is reported as not found.
		String typeName = this.getType(attrName, false, true); // get type, read access not needed, write needed

		if (typeName == null) throw new AttributeNotFoundException("Attribute "+attribute+" not found.");

		Class<?> clazz=this.getClass();

		try {
			Class<?>[] types=new Class[1];

			//the setter accepts only a single parameter...........
			if (typeName.equals("boolean")) {
				types[0]=boolean.class;
			} else if (typeName.equals("byte")) {
				types[0]=byte.class;
			} else if (typeName.equals("int")) {
				types[0]=int.class;
			} else if (typeName.equals("short")) {
				types[0]=short.class;
			} else if (typeName.equals("long")) {
				types[0]=long.class;
			} else if (typeName.equals("char")) {
				types[0]=char.class;
			} else if (typeName.equals("float")) {
				types[0]=float.class;
			} else if (typeName.equals("double")) {
				types[0]=double.class;
			}
			else {
				// Non-primitive types must be fully qualified class names that Class.forName can
				// load.
				types[0]=Class.forName(typeName);
			}

			Method setter = null;

			// some devices may return some names with lower case
			try { // if this works we have upper case already
			// Public setters are found, inherited ones included. The name is tried as given first
			// ("setdeviceStatus"), then with its first letter raised ("setDeviceStatus").
			setter=clazz.getMethod("set"+attrName, types);
			} catch(NoSuchMethodException nsme) { // now we have lower case
				// adjust first character to upper case
				attrName = Character.toUpperCase(attrName.charAt(0))+attrName.substring(1,attrName.length());
				setter=clazz.getMethod("set"+attrName, types);
			}

			// For primitive setters, reflection unboxes the value. For example, an Integer is
			// passed for an int setter.
			setter.invoke(this, attrValue);

		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		}

	/**
	 * Sets attribute by name with given value in this MBean.
	 *
	 * @param attributeName Name of the attribute to be set. Must not be null
	 * @param value New value of the specified attribute.
	 */
	public void setAttribute(String attributeName, Object value) throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException {
		setAttribute(new Attribute(attributeName, value));
	}

	/**
	 * Returns a valid AttributeChangeNotification for the given parameters.
	 * 
	 * @param attrName Attribute name. Must not be null.
	 * @param oldValue Old value of the attribute. Must not be null.
	 * @param newValue New value of the attribute. Must not be null.
	 * @return AttributeChangeNotification for the given parameters.
	 */
	protected AttributeChangeNotification getAttributeChangeNotification(String attrName, Object oldValue, Object newValue) {
		Date date=new Date();
		long timestamp=date.getTime();
		// All attributes share the "attributeChange" counter, so the numbers are 0, 1, 2… across
		// every attribute.
		long sequenceNumber = getNotificationSequenceNumber("attributeChange");
		// An unregistered attribute yields a null type.
		String attrType = getType(attrName, false, false); // get type, no access needed
		return new AttributeChangeNotification(this, sequenceNumber, timestamp, "attribute "+attrName+" changed to "+newValue, attrName, attrType, oldValue, newValue);
	}

	/**
	 * Sets attributeList. It will throw an Exception if one of the attributes
	 * cannot be set.
	 *
	 * @param attributeList Ordered list of attributes to set
	 * @return list with confirmed attributes
	 *
	 * @see #setAttribute(javax.management.Attribute)
	 */
	public AttributeList setAttributes(AttributeList attributeList) {
		// Attributes are set in list order. A failure stops the loop and leaves earlier values
		// applied. The result is read back through the getters rather than copied from the input.
		String[] attrList=new String[attributeList.size()];
		for(int i=0;i<attributeList.size();i++) {
			Object curObj = attributeList.get(i);
			if (curObj instanceof Attribute) {
				Attribute curAttr = (Attribute) curObj;
				attrList[i]= curAttr.getName();
				try {
					this.setAttribute(curAttr);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return getAttributes(attrList);
	}

	/** Returns the (registered and contained) type of the attribute with name attrName as String.
	 * This maybe different to the type in the get/set-methods!
	 * @param attrName name of the MBean attribute
	 * @return type name or null if attribute does not exist or is not readable or not writeable
	 */
	private String getType(String attrName, boolean readAccess, boolean writeAccess) {
		// Returns null when the attribute is missing or either requested access is not granted.
		boolean allowed = true;
		MBeanAttributeInfo attr = attributes.get(attrName);
		if (attr == null) { // attribute does not exist
			return null;
		}
		// optional read access test
		if (readAccess) {
			if (!attr.isReadable()) {
				allowed = false;
			}
		}
		// optional write access test
		if (writeAccess) {
			if (!attr.isWritable()) {
				allowed = false;
			}
		}
		if (!allowed) {
			return null;
		}

		return attr.getType();
	}

	/**
	 * The constructor calls this private form, so a subclass override of addMBeanAttribute does
	 * not run during base construction.
	 */
	private void addMBeanAttributeInt(String attrName, String attrType, String attrDescription, boolean isReadable, boolean isWriteable, boolean isIs) {
		MBeanAttributeInfo attr = new MBeanAttributeInfo(attrName, attrType, attrDescription, isReadable, isWriteable, isIs);
		attributes.put(attrName, attr);
	}
	protected void addMBeanAttribute(String attrName, String attrType, String attrDescription, boolean isReadable, boolean isWriteable, boolean isIs) {
		addMBeanAttributeInt(attrName, attrType, attrDescription, isReadable, isWriteable, isIs);
	}

	private void addMBeanConstructorInt(String constructorDescription, Constructor<?> constructor) {
		MBeanConstructorInfo constr = new MBeanConstructorInfo (constructorDescription, constructor);
		constructors.put(constructor, constr);
	}
	protected void addMBeanConstructor(String constructorDescription, Constructor<?> constructor) {
		addMBeanConstructorInt(constructorDescription, constructor);
	}

	private void addMBeanOperationInt(
	        String name,
	        String[] paramTypes,
	        String[] paramNames,
	        String[] paramDescriptions,
	        String operationDescription,
	        String returnType,
	        int impact) {
		// Null or unequal-length arrays drop the operation silently. For example, openCashdrawer
		// passes three arrays of length 1.
		if (paramTypes == null || paramNames == null || paramDescriptions == null) {
			return;
		}
		if (paramTypes.length != paramNames.length || paramNames.length != paramDescriptions.length) {
			return;
		}
		MBeanParameterInfo[] mbeanParams = new MBeanParameterInfo[paramTypes.length];
		for (int i=0; i<paramTypes.length; i++) {
			mbeanParams[i] = new MBeanParameterInfo(paramNames[i], paramTypes[i], paramDescriptions[i]);
		}
		MBeanOperationInfo oper = new MBeanOperationInfo(name, operationDescription, mbeanParams, returnType, impact);
		// A Set, so an equal operation info added twice is kept once.
		operations.add(oper);
	}

	protected void addMBeanOperation(
	        String name,
	        String[] paramTypes,
	        String[] paramNames,
	        String[] paramDescriptions,
	        String operationDescription,
	        String returnType,
	        int impact) {
		addMBeanOperationInt(name, paramTypes, paramNames, paramDescriptions, operationDescription, returnType, impact);
	}

	private void addMBeanNotificationInt(String[] notifTypes, String name, String notifDescription) {
		MBeanNotificationInfo notif = new MBeanNotificationInfo(notifTypes, name, notifDescription);
		// Keyed by name, so a later entry with the same name replaces the earlier one.
		notifications.put(name, notif);
	}
	protected void addMBeanNotification(String[] notifTypes, String name, String notifDescription) {
		addMBeanNotificationInt(notifTypes, name, notifDescription);
	}

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the next sequence number for the given notification type.
	 * 
	 * @param notificationType of the notification for which the number is requested
	 * @return a increasing sequence number starting from 0 
	 */
	protected long getNotificationSequenceNumber(String notificationType) {
		// The first call for a type returns 0, then 1, 2… After setNotificationSequenceNumber(t,
		// 5), the next call returns 6.
		Long seqNumber = notificationSequenceNumbers.get(notificationType);
		if (seqNumber == null) {
			seqNumber = new Long(0);
		}
		else {
			seqNumber = new Long(seqNumber + 1);
		}
		notificationSequenceNumbers.put(notificationType, seqNumber);
		return seqNumber;
	}

	/** Sets the notification sequence number */
	protected void setNotificationSequenceNumber(String notificationType, long seqNumber) {
		notificationSequenceNumbers.put(notificationType, new Long(seqNumber));
	}
	
	/* (non-Javadoc)
	 * @see javax.management.NotificationEmitter#removeNotificationListener(javax.management.NotificationListener, javax.management.NotificationFilter, java.lang.Object)
	 */
	@Override
	public void removeNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback) throws ListenerNotFoundException {		
		broadcaster.removeNotificationListener(listener, filter, handback);
	}

	/* (non-Javadoc)
	 * @see javax.management.NotificationEmitter#addNotificationListener(javax.management.NotificationListener, javax.management.NotificationFilter, java.lang.Object)
	 */
	@Override
	public void addNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback) throws IllegalArgumentException {
			// The listener is registered first. Then the last recorded notification, if any, is
			// replayed only to this new listener, through its filter and asynchronously.
			broadcaster.addNotificationListener(listener,filter,handback);
		// send the last notification, if one is available
		if (lastNotification != null) {
			sendNotification(lastNotification, listener, filter, handback);
		}
	}
	
	/* (non-Javadoc)
	 * @see javax.management.NotificationBroadcaster#getNotificationInfo()
	 */
	@Override
	public MBeanNotificationInfo [] getNotificationInfo() {
		// Built from the full MBeanInfo, so it matches the registered notifications.
		return getMBeanInfo().getNotifications();
	}

	/* (non-Javadoc)
	 * @see javax.management.NotificationEmitter#removeNotificationListener(javax.management.NotificationListener)
	 */
	@Override
	public void removeNotificationListener(NotificationListener listener)
		throws ListenerNotFoundException {
		broadcaster.removeNotificationListener(listener);
	}

	/* (non-Javadoc)
	 * @see javax.management.DynamicMBean#getMBeanInfo()
	 */
	@Override
	public MBeanInfo getMBeanInfo() {
		// Each call snapshots the current registrations. Hashtable value order is unspecified.
		MBeanOperationInfo[] ops=operations.toArray(new MBeanOperationInfo[operations.size()]);
		Collection<MBeanAttributeInfo> mbeanAttrs=attributes.values();
		MBeanAttributeInfo[] attrs=mbeanAttrs.toArray(new MBeanAttributeInfo[mbeanAttrs.size()]);

		Collection<MBeanConstructorInfo> mbeanConstr=constructors.values();
		MBeanConstructorInfo[] constr=mbeanConstr.toArray(new MBeanConstructorInfo[mbeanConstr.size()]);

		Collection<MBeanNotificationInfo> mbeanNotifs=notifications.values();
		MBeanNotificationInfo[] notifs=mbeanNotifs.toArray(new MBeanNotificationInfo[mbeanNotifs.size()]);

		return new MBeanInfo(this.getClass().getName(), description, attrs, constr, ops, notifs);
	}

	/** 
	 * @param notification sends a JMX notification
	 */
	public void sendNotification(final Notification notification) {
		// Goes to every registered listener through the broadcaster. It does not update
		// lastNotification.
		broadcaster.sendNotification(notification);
	}

	/**
	 * Sends a notification asynchronously to a single listener, if the
	 * filter (when given) lets it through.
	 * 
	 * @see javax.management.NotificationBroadcasterSupport#sendNotification(javax.management.Notification)
	 * 
	 * @param notification a valid notification.
	 * @param listener the listener to deliver the notification to.
	 */
	protected void sendNotification(
	        final Notification notification, 
	        final NotificationListener listener, 
	        final NotificationFilter filter, 
	        final Object handback)  {

		boolean enabled = true;
		// The filter runs on the calling thread, and only delivery moves to the executor.
		if (filter != null) {
			enabled = filter.isNotificationEnabled(notification);
		}
		if (!enabled) { // just return from here
			return;
		}

		executorService.execute(new NotificationEmitter(listener, notification, handback));
	}

	/**
	 * Helper class for sending the notification in a separate thread.
	 */
	private static class NotificationEmitter implements Runnable {
		private final NotificationListener listener;
		private final Notification notification;
		private final Object handback;

		/**
		 * Standard constructor.
		 * 
		 * @param listener who has to be informed about the notification sendNotification.
		 * @param notification the actual notification that was sent.
		 * @param handback object that will be passed to the listener.
		 */
		public NotificationEmitter(
		        final NotificationListener listener,
		        final Notification notification,
		        final Object handback ) {
			this.listener = listener;
			this.notification = notification;
			this.handback = handback;
		}
		@Override
		public void run() {
			listener.handleNotification(notification,handback);
		}
	}
}
