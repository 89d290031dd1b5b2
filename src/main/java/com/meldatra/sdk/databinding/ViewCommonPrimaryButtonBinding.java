/*
 * Binds a button layout whose ConstraintLayout root holds an icon image view, a ProgressBar and a
 * text view. The root is exposed twice, through getRoot and as clAll. bind, where every inflate
 * call ends, looks up the three children by id, and a missing one aborts with a
 * NullPointerException naming it.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewCommonPrimaryButtonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView: bind fills it by casting the root, not by a child lookup.
   */
  @NonNull
  public final ConstraintLayout clAll;

  @NonNull
  public final AppCompatImageView ivIcon;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final AppCompatTextView tvButtonText;

  private ViewCommonPrimaryButtonBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clAll, @NonNull AppCompatImageView ivIcon,
      @NonNull ProgressBar pbLoading, @NonNull AppCompatTextView tvButtonText) {
    this.rootView = rootView;
    this.clAll = clAll;
    this.ivIcon = ivIcon;
    this.pbLoading = pbLoading;
    this.tvButtonText = tvButtonText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCommonPrimaryButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is passed to the inflater only for layout parameters. With attachToParent true, addView
   * adds the root and throws NullPointerException if parent is null.
   */
  @NonNull
  public static ViewCommonPrimaryButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(Layout2.view_common_primary_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewCommonPrimaryButtonBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its id set for the error message.
    int id;
    missingId: {
      // Needs no id check because this is the root itself. The cast comes before any lookup, so a
      // root that is not a ConstraintLayout throws ClassCastException before missing children are
      // checked.
      ConstraintLayout clAll = (ConstraintLayout) rootView;

      id = ResourceIds.iv_icon;
      AppCompatImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = ResourceIds.pb_loading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      // This is the last lookup. If iv_icon and pb_loading were found but this view is not, the
      // message names tv_button_text.
      id = ResourceIds.tv_button_text;
      AppCompatTextView tvButtonText = ViewBindings.findChildViewById(rootView, id);
      if (tvButtonText == null) {
        break missingId;
      }

      return new ViewCommonPrimaryButtonBinding((ConstraintLayout) rootView, clAll, ivIcon,
          pbLoading, tvButtonText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
