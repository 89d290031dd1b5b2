/*
 * Callback interface for purge start, retry counts, and state changes paired with a long time.
 */
package com.meldatra.core.kickpurge;

public interface KickPurgeListener {
    void onPurgeRetry(int retryCount);

    void onPurgeStarted();

    void onPurgeStateChanged(KickPurgeState kickPurgeState, long time);
}
