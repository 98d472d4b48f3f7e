/*
 * Holds an enabled flag plus progress and total counts for a download as public mutable fields.
 */
package com.syridex.phonics.bean.state;

public class DownloadState {
    public boolean enabled;
    public int progress;
    public int total;

    public DownloadState(boolean enabled, int progress, int total) {
        this.enabled = enabled;
        this.progress = progress;
        this.total = total;
    }
}
