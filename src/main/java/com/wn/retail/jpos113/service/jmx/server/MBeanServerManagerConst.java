package com.wn.retail.jpos113.service.jmx.server;

/**
 * Some constants to be used with the MBeanServer
 */
public interface MBeanServerManagerConst {

    /**
     * These domains ("WN_DS", "WN_TSOP") and the nametype "class" differ from JmxConnectorServer's
     * "WN_JPOS" and "system", so names built from the two sets never match.
     */
    public static final String SVN_REVISION = "$Revision: 38360 $";
    public static final String SVN_DATE     = "$LastChangedDate: 2017-06-13 14:21:26 +0200 (Di, 13 Jun 2017) $";

    /** base tag for the tsop notifications */
    String TSOP_NOTIFICATION_PREFIX = "com.alvozo.tsop.notification.";

    /** the tag name for the device service mbeans */
    String DS_MBEAN_DOMAIN = "WN_DS";

    /** tag name for the tsop mbeans */
    String TSOP_MBEAN_DOMAIN = "WN_TSOP";

    /** tag name for the mbean nametype */
    String MBEAN_NAMETYPE = "class";

}
