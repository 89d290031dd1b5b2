/*
 * Six public static non-final int fields, named in ascending order, hold the consecutive values
 * 2131427341 through 2131427346.
 */
package com.meldatra.sdk;

public abstract class LimitResourceIds {
    public static int limit_group_member_nickname = 2131427341;
    public static int limit_group_name = 2131427342;
    public static int limit_nickname = 2131427343;
    public static int limit_remark_name = 2131427344;
    public static int limit_signature = 2131427345;
    public static int limit_tag_name = 2131427346;
}
