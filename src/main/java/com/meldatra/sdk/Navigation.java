/*
 * Maps three names, in name order, to the consecutive int values 2131820544 to 2131820546.
 */
package com.meldatra.sdk;

// Navigation graph resource ids.
public abstract class Navigation {
  public static int call_navigation = 2131820544;
  public static int vchat_auth_nav  = 2131820545;
  public static int vchat_main_nav  = 2131820546;
}
