/*
 * Binds a settings layout to eleven typed child-view fields plus its root. The inflate overloads
 * inflate the layout resource and pass the root to bind, which resolves each child in a fixed
 * order and stops at the first id with no matching view. Because the constructor is private and
 * reached only from bind, an instance exists only when all eleven lookups succeeded. The
 * references are final, so they keep pointing at the views present when bind ran.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldatra.sdk.LayoutIds;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonFunctionBar;
import com.meldatra.ui.common.widget.CommonTitleBar;

public final class FragmentSettingChatBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot; it is the same object passed to bind, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btJump;

  @NonNull
  public final CommonFunctionBar cfbBroadcastAssistant;

  @NonNull
  public final CommonFunctionBar cfbMySticker;

  @NonNull
  public final CommonFunctionBar cfbQuickReply;

  @NonNull
  public final CommonFunctionBar cfbSettingSendMessageByEnter;

  @NonNull
  public final AppCompatImageView ivIcSetting;

  @NonNull
  public final ConstraintLayout layoutSystemSetting;

  @NonNull
  public final AppCompatTextView tvChatSettingTip;

  @NonNull
  public final AppCompatTextView tvDeleteChatHistory;

  @NonNull
  public final View viewSettingSendMessageLine;

  @NonNull
  public final CommonTitleBar viewTitleBar;

  /**
   * Arguments are stored in the order bind supplies them; four share the type CommonFunctionBar
   * and two share AppCompatTextView, so swapping two of the same type would still compile but bind
   * the wrong views.
   */
  private FragmentSettingChatBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btJump, @NonNull CommonFunctionBar cfbBroadcastAssistant,
      @NonNull CommonFunctionBar cfbMySticker, @NonNull CommonFunctionBar cfbQuickReply,
      @NonNull CommonFunctionBar cfbSettingSendMessageByEnter,
      @NonNull AppCompatImageView ivIcSetting, @NonNull ConstraintLayout layoutSystemSetting,
      @NonNull AppCompatTextView tvChatSettingTip, @NonNull AppCompatTextView tvDeleteChatHistory,
      @NonNull View viewSettingSendMessageLine, @NonNull CommonTitleBar viewTitleBar) {
    this.rootView = rootView;
    this.btJump = btJump;
    this.cfbBroadcastAssistant = cfbBroadcastAssistant;
    this.cfbMySticker = cfbMySticker;
    this.cfbQuickReply = cfbQuickReply;
    this.cfbSettingSendMessageByEnter = cfbSettingSendMessageByEnter;
    this.ivIcSetting = ivIcSetting;
    this.layoutSystemSetting = layoutSystemSetting;
    this.tvChatSettingTip = tvChatSettingTip;
    this.tvDeleteChatHistory = tvDeleteChatHistory;
    this.viewSettingSendMessageLine = viewSettingSendMessageLine;
    this.viewTitleBar = viewTitleBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingChatBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent-derived layout params and is not added to any view
    // group.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.fragment_setting_chat, parent, false);
    // When attachToParent is true the parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingChatBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // Lookup order only decides which absent view is reported when more than one is missing,
    // because the block is left at the first null.
    missingId: {
      id = ResourceIds.bt_jump;
      // The generic lookup result is cast to the declared type at this assignment, so a view with
      // this id but an unrelated class fails with a ClassCastException rather than the
      // missing-view message.
      AppCompatButton btJump = ViewBindings.findChildViewById(rootView, id);
      if (btJump == null) {
        break missingId;
      }

      id = ResourceIds.cfb_broadcast_assistant;
      CommonFunctionBar cfbBroadcastAssistant = ViewBindings.findChildViewById(rootView, id);
      if (cfbBroadcastAssistant == null) {
        break missingId;
      }

      id = ResourceIds.cfb_my_sticker;
      CommonFunctionBar cfbMySticker = ViewBindings.findChildViewById(rootView, id);
      if (cfbMySticker == null) {
        break missingId;
      }

      id = ResourceIds.cfb_quick_reply;
      CommonFunctionBar cfbQuickReply = ViewBindings.findChildViewById(rootView, id);
      if (cfbQuickReply == null) {
        break missingId;
      }

      id = ResourceIds.cfb_setting_send_message_by_enter;
      CommonFunctionBar cfbSettingSendMessageByEnter = ViewBindings.findChildViewById(rootView, id);
      if (cfbSettingSendMessageByEnter == null) {
        break missingId;
      }

      id = ResourceIds.iv_ic_setting;
      AppCompatImageView ivIcSetting = ViewBindings.findChildViewById(rootView, id);
      if (ivIcSetting == null) {
        break missingId;
      }

      id = ResourceIds.layout_system_setting;
      ConstraintLayout layoutSystemSetting = ViewBindings.findChildViewById(rootView, id);
      if (layoutSystemSetting == null) {
        break missingId;
      }

      id = ResourceIds.tv_chat_setting_tip;
      AppCompatTextView tvChatSettingTip = ViewBindings.findChildViewById(rootView, id);
      if (tvChatSettingTip == null) {
        break missingId;
      }

      id = ResourceIds.tv_delete_chat_history;
      AppCompatTextView tvDeleteChatHistory = ViewBindings.findChildViewById(rootView, id);
      if (tvDeleteChatHistory == null) {
        break missingId;
      }

      id = ResourceIds.view_setting_send_message_line;
      // Declared as plain View, so any view class carrying this id satisfies the lookup.
      View viewSettingSendMessageLine = ViewBindings.findChildViewById(rootView, id);
      if (viewSettingSendMessageLine == null) {
        break missingId;
      }

      id = ResourceIds.view_title_bar;
      CommonTitleBar viewTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (viewTitleBar == null) {
        break missingId;
      }

      // The cast requires the root passed to bind to be a ConstraintLayout; any other root type
      // fails here.
      return new FragmentSettingChatBinding((ConstraintLayout) rootView, btJump,
          cfbBroadcastAssistant, cfbMySticker, cfbQuickReply, cfbSettingSendMessageByEnter,
          ivIcSetting, layoutSystemSetting, tvChatSettingTip, tvDeleteChatHistory,
          viewSettingSendMessageLine, viewTitleBar);
    }
    // For example, if the first ten lookups succeed and view_title_bar is absent, id still equals
    // ResourceIds.view_title_bar, and its resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
