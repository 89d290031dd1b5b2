/*
 * Maps eight names to int values as non-final public static fields of an abstract class, in ASCII
 * name order with values rising strictly.
 */
package com.meldatra.sdk;

// Plurals resource ids.
public abstract class Plurals {
  public static int error_group_slow_mode_seconds        = 2131886080;
  public static int error_message_rate_limit_minutes     = 2131886081;
  public static int error_message_rate_limit_seconds     = 2131886082;
  public static int error_search_rate_limit_minutes      = 2131886083;
  public static int error_search_rate_limit_seconds      = 2131886084;
  /**
   * Values 2131886085 and 2131886086 are skipped before this field.
   */
  public static int group_invite_result_awaiting_admin_count   = 2131886087;
  public static int group_invite_result_awaiting_invitee_count = 2131886088;
  public static int group_invite_result_joined_count           = 2131886089;
}
