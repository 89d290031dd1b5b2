/*
 * Binds Layout2.item_contact_groups, whose root holds three GroupRowView rows, a count text view
 * and two plain views. inflate builds the tree and hands its root to bind; bind resolves the six
 * children by ID in a fixed order and throws on the first one absent, so a returned holder has
 * every field set. The fields are final and public, so callers read the views directly.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.GroupRowView;

public final class ItemContactGroupsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final GroupRowView grvRecentGroup1;

  @NonNull
  public final GroupRowView grvRecentGroup2;

  @NonNull
  public final GroupRowView grvRecentGroup3;

  @NonNull
  public final AppCompatTextView tvAllGroupCount;

  /**
   * Declared as plain View, so any view with view_line_1 passes the lookup; the typed fields above
   * throw ClassCastException in bind if their ID maps to a view of another class.
   */
  @NonNull
  public final View viewLine1;

  @NonNull
  public final View viewLine2;

  private ItemContactGroupsBinding(@NonNull ConstraintLayout rootView,
      @NonNull GroupRowView grvRecentGroup1,
      @NonNull GroupRowView grvRecentGroup2,
      @NonNull GroupRowView grvRecentGroup3,
      @NonNull AppCompatTextView tvAllGroupCount,
      @NonNull View viewLine1,
      @NonNull View viewLine2) {
    this.rootView = rootView;
    this.grvRecentGroup1 = grvRecentGroup1;
    this.grvRecentGroup2 = grvRecentGroup2;
    this.grvRecentGroup3 = grvRecentGroup3;
    this.tvAllGroupCount = tvAllGroupCount;
    this.viewLine1 = viewLine1;
    this.viewLine2 = viewLine2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemContactGroupsBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached tree with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemContactGroupsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(Layout2.item_contact_groups, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws NullPointerException at this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemContactGroupsBinding bind(@NonNull View rootView) {
    int id;
    // The three GroupRowView lookups come first, then the count and the two lines; the first null
    // one ends the block with id still set to its ID, so grv_recent_group_2 missing stops the
    // search before grv_recent_group_3.
    missingId: {
      id = ResourceIds.grv_recent_group_1;
      GroupRowView grvRecentGroup1 = ViewBindings.findChildViewById(rootView, id);
      if (grvRecentGroup1 == null) {
        break missingId;
      }

      id = ResourceIds.grv_recent_group_2;
      GroupRowView grvRecentGroup2 = ViewBindings.findChildViewById(rootView, id);
      if (grvRecentGroup2 == null) {
        break missingId;
      }

      id = ResourceIds.grv_recent_group_3;
      GroupRowView grvRecentGroup3 = ViewBindings.findChildViewById(rootView, id);
      if (grvRecentGroup3 == null) {
        break missingId;
      }

      id = ResourceIds.tv_all_group_count;
      AppCompatTextView tvAllGroupCount = ViewBindings.findChildViewById(rootView, id);
      if (tvAllGroupCount == null) {
        break missingId;
      }

      id = ResourceIds.view_line_1;
      View viewLine1 = ViewBindings.findChildViewById(rootView, id);
      if (viewLine1 == null) {
        break missingId;
      }

      id = ResourceIds.view_line_2;
      View viewLine2 = ViewBindings.findChildViewById(rootView, id);
      if (viewLine2 == null) {
        break missingId;
      }

      // Reached only when all six lookups returned non-null views.
      return new ItemContactGroupsBinding((ConstraintLayout) rootView, grvRecentGroup1, grvRecentGroup2, grvRecentGroup3, tvAllGroupCount, viewLine1, viewLine2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
