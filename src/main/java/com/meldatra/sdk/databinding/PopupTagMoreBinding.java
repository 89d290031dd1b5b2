/*
 * Binds the popup_tag_more layout: a ConstraintLayout root holding the two text rows tvChangeName
 * and tvDeleteTag. Both inflate overloads build the tree without letting the inflater attach it,
 * then pass it to bind. bind finds each row by id in a fixed order and throws a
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

public final class PopupTagMoreBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView tvChangeName;

  @NonNull
  public final AppCompatTextView tvDeleteTag;

  private PopupTagMoreBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView tvChangeName,
      @NonNull AppCompatTextView tvDeleteTag) {
    this.rootView = rootView;
    this.tvChangeName = tvChangeName;
    this.tvDeleteTag = tvDeleteTag;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupTagMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupTagMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens only through addView when attachToParent is true, so true must come with a
    // non-null parent.
    View root = inflater.inflate(Layout2.popup_tag_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupTagMoreBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // tv_change_name is looked up first, so when both rows are missing the error names
      // tv_change_name.
      id = ResourceIds.tv_change_name;
      AppCompatTextView tvChangeName = ViewBindings.findChildViewById(rootView, id);
      if (tvChangeName == null) {
        break missingId;
      }

      id = ResourceIds.tv_delete_tag;
      AppCompatTextView tvDeleteTag = ViewBindings.findChildViewById(rootView, id);
      if (tvDeleteTag == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view handed to bind is not a ConstraintLayout.
      return new PopupTagMoreBinding((ConstraintLayout) rootView, tvChangeName, tvDeleteTag);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
