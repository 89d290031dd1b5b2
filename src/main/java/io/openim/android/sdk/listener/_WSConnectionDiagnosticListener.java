/*
 * Buffers diagnostic callbacks from the native core and replays them in arrival order on the given
 * executor, keeping an auth_rejected event in a single terminal slot that is delivered ahead of
 * queued events. Each callback parses its JSON, stores the event under the instance lock and
 * submits at most one drain task. drain takes events under the lock and runs the user listener
 * outside it. retire() stops ordinary events but leaves a five-second window for a rejection,
 * while invalidate() discards everything and stops delivery for good.
 */
package io.openim.android.sdk.listener;

import io.openim.android.sdk.models.WSConnectionDiagnostic;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public final class _WSConnectionDiagnosticListener
        implements open_im_sdk_callback.OnWSConnectionDiagnosticListener {

    public interface Clock {
        long nanoTime();
    }

    /**
     * Five seconds, measured against both the age of the stored rejection and the time since
     * retire().
     */
    private static final long GRACE_NANOS = 5_000_000_000L;

    private final Executor executor;
    private final OnWSConnectionDiagnosticListener listener;
    private final Clock clock;
    private final ArrayDeque<WSConnectionDiagnostic> pending = new ArrayDeque<>();

    /**
     * Holds one auth_rejected event waiting for delivery; drain takes it before any pending event.
     */
    private WSConnectionDiagnostic terminal;
    private long terminalAt;
    private long retiredAt;
    /**
     * Set when a drain task is submitted and cleared by drain once nothing is left, so a burst of
     * callbacks submits only one task.
     */
    private boolean scheduled;
    private boolean invalid;
    private boolean retired;
    /**
     * Never cleared, so only the first auth_rejected an instance sees can be delivered.
     */
    private boolean terminalSeen;

    public _WSConnectionDiagnosticListener(OnWSConnectionDiagnosticListener listener, Executor executor) {
        this(listener, executor, System::nanoTime);
    }

    public _WSConnectionDiagnosticListener(
            OnWSConnectionDiagnosticListener listener,
            Executor executor,
            Clock clock
    ) {
        this.listener = listener;
        this.executor = executor;
        this.clock = clock;
    }

    @Override
    public void onWSConnectionDiagnostic(String diagnosticJson) {
        synchronized (this) {
            if (invalid) {
                return;
            }
        }
        // Parsing runs outside the lock; an unparsable payload yields null and is dropped.
        WSConnectionDiagnostic event = WSConnectionDiagnostic.parse(diagnosticJson);
        if (event == null) {
            return;
        }
        synchronized (this) {
            if (invalid) {
                return;
            }
            long now = clock.nanoTime();
            if ("auth_rejected".equals(event.reason)) {
                // Example: after retire() at 10 s, a rejection arriving at 13 s is kept (3 s < 5
                // s), but one arriving at 16 s is dropped (6 s).
                if (terminalSeen || (retired && now - retiredAt >= GRACE_NANOS)) {
                    return;
                }
                terminalSeen = true;
                terminalAt = now;
                terminal = event;
            } else {
                // The queue holds at most 16 events; newer ones are dropped and the oldest are
                // kept.
                if (retired || pending.size() >= 16) {
                    return;
                }
                pending.addLast(event);
            }
            if (scheduled) {
                return;
            }
            scheduled = true;
        }

        try {
            executor.execute(this::drain);
        } catch (RuntimeException ignored) {
            // If the executor refuses the task, the listener is shut down instead of holding
            // events that no drain will deliver.
            invalidate();
        }
    }

    public void retire() {
        synchronized (this) {
            if (invalid || retired) {
                return;
            }
            retired = true;
            retiredAt = clock.nanoTime();
            pending.clear();
        }
    }

    public void invalidate() {
        synchronized (this) {
            invalid = true;
            pending.clear();
            terminal = null;
        }
    }

    private void drain() {
        while (true) {
            WSConnectionDiagnostic event;
            synchronized (this) {
                if (invalid) {
                    scheduled = false;
                    return;
                }
                event = null;
                if (terminal != null) {
                    long now = clock.nanoTime();
                    // Example: a rejection stored at 13 s after retire() at 10 s is delivered by a
                    // drain at 14 s, but a drain at 16 s discards it because 16 − 10 ≥ 5 s.
                    boolean withinGrace = now - terminalAt < GRACE_NANOS
                            && (!retired || now - retiredAt < GRACE_NANOS);
                    event = withinGrace ? terminal : null;
                    terminal = null;
                }
                // After retirement only an authentication rejection is still delivered.
                if (event == null && !retired) {
                    event = pending.pollFirst();
                }
                if (event == null) {
                    scheduled = false;
                    return;
                }
            }
            // A user callback exception must neither stop the drain loop nor
            // cancel the remaining buffered, ordered diagnostics.
            try {
                listener.onWSConnectionDiagnostic(event);
            } catch (RuntimeException ignored) {
            }
        }
    }
}
