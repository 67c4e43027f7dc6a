/*
 * Declares how populators are made and released: the create method builds one for a device MBean
 * class name, given an operation handler plus the device and open names, and the dispose method
 * hands it back.
 */
package com.wn.retail.jpos113.service.jmx;

/**
 * The create method returns the base populator type, so a device-specific subinterface such as
 * IServiceAttributeValuePopulatorPosPrinter needs a cast to reach its extra callbacks.
 */
public interface IServiceAttributeValuePopulatorFactory {

    public static final String SVN_REVISION = "$Revision: 38360 $";
    public static final String SVN_DATE = "$LastChangedDate: 2017-06-13 14:21:26 +0200 (Di, 13 Jun 2017) $";

    /** Create a service specific attribute populator handler.
     */
    public IServiceAttributeValuePopulator createServiceAttributeValuePopulator(final String fullQualifiedDeviceMBeanClassName,
                                                                                final IServiceOperationHandler serviceOperationHandler,
                                                                                final String deviceName,
                                                                                final String openName);

    /** Dispose a service specific attribute populator handler.
     */
    public void disposeServiceAttributeValuePopulator(final IServiceAttributeValuePopulator disposedServiceAttributeValuePopulator);


}
