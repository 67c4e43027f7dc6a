package com.wn.retail.firmwarehandling;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the firmware update library, which drives device hardware and is not available
 * here. It reports an RS-232 device; a firmware file's version is its first line, and loading
 * files only reads them and remembers, per device name, the version of the last file loaded.
 */
public class FWUHandling {

    private static final Map<String, String> LOADED_VERSIONS = new ConcurrentHashMap<String, String>();

    private final String deviceName;
    private final List<FWUProgressUpdateListener> listeners = new CopyOnWriteArrayList<FWUProgressUpdateListener>();
    private String serialPort;
    private boolean opened;

    private FWUHandling(final String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * @return an instance for a non-empty device name, else null
     */
    public static FWUHandling createInstance(final String deviceName) {
        return deviceName == null || deviceName.isEmpty() ? null : new FWUHandling(deviceName);
    }

    public boolean getCapRS232Device() {
        return true;
    }

    public void setSerialParams(final String port) throws FWUException {
        serialPort = port;
    }

    public void open() throws FWUException {
        opened = true;
    }

    public void close() throws FWUException {
        opened = false;
    }

    public String getModuleVersion() {
        return "FWUHandling stand-in 1.0 (" + deviceName + " at " + serialPort + (opened ? ", open)" : ")");
    }

    public void addFWUProgressUpdateListener(final FWUProgressUpdateListener listener) {
        listeners.add(listener);
    }

    public void removeFWUProgressUpdateListener(final FWUProgressUpdateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Reads each file in turn and tells the listeners the progress after each one.
     */
    public void loadFirmware(final int[] fwTypes, final String[] files) throws FWUException {
        for (int i = 0; i < files.length; i++) {
            final String version = getFirmwareFileVersion(fwTypes[i], files[i]);
            LOADED_VERSIONS.put(deviceName, version);
            final FWUProgressUpdateEvent event = new FWUProgressUpdateEvent(files[i], 100, (i + 1) * 100 / files.length);
            for (final FWUProgressUpdateListener listener : listeners) {
                listener.progressUpdateOccurred(event);
            }
        }
    }

    /**
     * @return the first line of the file
     */
    public String getFirmwareFileVersion(final int fwType, final String file) throws FWUException {
        try {
            final BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
            try {
                final String firstLine = reader.readLine();
                return firstLine == null ? "" : firstLine;
            } finally {
                reader.close();
            }
        } catch (final IOException e) {
            throw new FWUException(FWUException.FILE_NOT_READABLE, "cannot read firmware file " + file + ": " + e.getMessage());
        }
    }

    /**
     * @return the version last loaded for this device name, or null when none was loaded
     */
    public String getCurrentFWVersion(final int fwType) throws FWUException {
        return LOADED_VERSIONS.get(deviceName);
    }
}
