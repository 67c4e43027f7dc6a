package com.wn.retail.jpos113.service.jmx.mbean;

/**
 * The MBean registered as WN_JPOS:system=JavaPOS by the JMX server.
 */
public class JavaPOS extends ADynamicMBean {

	public JavaPOS() {
		super();
		description = "JavaPOS device services";
	}
}
