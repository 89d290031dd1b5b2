/*
 * Declares an empty abstract class with no fields or methods of its own.
 */
package com.meldatra.core.diagnostics;

public abstract class DiagnosticsSnapshot {
}
