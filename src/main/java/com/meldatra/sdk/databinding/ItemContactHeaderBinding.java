/*
 * Binds Layout2.item_contact_header, a ConstraintLayout with two text views, into a holder of
 * final fields. Both inflate overloads produce the tree and pass it to bind, which is also the
 * entry point for an already inflated view.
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

public final class ItemContactHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView tvContactPerson;

  @NonNull
  public final AppCompatTextView tvSort;

  private ItemContactHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView tvContactPerson,
      @NonNull AppCompatTextView tvSort) {
    this.rootView = rootView;
    this.tvContactPerson = tvContactPerson;
    this.tvSort = tvSort;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemContactHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemContactHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching makes the call return the header's own root, which bind then
    // needs as a ConstraintLayout.
    View root = inflater.inflate(Layout2.item_contact_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemContactHeaderBinding bind(@NonNull View rootView) {
    int id;
    // tv_contact_person is checked before tv_sort; when both are missing, the exception names
    // tv_contact_person.
    missingId: {
      id = ResourceIds.tv_contact_person;
      AppCompatTextView tvContactPerson = ViewBindings.findChildViewById(rootView, id);
      if (tvContactPerson == null) {
        break missingId;
      }

      id = ResourceIds.tv_sort;
      AppCompatTextView tvSort = ViewBindings.findChildViewById(rootView, id);
      if (tvSort == null) {
        break missingId;
      }

      // Casts without a check; a root of another class throws ClassCastException here.
      return new ItemContactHeaderBinding((ConstraintLayout) rootView, tvContactPerson, tvSort);
    }
    // Builds the message from the resource name of whichever ID the block stopped at.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
