package com.wn.retail.jpos113base;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Replacement for the maker's property file reader (not available here): loads a properties
 * resource from the classpath.
 */
public final class PropertyFileReader {

    private PropertyFileReader() {
    }

    /**
     * @param resourceName the resource name, e.g. "/com.wn.retail.jpos.jmx.properties"
     * @return the properties read
     * @throws IOException when the resource is missing or cannot be read
     */
    public static Properties readProperties(final String resourceName) throws IOException {
        final InputStream in = PropertyFileReader.class.getResourceAsStream(resourceName);
        if (in == null) {
            throw new FileNotFoundException("property resource not found: " + resourceName);
        }
        try {
            final Properties props = new Properties();
            props.load(in);
            return props;
        } finally {
            in.close();
        }
    }
}
