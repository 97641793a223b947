package dev.dalsaza.rollingtones.sound;

/** Detects whether each client tick received a non-empty batch of tracking reports. */
final class TrackReportBatch {
    private long sourceTick = Long.MIN_VALUE;
    private boolean pending;

    /**
     * Returns true only for the first call in a new tick, which tells the caller to clear the
     * previous batch data.
     */
    boolean begin(long gameTime) {
        if (sourceTick == gameTime) {
            return false;
        }
        sourceTick = gameTime;
        pending = false;
        return true;
    }

    void markPending() {
        pending = true;
    }

    boolean isPending() {
        return pending;
    }

    void consume() {
        sourceTick = Long.MIN_VALUE;
        pending = false;
    }
}
