/*
 * Gives typed access to the three buttons of the group type choice layout, held in btnCancel,
 * btnPrivate and btnPublic. Callers either inflate the layout or supply an existing view, and both
 * paths end in bind. bind finds each button by id, stopping at the first one missing. It then
 * builds a holder whose root must be a ConstraintLayout.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemGroupTypeChooseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnCancel;

  @NonNull
  public final AppCompatButton btnPrivate;

  @NonNull
  public final AppCompatButton btnPublic;

  /**
   * Private; instances come only from bind, which guarantees all three buttons are non-null.
   */
  private ItemGroupTypeChooseBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnCancel, @NonNull AppCompatButton btnPrivate,
      @NonNull AppCompatButton btnPublic) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnPrivate = btnPrivate;
    this.btnPublic = btnPublic;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGroupTypeChooseBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGroupTypeChooseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed to the inflater, so inflation never attaches; the addView below
    // does that.
    View root = inflater.inflate(Layout2.item_group_type_choose, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGroupTypeChooseBinding bind(@NonNull View rootView) {
    // Keeps the id being looked up so a missing view can be reported by name.
    int id;
    // The order is btnCancel, btn_private, btn_public. A layout holding only the cancel button
    // exits after the second lookup with id equal to ResourceIds.btn_private.
    missingId: {
      id = ResourceIds.btnCancel;
      AppCompatButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = ResourceIds.btn_private;
      AppCompatButton btnPrivate = ViewBindings.findChildViewById(rootView, id);
      if (btnPrivate == null) {
        break missingId;
      }

      id = ResourceIds.btn_public;
      AppCompatButton btnPublic = ViewBindings.findChildViewById(rootView, id);
      if (btnPublic == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root view is not a ConstraintLayout.
      return new ItemGroupTypeChooseBinding((ConstraintLayout) rootView, btnCancel, btnPrivate,
          btnPublic);
    }
    // id still holds the constant of the lookup that failed, and its resource name goes into the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
