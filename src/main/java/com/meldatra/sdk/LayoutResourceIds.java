package com.meldatra.sdk;

// Layout resource ids for the spinner rows (same numbers as R.layout).
public abstract class LayoutResourceIds {
  public static int item_spinner_drapdown_new = 2131558631;
  public static int spinner_selected_item = 2131558729;
}
