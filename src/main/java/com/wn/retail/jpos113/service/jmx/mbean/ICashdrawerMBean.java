package com.wn.retail.jpos113.service.jmx.mbean;

/**
 * Operations of the Cashdrawer MBean.
 */
public interface ICashdrawerMBean extends IADeviceMBean {

	void openCashdrawer(String leaseToken) throws Exception;
}
