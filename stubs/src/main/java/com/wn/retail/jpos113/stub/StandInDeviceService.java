package com.wn.retail.jpos113.stub;

import com.wn.log.WNLogger;
import com.wn.log.WNLoggerFactory;

import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import jpos.config.JposEntry;
import jpos.services.BaseService;

/**
 * Stand-in for a JavaPOS device service and its hardware (neither is available here): a proxy on
 * the interface jpos.services.&lt;category&gt;Service113 of a JCL entry's category. claim/release
 * set and clear Claimed; setX stores X and getX/isX return it, initially the entry's prop X;
 * readX puts the stored X into its first argument; directIO answers from the entry's props
 * directIO.&lt;command&gt;, directIO.&lt;command&gt;.data, directIO.&lt;command&gt;.&lt;index&gt; (the whole text into
 * element &lt;index&gt;), directIO.&lt;command&gt;.ints (the comma-separated numbers as an int[] into
 * element 0) and directIO.&lt;command&gt;.map.&lt;key&gt;.
 * Every other call, and every directIO, is logged with its arguments.
 */
public final class StandInDeviceService implements InvocationHandler {

    private static final WNLogger logger = WNLoggerFactory.getLogger(StandInDeviceService.class.getSimpleName());

    private final JposEntry entry;

    private final Map<String, Object> values = new HashMap<String, Object>();

    private StandInDeviceService(final JposEntry entry) {
        this.entry = entry;
    }

    /**
     * @return a stand-in device service for the entry's category
     */
    public static BaseService create(final JposEntry entry) throws ClassNotFoundException {
        final Class<?> type = Class.forName("jpos.services."
                + entry.getPropertyValue(JposEntry.DEVICE_CATEGORY_PROP_NAME) + "Service113");
        return (BaseService) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
                new StandInDeviceService(entry));
    }

    @Override
    public Object invoke(final Object proxy, final Method method, final Object[] args) {
        final String name = method.getName();
        final int argCount = args == null ? 0 : args.length;
        if (method.getDeclaringClass() == Object.class) {
            return name.equals("equals") ? proxy == args[0]
                    : name.equals("hashCode") ? System.identityHashCode(proxy) : "StandInDeviceService[" + entry.getLogicalName() + "]";
        } else if (name.equals("claim") || name.equals("release")) {
            // The claim timeout argument is ignored here and claim never waits or fails, whereas a
            // JavaPOS service waits up to that timeout for exclusive access and throws
            // JposException when it cannot get it.
            values.put("Claimed", name.equals("claim"));
        } else if (name.startsWith("set") && argCount == 1) {
            // Any value is stored without a check here, unlike JavaPOS service property setters,
            // which throw JposException for illegal values.
            values.put(name.substring(3), args[0]);
        } else if (name.startsWith("get") && argCount == 0) {
            return value(name.substring(3), method.getReturnType());
        } else if (name.startsWith("is") && argCount == 0) {
            return value(name.substring(2), method.getReturnType());
        } else if (name.startsWith("read") && argCount > 0 && args[0] != null && args[0].getClass().isArray()) {
            Array.set(args[0], 0, value(name.substring(4), args[0].getClass().getComponentType()));
        } else {
            logger.info("%s: %s(%s)", entry.getLogicalName(), name, args == null ? "" : Arrays.deepToString(args));
            if (name.equals("directIO")) {
                directIO(((Integer) args[0]).intValue(), (int[]) args[1], args[2]);
            }
            // Methods such as open, close and checkHealth only log here and return the return
            // type's default (0, false or null). A JavaPOS service performs the operation and
            // reports failure with JposException.
            return convert(null, method.getReturnType());
        }
        return null;
    }

    private Object value(final String name, final Class<?> type) {
        return convert(values.containsKey(name) ? values.get(name) : entry.getPropertyValue(name), type);
    }

    private void directIO(final int command, final int[] data, final Object object) {
        final String key = "directIO." + command;
        final Object text = entry.getPropertyValue(key);
        final Object data0 = entry.getPropertyValue(key + ".data");
        if (data0 != null && data != null && data.length > 0) {
            data[0] = ((Integer) convert(data0, int.class)).intValue();
        }
        if (!(object instanceof Object[])) {
            return;
        }
        final Object[] array = (Object[]) object;
        if (text != null && array.length > 0) {
            final String[] parts = text.toString().split(",", array.length);
            System.arraycopy(parts, 0, array, 0, parts.length);
        }
        for (int index = 0; index < array.length; index++) {
            final Object whole = entry.getPropertyValue(key + "." + index);
            if (whole != null) {
                array[index] = whole.toString();
            }
        }
        final Object ints = entry.getPropertyValue(key + ".ints");
        if (ints != null && array.length > 0 && array.getClass().getComponentType().isAssignableFrom(int[].class)) {
            final String[] numbers = ints.toString().split(",");
            final int[] values = new int[numbers.length];
            for (int index = 0; index < numbers.length; index++) {
                values[index] = ((Integer) convert(numbers[index], int.class)).intValue();
            }
            array[0] = values;
        }
        final Map<String, String> map = new HashMap<String, String>();
        for (final Enumeration<?> names = entry.getPropertyNames(); names.hasMoreElements();) {
            final String name = names.nextElement().toString();
            if (name.startsWith(key + ".map.")) {
                map.put(name.substring(key.length() + 5), String.valueOf(entry.getPropertyValue(name)));
            }
        }
        if (!map.isEmpty() && array.length > 0 && array.getClass().getComponentType().isAssignableFrom(Map.class)) {
            array[0] = map;
        }
    }

    /**
     * @return the value converted to the type, or the type's default when there is no value
     */
    private static Object convert(final Object value, final Class<?> type) {
        final Class<?> boxed = MethodType.methodType(type).wrap().returnType();
        if (value == null || type == void.class) {
            return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
        } else if (boxed.isInstance(value)) {
            return value;
        } else if (boxed == Integer.class) {
            return Integer.valueOf(value.toString().trim());
        } else if (boxed == Long.class) {
            return Long.valueOf(value.toString().trim());
        } else if (boxed == Boolean.class) {
            return Boolean.valueOf(value.toString().trim());
        } else if (boxed == String.class) {
            return value.toString();
        }
        return convert(null, type);
    }
}
