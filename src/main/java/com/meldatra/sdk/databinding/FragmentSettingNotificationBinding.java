/*
 * Wraps the notification settings layout in typed, non-null view references, so callers need no
 * findViewById. Both inflate overloads lead into bind. bind looks up fourteen required children
 * under the root, wraps the five included rows in IncludeTextViewAndSwitchBinding, and hands
 * everything to the private constructor. Every field is final and set once, so one binding
 * describes one inflated tree; another tree needs its own inflate or bind call. If any child is
 * missing, bind throws a NullPointerException naming that resource, so a partly filled binding is
 * never returned.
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
import androidx.constraintlayout.widget.Group;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonTitleBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentSettingNotificationBinding implements ViewBinding {
  /**
   * Root of the inflated tree; it is private and is reached through getRoot, which the ViewBinding
   * contract requires.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btJump;

  /**
   * This is a ConstraintLayout Group, so changing its visibility changes every view it references
   * together.
   */
  @NonNull
  public final Group groupUi;

  /**
   * The five include fields hold nested bindings rather than raw views; each one wraps an included
   * row, and that row's own children are reached through it.
   */
  @NonNull
  public final IncludeTextViewAndSwitchBinding includeDisturbTheMessage;

  @NonNull
  public final IncludeTextViewAndSwitchBinding includeNewMessage;

  @NonNull
  public final IncludeTextViewAndSwitchBinding includeShock;

  @NonNull
  public final IncludeTextViewAndSwitchBinding includeVoice;

  @NonNull
  public final IncludeTextViewAndSwitchBinding includeVoiceInvitation;

  @NonNull
  public final AppCompatImageView ivIcSetting;

  @NonNull
  public final ConstraintLayout layoutNotificationSystemSetting;

  @NonNull
  public final View notAppLine;

  @NonNull
  public final CommonTitleBar titleBar;

  @NonNull
  public final AppCompatTextView tvAppOpenTitle;

  @NonNull
  public final AppCompatTextView tvNotAppTitle;

  @NonNull
  public final AppCompatTextView tvNotificationSystemSettingTip;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so each field really is
   * non-null as its annotation says.
   */
  private FragmentSettingNotificationBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btJump, @NonNull Group groupUi,
      @NonNull IncludeTextViewAndSwitchBinding includeDisturbTheMessage,
      @NonNull IncludeTextViewAndSwitchBinding includeNewMessage,
      @NonNull IncludeTextViewAndSwitchBinding includeShock,
      @NonNull IncludeTextViewAndSwitchBinding includeVoice,
      @NonNull IncludeTextViewAndSwitchBinding includeVoiceInvitation,
      @NonNull AppCompatImageView ivIcSetting,
      @NonNull ConstraintLayout layoutNotificationSystemSetting, @NonNull View notAppLine,
      @NonNull CommonTitleBar titleBar, @NonNull AppCompatTextView tvAppOpenTitle,
      @NonNull AppCompatTextView tvNotAppTitle,
      @NonNull AppCompatTextView tvNotificationSystemSettingTip) {
    this.rootView = rootView;
    this.btJump = btJump;
    this.groupUi = groupUi;
    this.includeDisturbTheMessage = includeDisturbTheMessage;
    this.includeNewMessage = includeNewMessage;
    this.includeShock = includeShock;
    this.includeVoice = includeVoice;
    this.includeVoiceInvitation = includeVoiceInvitation;
    this.ivIcSetting = ivIcSetting;
    this.layoutNotificationSystemSetting = layoutNotificationSystemSetting;
    this.notAppLine = notAppLine;
    this.titleBar = titleBar;
    this.tvAppOpenTitle = tvAppOpenTitle;
    this.tvNotAppTitle = tvNotAppTitle;
    this.tvNotificationSystemSettingTip = tvNotificationSystemSettingTip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // This is the same view that was passed to bind, typed as ConstraintLayout because bind casts
    // it.
    return rootView;
  }

  @NonNull
  public static FragmentSettingNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params from its XML are not resolved against a container,
    // and the root stays detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is still passed so its layout params apply, but attach is always false here.
    // Inflating with attach set to true would return the parent instead of the new root, and bind
    // would then search the wrong view.
    View root = inflater.inflate(Layout2.fragment_setting_notification, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any tree that is already inflated. rootView must be a ConstraintLayout, or the cast
   * at the end throws ClassCastException.
   */
  @NonNull
  public static FragmentSettingNotificationBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block with its id.
    int id;
    missingId: {
      // id is set before each lookup so a break still names the child that failed. For example,
      // with bt_jump present and group_ui absent, id ends as ResourceIds.group_ui.
      id = ResourceIds.bt_jump;
      AppCompatButton btJump = ViewBindings.findChildViewById(rootView, id);
      if (btJump == null) {
        break missingId;
      }

      id = ResourceIds.group_ui;
      Group groupUi = ViewBindings.findChildViewById(rootView, id);
      if (groupUi == null) {
        break missingId;
      }

      id = ResourceIds.include_disturb_the_message;
      // An include is first found as a plain View and wrapped only after the null check, so a
      // missing include is reported under its own id.
      View viewIncludeDisturbTheMessage = ViewBindings.findChildViewById(rootView, id);
      if (viewIncludeDisturbTheMessage == null) {
        break missingId;
      }
      IncludeTextViewAndSwitchBinding includeDisturbTheMessage = IncludeTextViewAndSwitchBinding.bind(viewIncludeDisturbTheMessage);

      id = ResourceIds.include_new_message;
      View viewIncludeNewMessage = ViewBindings.findChildViewById(rootView, id);
      if (viewIncludeNewMessage == null) {
        break missingId;
      }
      IncludeTextViewAndSwitchBinding includeNewMessage = IncludeTextViewAndSwitchBinding.bind(viewIncludeNewMessage);

      id = ResourceIds.include_shock;
      View viewIncludeShock = ViewBindings.findChildViewById(rootView, id);
      if (viewIncludeShock == null) {
        break missingId;
      }
      IncludeTextViewAndSwitchBinding includeShock = IncludeTextViewAndSwitchBinding.bind(viewIncludeShock);

      id = ResourceIds.include_voice;
      View viewIncludeVoice = ViewBindings.findChildViewById(rootView, id);
      if (viewIncludeVoice == null) {
        break missingId;
      }
      IncludeTextViewAndSwitchBinding includeVoice = IncludeTextViewAndSwitchBinding.bind(viewIncludeVoice);

      id = ResourceIds.include_voice_invitation;
      View viewIncludeVoiceInvitation = ViewBindings.findChildViewById(rootView, id);
      if (viewIncludeVoiceInvitation == null) {
        break missingId;
      }
      IncludeTextViewAndSwitchBinding includeVoiceInvitation = IncludeTextViewAndSwitchBinding.bind(viewIncludeVoiceInvitation);

      id = ResourceIds.iv_ic_setting;
      AppCompatImageView ivIcSetting = ViewBindings.findChildViewById(rootView, id);
      if (ivIcSetting == null) {
        break missingId;
      }

      id = ResourceIds.layout_notification_system_setting;
      ConstraintLayout layoutNotificationSystemSetting = ViewBindings.findChildViewById(rootView, id);
      if (layoutNotificationSystemSetting == null) {
        break missingId;
      }

      id = ResourceIds.not_app_line;
      // Looked up as a plain View, so a view of any type with this id will pass.
      View notAppLine = ViewBindings.findChildViewById(rootView, id);
      if (notAppLine == null) {
        break missingId;
      }

      id = ResourceIds.title_bar;
      CommonTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = ResourceIds.tv_app_open_title;
      AppCompatTextView tvAppOpenTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAppOpenTitle == null) {
        break missingId;
      }

      id = ResourceIds.tv_not_app_title;
      AppCompatTextView tvNotAppTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNotAppTitle == null) {
        break missingId;
      }

      id = ResourceIds.tv_notification_system_setting_tip;
      AppCompatTextView tvNotificationSystemSettingTip = ViewBindings.findChildViewById(rootView, id);
      if (tvNotificationSystemSettingTip == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups have succeeded.
      return new FragmentSettingNotificationBinding((ConstraintLayout) rootView, btJump, groupUi,
          includeDisturbTheMessage, includeNewMessage, includeShock, includeVoice,
          includeVoiceInvitation, ivIcSetting, layoutNotificationSystemSetting, notAppLine,
          titleBar, tvAppOpenTitle, tvNotAppTitle, tvNotificationSystemSettingTip);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full resource
    // name for the message, and it throws Resources.NotFoundException if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here reports a mismatch between layout and binding at bind time, instead of leaving
    // a null to surface later when a field is used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
