/*
 * Carries one progress update for the game whose id is gameId, posted as an event.
 */
package com.syridex.games.event;

/**
 * Progress of a game's media download; current is the same count as progress.
 */
public class DownloadProgressEvent {
    public int total;
    public int progress;
    public int current;
    public int gameId;
    public boolean downloading;

    public DownloadProgressEvent(int total, int progress, int gameId, boolean downloading) {
        this.total = total;
        this.progress = progress;
        this.current = progress;
        this.gameId = gameId;
        this.downloading = downloading;
    }

    public boolean isFinished() {
        // Needs both the flag and equal counts. Total 5 with progress 5 is finished only while
        // downloading is true, and total 0 with progress 0 also counts.
        return downloading && progress == total;
    }
}
