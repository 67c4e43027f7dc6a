/*
 * Exposes a ToneIndicatorService113 device service as a JMX MBean whose attributes are pushed in
 * through the populate* methods and whose operations drive the device via directIO. The
 * constructor registers the metadata of every attribute and operation and rejects any other
 * service type. Each device operation first checks the lease token, then brackets the directIO
 * call with enterMBeanOperation and leaveMBeanOperation, turning JposException into a JMX
 * exception. The attributeIsGenericUsageEnabled flag, false until populated, picks between the
 * numeric generic commands and the single SWITCH_LOGICAL_LIGHT command, with two private mappers
 * rewriting instruction strings for each form. The same object is its own attribute populator, so
 * service updates and JMX reads share the same fields.
 */
package com.wn.retail.jpos113.service.jmx.mbean;

import com.wn.log.WNLoggerFactory;
import com.wn.retail.jpos113.service.jmx.IMBeanDirectIOConst;
import com.wn.retail.jpos113.service.jmx.IServiceAttributeValuePopulator;
import com.wn.retail.jpos113.service.jmx.IServiceAttributeValuePopulatorACOSpecialElectronicV5;
import com.wn.retail.jpos113.service.jmx.IServiceOperationHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.management.MBeanOperationInfo;

import jpos.JposException;
import jpos.services.ToneIndicatorService113;

/**
 * MBean for the ACO special electronic device, accessed through a ToneIndicatorService113 device service.
 * 
 * Depending on whether the generic interface is enabled, the operations are mapped either to the generic
 * directIO commands or to the older port switching command.
 * 
 */
public class ACOSpecialElectronicV5 extends ADeviceMBean implements IServiceAttributeValuePopulatorACOSpecialElectronicV5,
		ISELV5MBean {

	/**
	 * Version passed to the base MBean as major 2, minor 0.
	 */
	private static final int[] version = { 2, 0 };

	private final ToneIndicatorService113 acoselDS;

	/**
	 * Replaced wholesale by populateChangedSignals; starts empty so reads before the first update
	 * return an empty list.
	 */
	private List<String> attributeChangedSignals = new ArrayList<String>(0);

	private Map<String, String> attributeInputPorts = new HashMap<String, String>();

	private Map<String, String> attributeOutputPorts = new HashMap<String, String>();

	/**
	 * Mutated in place per port, unlike the port-name maps which are swapped for the caller's map.
	 */
	private Map<String, Boolean> attributeInputPortStates = new HashMap<String, Boolean>();

	private Map<String, Boolean> attributeOutputPortStates = new HashMap<String, Boolean>();
	
	/**
	 * Until populateIsGenericUsageEnabled is called, every operation takes the older
	 * SWITCH_LOGICAL_LIGHT branch.
	 */
	private Boolean attributeIsGenericUsageEnabled = false;

	public ACOSpecialElectronicV5(IServiceOperationHandler serviceOperationHandler) {
		super(version, serviceOperationHandler,
				WNLoggerFactory.getLogger(ACOSpecialElectronicV5.class.getSimpleName()));

		// Fails construction with a RuntimeException for any other service type, so acoselDS is
		// always a ToneIndicatorService113 afterwards.
		if (serviceOperationHandler.jposDeviceService() instanceof ToneIndicatorService113) {
			acoselDS = (ToneIndicatorService113) serviceOperationHandler.jposDeviceService();
		} else {
			throw new RuntimeException("Wrong Device Service Implementation. ToneIndicatorService113 required.");
		}
		// Attribute names here match the getters below, e.g. "InputPorts" and getInputPorts.
		addMBeanAttribute("InputPorts", "Map<String,String>", "Map containing input port names and their alias names",
				true, false, false);
		addMBeanAttribute("OutputPorts", "Map<String,String>", "Map containing output port names and their alias names",
				true, false, false);
		addMBeanAttribute("InputPortStates", "Map<String,Boolean>",
				"Map containing all input ports and their current states", true, false, false);
		addMBeanAttribute("OutputPortStates", "Map<String,Boolean>",
				"Map containing all output ports and their current states", true, false, false);
		// Operation names and parameter types must match the public methods below, since each
		// takes its arguments in the listed order.
		addMBeanOperation("switchPort", new String[] { "java.lang.String", "java.lang.String" }, new String[] {
				"instructions", "leaseToken" }, new String[] {
				"the command instruction of format of format <portName>=<ON|OFF>", "a lease token" },
				"Switches an output port ON or OFF", "void", MBeanOperationInfo.ACTION);
		addMBeanOperation("pulsePort", new String[] { "java.lang.String", "java.lang.String" }, new String[] {
				"instructions", "leaseToken" }, new String[] { "the port to pulse", "a lease token" },
				"Pulses(switch ON and OFF) an output port", "void", MBeanOperationInfo.ACTION);
		addMBeanOperation(
				"togglePort",
				new String[] { "java.lang.String", "java.lang.String" },
				new String[] { "instructions", "leaseToken" },
				new String[] { "the command instruction of format of format <portName>:<highTime>:<lowTime>",
						"a lease token" }, "Toggles (continuously switch on and off) an output port", "void",
				MBeanOperationInfo.ACTION);
		addMBeanAttribute("ChangedSignals", "List<String>", "List of at last changed logical signals", true, false,
				false);
		addMBeanOperation("retrieveHardwareConfiguration", new String[] { "java.lang.String" },
				new String[] { "leaseToken" }, new String[] { "leaseToken" },
				"Retrieves the mapping from hardware port names to logical names", "java.util.Map",
				MBeanOperationInfo.INFO);
		addMBeanOperation("retrieveServiceabilityData", new String[] { "java.lang.String" },
				new String[] { "leaseToken" }, new String[] { "leaseToken" },
				"Retrieves a map of servicability data", "java.util.Map", MBeanOperationInfo.INFO);
		addMBeanOperation("requestInventory", new String[] { "java.lang.String" }, new String[] { "leaseToken" },
				new String[] { "leaseToken" }, "Retrieves a map of servicability data", "java.util.Map",
				MBeanOperationInfo.INFO);

		addMBeanOperation("retrieveSignalStates", new String[] { "java.lang.String" }, new String[] { "leaseToken" },
				new String[] { "leaseToken" }, "Retrieves the current states of the logical input signals",
				"java.util.Map", MBeanOperationInfo.INFO);

		addMBeanOperation(
				"switchLogicalLights",
				new String[] { "java.util.List", "java.lang.String" },
				new String[] { "switchCommands", "leaseToken" },
				new String[] {
						"A list of switch commands every command has the format <logical-signal-name>=on|off|flash:<highTime>:<lowTime>",
						"leaseToken" }, "Switches the SELACO lights according to the given list of single switch commands",
				"void", MBeanOperationInfo.ACTION);

		addMBeanOperation(
				"switchLogicalLight",
				new String[] { "java.lang.String", "java.lang.String" },
				new String[] { "switchCommands", "leaseToken" },
				new String[] { "One command with format <logical-signal-name>=on|off|flash:<highTime>:<lowTime>", "leaseToken" },
				"Switches the SELACO lights according to the String of single switch command", "void",
				MBeanOperationInfo.ACTION);

		addMBeanOperation("saveHwStates", new String[] { "java.lang.String" }, new String[] { "leaseToken" },
				new String[] { "leaseToken" }, "Saves the current state of HW outputs", "void",
				MBeanOperationInfo.INFO);

		addMBeanOperation("restoreHwStates", new String[] { "java.lang.String" }, new String[] { "leaseToken" },
				new String[] { "leaseToken" }, "Restores the last saved state of HW outputs", "void",
				MBeanOperationInfo.ACTION);

		logger.debug("+++ JMX: New ACOSELv5 device MBean instanciated.");
	}

	@Override
	public IServiceAttributeValuePopulator createServiceAttributeValuePopulator() {
		// The MBean itself receives the service's populate* calls, so attributes are read from the
		// same fields the service writes.
		return this;
	}

	@Override
	protected String getSWDeviceName() {
		return "SPECIAL_ELECTRONIC_ACO_1";
	}

	public void populateIsGenericUsageEnabled(boolean isGenericUsageEnabled) {
		// Only read by the operations; it sends no attribute change notification.
		attributeIsGenericUsageEnabled = isGenericUsageEnabled ? Boolean.TRUE : Boolean.FALSE;
	}

	public void populateInputPorts(Map<String, String> inputPorts) {
		// Notifies only when content differs, so repeated identical updates stay silent; the old
		// map reference stays intact because the field is replaced rather than edited.
		if (mapsDiffer(attributeInputPorts, inputPorts)) {
			Map<String, String> oldAttributeValue = attributeInputPorts;
			attributeInputPorts = inputPorts;
			sendNotification(getAttributeChangeNotification("InputPorts", oldAttributeValue, attributeInputPorts));
		}
	}

	public Map<String, String> getInputPorts() {
		return attributeInputPorts;
	}

	public void populateOutputPorts(Map<String, String> outputPorts) {
		if (mapsDiffer(attributeOutputPorts, outputPorts)) {
			Map<String, String> oldAttributeValue = attributeOutputPorts;
			attributeOutputPorts = outputPorts;
			sendNotification(getAttributeChangeNotification("OutputPorts", oldAttributeValue, attributeOutputPorts));
		}
	}

	public Map<String, String> getOutputPorts() {
		return attributeOutputPorts;
	}

	public void populateInputPortState(String port, boolean isOn) {
		// Comparing the stored Boolean with isOn unboxes it, so this fires for a new port or a
		// changed state, e.g. storing true for "P1" twice notifies once.
		if ((!attributeInputPortStates.containsKey(port)) || (attributeInputPortStates.get(port) != isOn)) {
			// A copy is taken because put mutates the live map; without it the old and new
			// notification values would be the same object.
			Map<String, Boolean> oldAttributeValue = clonedMap(attributeInputPortStates);
			attributeInputPortStates.put(port, isOn ? Boolean.TRUE : Boolean.FALSE);
			sendNotification(getAttributeChangeNotification("InputPortStates", oldAttributeValue,
					attributeInputPortStates));
		}
	}

	public Map<String, Boolean> getInputPortStates() {
		return attributeInputPortStates;
	}

	public void populateOutputPortState(String port, boolean isOn) {
		// Same rule as for input ports: new port or changed state only.
		if ((!attributeOutputPortStates.containsKey(port)) || (attributeOutputPortStates.get(port) != isOn)) {
			Map<String, Boolean> oldAttributeValue = clonedMap(attributeOutputPortStates);
			attributeOutputPortStates.put(port, isOn ? Boolean.TRUE : Boolean.FALSE);
			sendNotification(getAttributeChangeNotification("OutputPortStates", oldAttributeValue,
					attributeOutputPortStates));
		}
	}

	public Map<String, Boolean> getOutputPortStates() {
		return attributeOutputPortStates;
	}

	/**
	 * Switches an output port ON or OFF.
	 * Uses the generic switch command if the generic interface is enabled,
	 * otherwise the older port switching command.
	 */
	public void switchPort(String instructions, String leaseToken) throws Exception {
	
		logger.debug("switchPort(%s) called", instructions);

		// only a single port instruction is accepted, so no "," is allowed
		if (instructions == null || instructions.indexOf(",") >= 0) {
			throw new IllegalArgumentException("invalid switchPort option '" + instructions + "'");
		}

		// Kept outside the try block so a failed lease check never calls leaveMBeanOperation
		// without a matching enter.
		validateLeaseToken(leaseToken);

		enterMBeanOperation();
		try {
			if (attributeIsGenericUsageEnabled.equals(Boolean.TRUE))
			{
				// Example: "lamp=on" becomes "lamp=ON" and goes to code 11014 as a plain string.
				acoselDS.directIO(11014, null, mapToNewFormat(instructions));
			} else {
				// Example: "lamp=ON" becomes "lamp=on", wrapped in a one-element array.
				acoselDS.directIO(IMBeanDirectIOConst.WNJPOS_DIRECTIO_SELV5_SWITCH_LOGICAL_LIGHT, null,
						new String[] { mapToOldFormat(instructions) });
			}
		} catch (JposException e) {
			throw createJmxException(e);
		} finally {
			// Runs on success and on any exception, keeping enter and leave paired.
			leaveMBeanOperation();
		}
	}
	
	/**
	 * Rewrites one instruction into the lower-case on/off/flash form; input without "=" or
	 * starting with "=" is returned unchanged. Example: "lamp=:500:500" passes the colon test and
	 * becomes "lamp=flash:500:500".
	 */
	private String mapToOldFormat(String s) {

		if (s == null) {
			return null;
		}

		// Split happens at the first "="; port and state are trimmed, but the unchanged fallbacks
		// return the untrimmed original.
		int index = s.indexOf("=");

		if (index <= 0) {
			return s;
		}

		String port = s.substring(0, index).trim();
		String what = s.substring(index + 1).trim();

		if (what.equalsIgnoreCase("ON")) {
			return port + "=on";
		} else if (what.equalsIgnoreCase("OFF")) {
			return port + "=off";
		} else if (what.startsWith(":") && what.lastIndexOf(":") > 0) {
			return port + "=flash" + what;
		} else {
			return s;
		}

	}

	/**
	 * Rewrites one instruction into the upper-case ON/OFF form or the colon flash form. Example:
	 * "red = flash:200:300" becomes "red:200:300", matching the togglePort format, and "red=off"
	 * becomes "red=OFF".
	 */
	private String mapToNewFormat(String s) {

		if (s == null) {
			return null;
		}

		int index = s.indexOf("=");

		if (index <= 0) {
			return s;
		}

		String port = s.substring(0, index).trim();
		String what = s.substring(index + 1).trim();

		if (what.equalsIgnoreCase("ON")) {
			return port + "=ON";
		} else if (what.equalsIgnoreCase("OFF")) {
			return port + "=OFF";
		} else if (what.startsWith("flash:")) {
			// Cuts only the word "flash", keeping the leading colon before the times.
			return port + what.substring("flash".length());
		} else {
			return s;
		}

	}

	public void pulsePort(String instructions, String leaseToken) throws Exception {

		logger.debug("pulsePort(%s) called", instructions);

		validateLeaseToken(leaseToken);

		enterMBeanOperation();
		try {
			if (attributeIsGenericUsageEnabled.equals(Boolean.TRUE))
			{	
				// In generic mode the port name is sent as is, with no mapping.
				acoselDS.directIO(11015, null, instructions);
			} else {
				// emulate the pulse by switching on, waiting and switching off
				acoselDS.directIO(IMBeanDirectIOConst.WNJPOS_DIRECTIO_SELV5_SWITCH_LOGICAL_LIGHT, null,
						new String[] { instructions + "=on" });
				try {
					// Blocks the calling thread for one second while the MBean operation is still
					// entered.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// Restores the interrupt flag and carries on, so the off command is still sent
					// after an interruption.
					Thread.currentThread().interrupt();
				}
				acoselDS.directIO(IMBeanDirectIOConst.WNJPOS_DIRECTIO_SELV5_SWITCH_LOGICAL_LIGHT, null,
						new String[] { instructions + "=off" });
			}
		} catch (JposException e) {
			throw createJmxException(e);
		} finally {
			leaveMBeanOperation();
		}
	}

	public void togglePort(String instructions, String leaseToken) throws Exception {

		logger.debug("togglePort(%s) called", instructions);

		validateLeaseToken(leaseToken);

		enterMBeanOperation();
		try {
			if (attributeIsGenericUsageEnabled.equals(Boolean.TRUE))
			{					
				// Instructions go unmapped in generic mode, e.g. "lamp:500:500"; in the older
				// branch that same string has no "=" and mapToOldFormat returns it unchanged.
				acoselDS.directIO(11017, null, instructions);
			} else {
				acoselDS.directIO(IMBeanDirectIOConst.WNJPOS_DIRECTIO_SELV5_SWITCH_LOGICAL_LIGHT, null,
						new String[] { mapToOldFormat(instructions) });
			}
		} catch (JposException e) {
			throw createJmxException(e);
		} finally {
			leaveMBeanOperation();
		}
	}

	public void populateChangedSignals(String signalList) {
		logger.debug("populateChangedSignals(%s) called", signalList);
		// Arrays.asList gives a fixed-size list backed by the split array, and unlike the other
		// populators this sends no notification.
		String[] signals = signalList.split(",");
		attributeChangedSignals = Arrays.asList(signals);
	}

	public List<String> getChangedSignals() {
		return attributeChangedSignals;
	}

	public Map<String, String> retrieveHardwareConfiguration(String leaseToken) throws Exception {

		logger.debug("retrieveHardwareConfiguration() called");

		validateLeaseToken(leaseToken);

		enterMBeanOperation();
		try {
			// A one-element array the service fills with its reply; element 0 is then read.
			String[] returnStrArray = new String[1];
			acoselDS.directIO(IMBeanDirectIOConst.WNJPOS_DIRECTIO_GET_HW_CONFIGURATION, null, returnStrArray);
			// Example: a reply of "P1=Lamp,P2=Horn" yields the map {P1=Lamp, P2=Horn}.
			String[] hardwareConfigs = returnStrArray[0].split(",");
			return createMap(hardwareConfigs);
		} catch (JposException e) {
			throw createJmxException(e);
		} finally {
			leaveMBeanOperation();
		}
	}

	public Map<String, String> retrieveServiceabilityData(String leaseToken) throws Exception {

		logger.debug("retrieveServiceabilityData() called");

		validateLeaseToken(leaseToken);

		enterMBeanOperation();
		try {
            String[] returnStrArray = new String[1];
            acoselDS.directIO(IMBeanDirectIOConst.WNJPOS_DIRECTIO_GET_SERVICEABILITY_DATA, null, returnStrArray);
			// Entries here are separated by newlines rather than commas.
			String[] servicabilityEntries = returnStrArray[0].split("\\n");
			return createMap(servicabilityEntries);
		} catch (JposException e) {
			throw createJmxException(e);
		} finally {
			leaveMBeanOperation();
		}
	}

	public Map<String, String> requestInventory(String leaseToken) throws Exception {
		// Shares the lease check, logging and result of retrieveServiceabilityData.
		return retrieveServiceabilityData(leaseToken);
	}

	public Map<String, String> retrieveSignalStates(String leaseToken) throws Exception {

		logger.debug("retrieveSignalStates() called");

		validateLeaseToken(leaseToken);

		enterMBeanOperation();
		try {
			String[] returnStrArray = new String[1];
			acoselDS.directIO(IMBeanDirectIOConst.WNJPOS_DIRECTIO_SELV5_GET_INPUTSIGNAL_STATE, null, returnStrArray);
			String[] signalStatesArray = returnStrArray[0].split(",");
			return createMap(signalStatesArray);
		} catch (JposException e) {
			throw createJmxException(e);
		} finally {
			leaveMBeanOperation();
		}
	}

	public void switchLogicalLights(List<String> switchCommands, String leaseToken) throws Exception {
		
		logger.debug("switchLogicalLight() called");

		validateLeaseToken(leaseToken);

		enterMBeanOperation();
		
		try {
			if (attributeIsGenericUsageEnabled.equals(Boolean.TRUE)) {
				for(String cmd: switchCommands) {
					// Mapping upper-cases on/off, so the suffix test below catches "on" and "ON"
					// alike; a null command maps to null and is skipped.
					String mappedCmd = mapToNewFormat(cmd);
					
					if(mappedCmd != null) {

						// on and off use the switch command, everything else the flash command
						if (mappedCmd.endsWith("=ON") || mappedCmd.endsWith("=OFF")) {
							// Each command is sent on its own, so a failing command stops the loop
							// and earlier ones stay applied.
							acoselDS.directIO(11014, null, mappedCmd);
						} else {
							acoselDS.directIO(11017, null, mappedCmd);
						}
					}
				}
			} else {
			
				// Joins all commands into one string for a single call, e.g. ["a=on","b=off"]
				// becomes "a=on,b=off".
				StringBuffer cmdList = new StringBuffer();
				for (String cmd : switchCommands) {
					if (cmdList.length() > 0) {
						cmdList.append(",");
					}
					cmdList.append(cmd);
				}
				try {
					acoselDS.directIO(IMBeanDirectIOConst.WNJPOS_DIRECTIO_SELV5_SWITCH_LOGICAL_LIGHT, null,
							new String[] { cmdList.toString() });
				} catch (JposException e) {
					throw createJmxException(e);
				}
			}
		} catch (JposException e) {
			throw createJmxException(e);
		} finally {
			leaveMBeanOperation();
		}
	}

	public void switchLogicalLight(String switchCommand, String leaseToken) throws Exception {

		// Wraps the command in a one-element list so lease checks and both branches behave as in
		// switchLogicalLights.
		List<String> commands = new ArrayList<String>();
		commands.add(switchCommand);
		switchLogicalLights(commands, leaseToken);

	}

	public void saveHwStates(String leaseToken) throws Exception {
		logger.debug("saveHwStates() called");
		validateLeaseToken(leaseToken);
		enterMBeanOperation();
		try {
			// Paired with restoreHwStates, which puts back the states saved here.
			acoselDS.directIO(IMBeanDirectIOConst.WNJPOS_DIRECTIO_SAVE_CURRENT_HW_STATES, null, null);
		} catch (JposException e) {
			throw createJmxException(e);
		} finally {
			leaveMBeanOperation();
		}
	}

	public void restoreHwStates(String leaseToken) throws Exception {
		logger.debug("restoreHwStates() called");
		validateLeaseToken(leaseToken);
		enterMBeanOperation();
		try {
			acoselDS.directIO(IMBeanDirectIOConst.WNJPOS_DIRECTIO_RESTORE_CURRENT_HW_STATES, null, null);
		} catch (JposException e) {
			throw createJmxException(e);
		} finally {
			leaveMBeanOperation();
		}
	}

	/**
	 * Splits each entry at its first "=", so "a=b=c" gives key "a" and value "b=c"; an entry
	 * without "=" maps to an empty value, and a repeated key keeps the last value.
	 */
	private static final Map<String, String> createMap(String[] keyValueArray) {
		Map<String, String> map = new HashMap<String, String>(keyValueArray.length);
		for (String keyValuePairArrayElement : keyValueArray) {
			int index = keyValuePairArrayElement.indexOf("=");
			String key;
			String value;
			if (index >= 0) {
				key = keyValuePairArrayElement.substring(0, index);
				value = keyValuePairArrayElement.substring(index + 1);
			} else {
				key = keyValuePairArrayElement;
				value = "";
			}
			map.put(key, value);
		}
		return map;
	}

	@Override
	void enterDevice() throws Exception {
		// Uses the token of the lease held in the base class, so the lease check inside
		// saveHwStates runs against the current holder.
		saveHwStates(lease.getToken());
	}

	@Override
	void leaveDevice() throws Exception {
		// Restores the states that enterDevice saved, again with the held lease's token.
		restoreHwStates(lease.getToken());
	}

	private void validateLeaseToken(String leaseToken) throws Exception {
		// The token is matched before expiry is checked, so a wrong token is reported as such even
		// on an expired lease.
		throwExceptionIfLeaseIsWrong(leaseToken);

		throwExceptionIfLeaseIsExpired();
	}

	/**
	 * Two nulls count as equal and one null as different; with equal sizes each key of map1 is
	 * looked up in map2. Example: {a=1} against {b=1} has size 1 each, but map2 has null for "a",
	 * so the maps differ.
	 */
	private boolean mapsDiffer(Map<String, String> map1, Map<String, String> map2) {
		if ((map1 == null) && (map2 == null)) {
			return false;
		} else if ((map1 != null) && (map2 != null)) {
			if (map1.size() != map2.size()) {
				return true;
			} else {
				for (Map.Entry<String, String> entry : map1.entrySet()) {
					if (!Objects.equals(entry.getValue(), map2.get(entry.getKey()))) {
						return true;
					}
				}
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * A shallow copy: keys and Boolean values are shared, but later puts on the source do not
	 * reach it.
	 */
	private Map<String, Boolean> clonedMap(Map<String, Boolean> source) {
		Map<String, Boolean> result = new HashMap<String, Boolean>();
		result.putAll(source);
		return result;
	}
}
