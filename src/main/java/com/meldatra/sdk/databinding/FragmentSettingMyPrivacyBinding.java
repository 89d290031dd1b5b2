/*
 * Binds a privacy settings layout whose fields mix direct views with two bindings for included
 * sub-layouts. bind finds each included root by id and wraps it with
 * IncludeTextViewAndSwitchBinding.bind before moving on, then resolves the remaining views. As in
 * the other bindings, a missing id ends the process with an exception naming it, and a constructed
 * instance holds every reference.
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

import com.meldatra.sdk.LayoutIds;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonTitleBar;

public final class FragmentSettingMyPrivacyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the nested binding for the included layout rather than its root view, so callers reach
   * that layout's children through typed fields.
   */
  @NonNull
  public final IncludeTextViewAndSwitchBinding includeVerFriend;

  @NonNull
  public final IncludeTextViewAndSwitchBinding includeVerGroup;

  @NonNull
  public final CommonTitleBar titleBar;

  @NonNull
  public final AppCompatTextView tvBlack;

  private FragmentSettingMyPrivacyBinding(@NonNull ConstraintLayout rootView,
      @NonNull IncludeTextViewAndSwitchBinding includeVerFriend,
      @NonNull IncludeTextViewAndSwitchBinding includeVerGroup, @NonNull CommonTitleBar titleBar,
      @NonNull AppCompatTextView tvBlack) {
    this.rootView = rootView;
    this.includeVerFriend = includeVerFriend;
    this.includeVerGroup = includeVerGroup;
    this.titleBar = titleBar;
    this.tvBlack = tvBlack;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingMyPrivacyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingMyPrivacyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.fragment_setting_my_privacy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingMyPrivacyBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    missingId: {
      id = ResourceIds.include_ver_friend;
      View includeVerFriend = ViewBindings.findChildViewById(rootView, id);
      if (includeVerFriend == null) {
        break missingId;
      }
      // The nested binding is built right after its root is found, so it completes before the
      // include_ver_group lookup begins.
      IncludeTextViewAndSwitchBinding binding_includeVerFriend = IncludeTextViewAndSwitchBinding.bind(includeVerFriend);

      id = ResourceIds.include_ver_group;
      View includeVerGroup = ViewBindings.findChildViewById(rootView, id);
      if (includeVerGroup == null) {
        break missingId;
      }
      // Both includes use the same binding class, so each field gets its own instance bound to a
      // different included root.
      IncludeTextViewAndSwitchBinding binding_includeVerGroup = IncludeTextViewAndSwitchBinding.bind(includeVerGroup);

      id = ResourceIds.title_bar;
      CommonTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = ResourceIds.tv_black;
      AppCompatTextView tvBlack = ViewBindings.findChildViewById(rootView, id);
      if (tvBlack == null) {
        break missingId;
      }

      // Receives the two nested bindings in place of raw views; the root must be a
      // ConstraintLayout for the cast to succeed.
      return new FragmentSettingMyPrivacyBinding((ConstraintLayout) rootView,
          binding_includeVerFriend, binding_includeVerGroup, titleBar, tvBlack);
    }
    // For example, if both includes are found but title_bar is absent, id equals
    // ResourceIds.title_bar, and that resource name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
