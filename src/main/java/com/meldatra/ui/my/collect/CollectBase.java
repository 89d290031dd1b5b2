/*
 * Empty abstract base class that declares no fields or methods.
 */
package com.meldatra.ui.my.collect;

public abstract class CollectBase {
}
