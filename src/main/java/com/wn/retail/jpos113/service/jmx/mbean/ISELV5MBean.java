package com.wn.retail.jpos113.service.jmx.mbean;

/**
 * The ACOSpecialElectronicV5 MBean: its operations are found by reflection.
 */
public interface ISELV5MBean extends IADeviceMBean {
}
