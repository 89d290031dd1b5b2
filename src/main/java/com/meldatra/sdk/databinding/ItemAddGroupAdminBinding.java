/*
 * Binds the views of the Layout2.item_add_group_admin row, whose root is a MemberSearchRowLayout,
 * so callers get a radio button, an avatar image and two text views as typed, non-null fields. The
 * two inflate overloads build the view tree and pass it to bind. bind resolves every child id in a
 * fixed order and calls the private constructor only after all four are found, so a half-filled
 * binding is never returned.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;

public final class ItemAddGroupAdminBinding implements ViewBinding {
  @NonNull
  private final com.meldatra.ui.common.widget.MemberSearchRowLayout rootView;

  @NonNull
  public final AppCompatRadioButton btnRadio;

  @NonNull
  public final AppCompatImageView ivAvatar;

  @NonNull
  public final AppCompatTextView tvMatchedName;

  @NonNull
  public final AppCompatTextView tvName;

  /**
   * Private, so every instance comes from bind, which only calls it after each lookup has returned
   * a non-null view.
   */
  private ItemAddGroupAdminBinding(@NonNull com.meldatra.ui.common.widget.MemberSearchRowLayout rootView,
      @NonNull AppCompatRadioButton btnRadio, @NonNull AppCompatImageView ivAvatar,
      @NonNull AppCompatTextView tvMatchedName, @NonNull AppCompatTextView tvName) {
    this.rootView = rootView;
    this.btnRadio = btnRadio;
    this.ivAvatar = ivAvatar;
    this.tvMatchedName = tvMatchedName;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public com.meldatra.ui.common.widget.MemberSearchRowLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAddGroupAdminBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent with false gives a detached row that has no parent to derive layout
    // params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAddGroupAdminBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params, and the view is
    // attached by hand afterwards; with attachToParent true the parent must not be null, or
    // addView throws a NullPointerException.
    View root = inflater.inflate(Layout2.item_add_group_admin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAddGroupAdminBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // Any null lookup breaks out of this labeled block and skips the constructor, leaving id set
    // to the id that failed. For example, if btn_radio is found but iv_avatar is not, the
    // exception names iv_avatar, and tv_matched_name and tv_name are never looked up.
    missingId: {
      id = ResourceIds.btn_radio;
      AppCompatRadioButton btnRadio = ViewBindings.findChildViewById(rootView, id);
      if (btnRadio == null) {
        break missingId;
      }

      id = ResourceIds.iv_avatar;
      AppCompatImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = ResourceIds.tv_matched_name;
      AppCompatTextView tvMatchedName = ViewBindings.findChildViewById(rootView, id);
      if (tvMatchedName == null) {
        break missingId;
      }

      id = ResourceIds.tv_name;
      AppCompatTextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // The cast throws a ClassCastException if the view given to bind is not a
      // MemberSearchRowLayout.
      return new ItemAddGroupAdminBinding((com.meldatra.ui.common.widget.MemberSearchRowLayout) rootView,
          btnRadio, ivAvatar, tvMatchedName, tvName);
    }
    // getResourceName turns the numeric id into its package:type/entry name so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
