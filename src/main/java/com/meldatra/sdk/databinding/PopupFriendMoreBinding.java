/*
 * Binds the popup_friend_more layout: a ConstraintLayout root holding two text buttons,
 * btnBlacklist and btnDelete. Both inflate overloads build the tree without letting the inflater
 * attach it, then hand it to bind. bind finds each button by id in a fixed order and throws a
 * NullPointerException naming the first one missing.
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

public final class PopupFriendMoreBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView btnBlacklist;

  @NonNull
  public final AppCompatTextView btnDelete;

  private PopupFriendMoreBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView btnBlacklist,
      @NonNull AppCompatTextView btnDelete) {
    this.rootView = rootView;
    this.btnBlacklist = btnBlacklist;
    this.btnDelete = btnDelete;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupFriendMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupFriendMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens only through addView when attachToParent is true, so true must come with a
    // non-null parent.
    View root = inflater.inflate(Layout2.popup_friend_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupFriendMoreBinding bind(@NonNull View rootView) {
    int id;
    // btn_blacklist is looked up first, so when both buttons are missing the error names
    // btn_blacklist.
    missingId: {
      id = ResourceIds.btn_blacklist;
      AppCompatTextView btnBlacklist = ViewBindings.findChildViewById(rootView, id);
      if (btnBlacklist == null) {
        break missingId;
      }

      id = ResourceIds.btn_delete;
      AppCompatTextView btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view handed to bind is not a ConstraintLayout.
      return new PopupFriendMoreBinding((ConstraintLayout) rootView, btnBlacklist, btnDelete);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
