package com.wn.retail.jpos113.service.jmx.server;

import com.sun.jmx.remote.opt.security.MBeanServerAccessController;

import javax.management.MBeanServer;

/**
 * The {@link javax.management.remote.MBeanServerForwarder} through which remote JMXMP calls reach
 * the MBean server: every call is passed on to the server given at construction, without any
 * access restriction.
 */
public class JMXMPMBeanServerForwarder extends MBeanServerAccessController {

    public JMXMPMBeanServerForwarder(final MBeanServer mbs) {
        super();
        setMBeanServer(mbs);
    }

    @Override
    protected void checkRead() {
        // every remote client may read
    }

    @Override
    protected void checkWrite() {
        // every remote client may write
    }
}
