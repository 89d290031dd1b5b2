/*
 * Exposes the version settings screen's check button, logo, title bar and version text as final
 * typed fields. inflate produces the root view, and bind resolves the four children beneath it
 * before calling the private constructor. A child that cannot be found stops bind with a
 * NullPointerException carrying its resource name, so callers never get a binding with null
 * fields.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonTitleBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentSettingVersionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btCheck;

  @NonNull
  public final AppCompatImageView ivLogo;

  @NonNull
  public final CommonTitleBar titleBar;

  @NonNull
  public final AppCompatTextView tvVersion;

  private FragmentSettingVersionBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btCheck, @NonNull AppCompatImageView ivLogo,
      @NonNull CommonTitleBar titleBar, @NonNull AppCompatTextView tvVersion) {
    this.rootView = rootView;
    this.btCheck = btCheck;
    this.ivLogo = ivLogo;
    this.titleBar = titleBar;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingVersionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingVersionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout's own root, which bind depends on;
    // attaching to the parent happens separately.
    View root = inflater.inflate(Layout2.fragment_setting_version, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout, or the cast before construction throws
   * ClassCastException.
   */
  @NonNull
  public static FragmentSettingVersionBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block with its id.
    int id;
    missingId: {
      // Assigning id before each lookup lets the code after the block report exactly the child
      // that failed, for example tv_version if only that one is absent.
      id = ResourceIds.bt_check;
      AppCompatButton btCheck = ViewBindings.findChildViewById(rootView, id);
      if (btCheck == null) {
        break missingId;
      }

      id = ResourceIds.iv_logo;
      AppCompatImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = ResourceIds.title_bar;
      CommonTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = ResourceIds.tv_version;
      AppCompatTextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // Reached only after all four lookups return non-null views.
      return new FragmentSettingVersionBinding((ConstraintLayout) rootView, btCheck, ivLogo,
          titleBar, tvVersion);
    }
    // Only a break reaches this point; the message uses the full resource name, not the raw
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
