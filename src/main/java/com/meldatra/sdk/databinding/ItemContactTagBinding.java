/*
 * Binds Layout2.item_contact_tag, a row with a checkbox and two text views. inflate builds the
 * tree and passes its root to bind; bind finds the three children by ID, checkbox first, and
 * either returns a complete holder or throws, naming the first one it could not find.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;

public final class ItemContactTagBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The holder only exposes the checkbox; its checked state is not read or set anywhere in this
   * class.
   */
  @NonNull
  public final AppCompatCheckBox checkbox;

  @NonNull
  public final AppCompatTextView tvMembers;

  @NonNull
  public final AppCompatTextView tvTagName;

  private ItemContactTagBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatCheckBox checkbox,
      @NonNull AppCompatTextView tvMembers,
      @NonNull AppCompatTextView tvTagName) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.tvMembers = tvMembers;
    this.tvTagName = tvTagName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemContactTagBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): detached, and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemContactTagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(Layout2.item_contact_tag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemContactTagBinding bind(@NonNull View rootView) {
    int id;
    // Each break jumps past the return to the error path with id holding the failing lookup; for
    // example, checkbox present but tv_members absent leaves id at tv_members.
    missingId: {
      id = ResourceIds.checkbox;
      AppCompatCheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = ResourceIds.tv_members;
      AppCompatTextView tvMembers = ViewBindings.findChildViewById(rootView, id);
      if (tvMembers == null) {
        break missingId;
      }

      id = ResourceIds.tv_tag_name;
      AppCompatTextView tvTagName = ViewBindings.findChildViewById(rootView, id);
      if (tvTagName == null) {
        break missingId;
      }

      // The three views are non-null here, and the root cast assumes the layout's top element is a
      // ConstraintLayout.
      return new ItemContactTagBinding((ConstraintLayout) rootView, checkbox, tvMembers, tvTagName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
