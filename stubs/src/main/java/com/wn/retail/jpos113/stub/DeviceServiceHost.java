package com.wn.retail.jpos113.stub;

import com.wn.retail.jpos113.service.jmx.IServiceAttributeValuePopulator;
import com.wn.retail.jpos113.service.jmx.ServiceAttributeValuePopulatorFactory;
import com.wn.retail.jpos113.service.jmx.ServiceClaimAndOperationHandler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import jpos.config.JposEntry;
import jpos.loader.JposServiceLoader;
import jpos.services.BaseService;

/**
 * Stand-in for the device services' own part (the host program that loads this code, not
 * available here). For each JCL registry entry with a prop mbeanClass it creates a
 * {@link StandInDeviceService}, its claim handler and, through the factory, its device MBean, and
 * populates DeviceServiceVersion, State and PowerState from the entry, as a device service does on
 * open. Then it runs typed commands from standard input, one a line:
 * <code>&lt;logicalName&gt; &lt;method&gt; [args...]</code> calls that method of the device's
 * populator or claim handler, <code>&lt;logicalName&gt; close</code> disposes the populator.
 */
public final class DeviceServiceHost {

    private final Map<String, IServiceAttributeValuePopulator> populators = new HashMap<String, IServiceAttributeValuePopulator>();

    private final Map<String, ServiceClaimAndOperationHandler> handlers = new HashMap<String, ServiceClaimAndOperationHandler>();

    public static void main(final String[] args) throws Exception {
        final DeviceServiceHost host = new DeviceServiceHost();
        host.openAll();
        final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.trim().isEmpty()) {
                System.out.println(host.execute(line));
            }
        }
        // the JMX server goes on serving when input ends
    }

    /**
     * Opens every entry of the JCL registry that names an mbeanClass.
     */
    public void openAll() throws ClassNotFoundException {
        for (final Enumeration<?> entries = JposServiceLoader.getManager().getEntryRegistry().getEntries(); entries.hasMoreElements();) {
            final JposEntry entry = (JposEntry) entries.nextElement();
            if (entry.hasPropertyWithName("mbeanClass")) {
                open(entry);
            }
        }
    }

    private void open(final JposEntry entry) throws ClassNotFoundException {
        final String logicalName = entry.getLogicalName();
        final BaseService service = StandInDeviceService.create(entry);
        final ServiceClaimAndOperationHandler handler = ServiceClaimAndOperationHandler.createServiceClaimAndOperationHandler(service);
        final IServiceAttributeValuePopulator populator = ServiceAttributeValuePopulatorFactory.getFactory()
                .createServiceAttributeValuePopulator(entry.getPropertyValue("mbeanClass").toString(), handler,
                        entry.getPropertyValue(JposEntry.DEVICE_CATEGORY_PROP_NAME).toString(), logicalName);
        if (populator == null) {
            System.out.println(logicalName + ": no MBean created");
            return;
        }
        populator.populateJavaPosDeviceServiceVersion(intProp(entry, "DeviceServiceVersion"));
        populator.populateJavaPosState(intProp(entry, "State"));
        populator.populateJavaPosPowerState(intProp(entry, "PowerState"));
        populators.put(logicalName, populator);
        handlers.put(logicalName, handler);
        System.out.println(logicalName + ": " + entry.getPropertyValue("mbeanClass") + " registered");
    }

    private static int intProp(final JposEntry entry, final String name) {
        final Object value = entry.getPropertyValue(name);
        return value == null ? 0 : Integer.parseInt(value.toString().trim());
    }

    /**
     * Runs one typed command.
     *
     * @return the result of the call, or its error
     */
    public String execute(final String line) {
        final String[] words = line.trim().split("\\s+");
        final IServiceAttributeValuePopulator populator = populators.get(words[0]);
        if (populator == null || words.length < 2) {
            return "error: usage <logicalName> <method> [args...], logical names " + populators.keySet();
        }
        if (words[1].equals("close")) {
            ServiceAttributeValuePopulatorFactory.getFactory().disposeServiceAttributeValuePopulator(populator);
            populators.remove(words[0]);
            handlers.remove(words[0]);
            return words[0] + " closed";
        }
        final String[] args = Arrays.copyOfRange(words, 2, words.length);
        for (final Object target : new Object[] { populator, handlers.get(words[0]) }) {
            for (final Method method : target.getClass().getMethods()) {
                if (method.getName().equals(words[1]) && method.getParameterTypes().length == args.length) {
                    try {
                        method.setAccessible(true);
                        final Object result = method.invoke(target, convert(args, method.getParameterTypes()));
                        return method.getReturnType() == void.class ? "ok" : String.valueOf(result);
                    } catch (final InvocationTargetException e) {
                        return "error: " + e.getCause();
                    } catch (final Exception e) {
                        return "error: " + e;
                    }
                }
            }
        }
        return "error: no method " + words[1] + " with " + args.length + " arguments";
    }

    private static Object[] convert(final String[] args, final Class<?>[] types) {
        final Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            if (types[i] == int.class) {
                values[i] = Integer.valueOf(args[i]);
            } else if (types[i] == boolean.class) {
                values[i] = Boolean.valueOf(args[i]);
            } else if (types[i] == Map.class) {
                final Map<String, String> map = new HashMap<String, String>();
                for (final String pair : args[i].split(",")) {
                    final int index = pair.indexOf('=');
                    map.put(index < 0 ? pair : pair.substring(0, index), index < 0 ? "" : pair.substring(index + 1));
                }
                values[i] = map;
            } else {
                values[i] = args[i];
            }
        }
        return values;
    }
}
