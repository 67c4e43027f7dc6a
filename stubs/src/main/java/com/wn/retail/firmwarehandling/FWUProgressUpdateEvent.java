package com.wn.retail.firmwarehandling;

/**
 * Stand-in for the firmware update library's progress event (the library drives device hardware
 * and is not available here): the file being loaded and its and the whole load's progress in
 * percent.
 */
public class FWUProgressUpdateEvent {

    private final String currentFWFile;
    private final int currentProgress;
    private final int wholeProgress;

    public FWUProgressUpdateEvent(final String currentFWFile, final int currentProgress, final int wholeProgress) {
        this.currentFWFile = currentFWFile;
        this.currentProgress = currentProgress;
        this.wholeProgress = wholeProgress;
    }

    public String getCurrentFWFile() {
        return currentFWFile;
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public int getWholeProgress() {
        return wholeProgress;
    }
}
