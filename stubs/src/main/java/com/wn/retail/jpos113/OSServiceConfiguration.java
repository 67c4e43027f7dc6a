package com.wn.retail.jpos113;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceLoader;

/**
 * Replacement for the maker's service configuration reader (not available here): reads the props
 * of a device's entry in the JavaPOS JCL registry through javapos-config-loader.
 */
public final class OSServiceConfiguration {

    private final JposEntry entry;

    /**
     * @param logicalName the logical (open) name of the device
     * @throws JposException when the registry has no entry of that name
     */
    public OSServiceConfiguration(final String logicalName) throws JposException {
        entry = JposServiceLoader.getManager().getEntryRegistry().getJposEntry(logicalName);
        if (entry == null) {
            throw new JposException(JposConst.JPOS_E_NOEXIST, "no JCL entry for '" + logicalName + "'");
        }
    }

    /**
     * @return the value of the prop, or null when the entry has no such prop
     */
    public String getValue(final String key) {
        final Object value = entry.getPropertyValue(key);
        return value == null ? null : value.toString();
    }
}
