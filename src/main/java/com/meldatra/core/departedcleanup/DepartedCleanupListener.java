/*
 * Callback interface receiving a start signal, integer progress updates and final feedback.
 */
package com.meldatra.core.departedcleanup;

public interface DepartedCleanupListener {
    void onProgress(int progress);

    void onResult(DepartedCleanupFeedback departedCleanupFeedback);

    void onStart();
}
