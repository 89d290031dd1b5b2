// Stand-in for the IM SDK (written from the app's call sites); backed by localserver.ImServer.
package io.openim.android.sdk.listener;

import io.openim.android.sdk.models.WSConnectionDiagnostic;

public interface OnWSConnectionDiagnosticListener {
    void onWSConnectionDiagnostic(WSConnectionDiagnostic diagnostic);
}
