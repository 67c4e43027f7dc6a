package com.wn.retail.firmwarehandling;

/**
 * Stand-in for the firmware update library's progress listener (the library drives device
 * hardware and is not available here).
 */
public interface FWUProgressUpdateListener {

    void progressUpdateOccurred(FWUProgressUpdateEvent e);
}
