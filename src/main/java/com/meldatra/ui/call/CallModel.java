/*
 * Empty abstract class; it holds no state and defines no methods.
 */
package com.meldatra.ui.call;

public abstract class CallModel {
}
