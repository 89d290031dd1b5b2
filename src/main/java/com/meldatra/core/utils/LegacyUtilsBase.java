/*
 * Declares an empty abstract class with no fields or methods of its own.
 */
package com.meldatra.core.utils;

public abstract class LegacyUtilsBase {
}
