/*
 * Empty abstract base class with no members, so it adds no behavior.
 */
package com.meldatra.ui.call.manager;

public abstract class CallManagerBase {
}
