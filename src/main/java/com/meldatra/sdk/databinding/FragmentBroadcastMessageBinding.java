/*
 * Gives typed access to every view of the broadcast message screen layout. Callers either inflate
 * the layout through inflate, which always ends in bind, or pass an already inflated view straight
 * to bind. bind looks up each required child by id in field order and wraps the included audio bar
 * in its own binding. On the first id it cannot find, it throws, so a binding object only exists
 * when every view was found. The views are then stored once in final fields by the private
 * constructor.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonTitleBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Instances come only from bind, so every public field is non-null for the whole life of a
 * binding. The fields refer to views inside the inflated hierarchy rather than holding copies of
 * them.
 */
public final class FragmentBroadcastMessageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout bottomRail;

  @NonNull
  public final ConstraintLayout clBottom;

  @NonNull
  public final ConstraintLayout clBottomBar;

  @NonNull
  public final ConstraintLayout clBottomBarRight;

  @NonNull
  public final ConstraintLayout clBottomFunctionBar;

  @NonNull
  public final ConstraintLayout clCustomEmoji;

  @NonNull
  public final ConstraintLayout clEmoji;

  @NonNull
  public final ConstraintLayout clRecipients;

  @NonNull
  public final ConstraintLayout clUnicodeEmoji;

  @NonNull
  public final AppCompatEditText etMessage;

  @NonNull
  public final Guideline glBottomBtn;

  /**
   * A nested binding rather than a view: bind finds the included root by id and hands it to
   * IncludeBarAudioBinding.bind, so the audio bar's children are resolved relative to that root.
   */
  @NonNull
  public final IncludeBarAudioBinding includeAudioBar;

  @NonNull
  public final AppCompatImageView ivAdd;

  @NonNull
  public final AppCompatImageView ivDeleteEmote;

  @NonNull
  public final AppCompatImageView ivKeyboard;

  @NonNull
  public final AppCompatImageView ivMicrophone;

  @NonNull
  public final AppCompatImageView ivRightArrow;

  @NonNull
  public final AppCompatImageView ivSticker;

  @NonNull
  public final AppCompatImageView ivTabCustom;

  @NonNull
  public final AppCompatImageView ivTabUnicode;

  @NonNull
  public final LinearLayout llEmojiTabs;

  @NonNull
  public final ProgressBar pbCustom;

  @NonNull
  public final RecyclerView rvCustomEmojis;

  @NonNull
  public final RecyclerView rvEmotes;

  @NonNull
  public final RecyclerView rvFunctionButtons;

  @NonNull
  public final AppCompatTextView tvCustomEmpty;

  @NonNull
  public final AppCompatTextView tvManage;

  @NonNull
  public final AppCompatTextView tvRecipientsContent;

  @NonNull
  public final AppCompatTextView tvRecipientsInfo;

  @NonNull
  public final AppCompatTextView tvSend;

  /**
   * Typed as a plain View, so bind checks only that a view with this id exists, not its class.
   */
  @NonNull
  public final View viewContentArea;

  @NonNull
  public final CommonTitleBar viewTitleBar;

  /**
   * Only stores references. The argument order must match the single call in bind, because many
   * parameters share a type and a swap would still compile.
   */
  private FragmentBroadcastMessageBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout bottomRail, @NonNull ConstraintLayout clBottom,
      @NonNull ConstraintLayout clBottomBar, @NonNull ConstraintLayout clBottomBarRight,
      @NonNull ConstraintLayout clBottomFunctionBar, @NonNull ConstraintLayout clCustomEmoji,
      @NonNull ConstraintLayout clEmoji, @NonNull ConstraintLayout clRecipients,
      @NonNull ConstraintLayout clUnicodeEmoji, @NonNull AppCompatEditText etMessage,
      @NonNull Guideline glBottomBtn, @NonNull IncludeBarAudioBinding includeAudioBar,
      @NonNull AppCompatImageView ivAdd, @NonNull AppCompatImageView ivDeleteEmote,
      @NonNull AppCompatImageView ivKeyboard, @NonNull AppCompatImageView ivMicrophone,
      @NonNull AppCompatImageView ivRightArrow, @NonNull AppCompatImageView ivSticker,
      @NonNull AppCompatImageView ivTabCustom, @NonNull AppCompatImageView ivTabUnicode,
      @NonNull LinearLayout llEmojiTabs, @NonNull ProgressBar pbCustom,
      @NonNull RecyclerView rvCustomEmojis, @NonNull RecyclerView rvEmotes,
      @NonNull RecyclerView rvFunctionButtons, @NonNull AppCompatTextView tvCustomEmpty,
      @NonNull AppCompatTextView tvManage, @NonNull AppCompatTextView tvRecipientsContent,
      @NonNull AppCompatTextView tvRecipientsInfo, @NonNull AppCompatTextView tvSend,
      @NonNull View viewContentArea, @NonNull CommonTitleBar viewTitleBar) {
    this.rootView = rootView;
    this.bottomRail = bottomRail;
    this.clBottom = clBottom;
    this.clBottomBar = clBottomBar;
    this.clBottomBarRight = clBottomBarRight;
    this.clBottomFunctionBar = clBottomFunctionBar;
    this.clCustomEmoji = clCustomEmoji;
    this.clEmoji = clEmoji;
    this.clRecipients = clRecipients;
    this.clUnicodeEmoji = clUnicodeEmoji;
    this.etMessage = etMessage;
    this.glBottomBtn = glBottomBtn;
    this.includeAudioBar = includeAudioBar;
    this.ivAdd = ivAdd;
    this.ivDeleteEmote = ivDeleteEmote;
    this.ivKeyboard = ivKeyboard;
    this.ivMicrophone = ivMicrophone;
    this.ivRightArrow = ivRightArrow;
    this.ivSticker = ivSticker;
    this.ivTabCustom = ivTabCustom;
    this.ivTabUnicode = ivTabUnicode;
    this.llEmojiTabs = llEmojiTabs;
    this.pbCustom = pbCustom;
    this.rvCustomEmojis = rvCustomEmojis;
    this.rvEmotes = rvEmotes;
    this.rvFunctionButtons = rvFunctionButtons;
    this.tvCustomEmpty = tvCustomEmpty;
    this.tvManage = tvManage;
    this.tvRecipientsContent = tvRecipientsContent;
    this.tvRecipientsInfo = tvRecipientsInfo;
    this.tvSend = tvSend;
    this.viewContentArea = viewContentArea;
    this.viewTitleBar = viewTitleBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same object that bind received, after the cast to ConstraintLayout.
    return rootView;
  }

  @NonNull
  public static FragmentBroadcastMessageBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflater has no container from which to build the root's layout
    // params, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBroadcastMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, even when the caller wants attaching. The parent is
    // used only to build layout params, so inflate returns the layout's own root rather than the
    // parent, and bind receives the right view.
    View root = inflater.inflate(Layout2.fragment_broadcast_message, parent, false);
    // Attaching is done here by hand. When attachToParent is true, parent must be non-null, or
    // addView is called on null.
    if (attachToParent) {
      parent.addView(root);
    }
    // A layout that lacks any required id fails here with the exception thrown by bind.
    return bind(root);
  }

  /**
   * Resolves every required child of rootView and builds the binding, or throws naming the first
   * id it could not find. rootView must be the layout's ConstraintLayout root.
   */
  @NonNull
  public static FragmentBroadcastMessageBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be reported by name.
    int id;
    // Every failed lookup breaks out of this labelled block, which skips the return and falls
    // through to the throw with id still holding the failed lookup's id. For example, if
    // bottomRail is found but cl_bottom is not, id equals ResourceIds.cl_bottom and the message
    // names cl_bottom. Later ids are never checked.
    missingId: {
      id = ResourceIds.bottomRail;
      // findChildViewById searches the children of rootView and their descendants, not rootView
      // itself. Its result is cast to the declared type on assignment, so a view of the wrong
      // class throws ClassCastException rather than taking the missing-id path.
      FrameLayout bottomRail = ViewBindings.findChildViewById(rootView, id);
      if (bottomRail == null) {
        break missingId;
      }

      id = ResourceIds.cl_bottom;
      ConstraintLayout clBottom = ViewBindings.findChildViewById(rootView, id);
      if (clBottom == null) {
        break missingId;
      }

      id = ResourceIds.cl_bottom_bar;
      ConstraintLayout clBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (clBottomBar == null) {
        break missingId;
      }

      id = ResourceIds.cl_bottom_bar_right;
      ConstraintLayout clBottomBarRight = ViewBindings.findChildViewById(rootView, id);
      if (clBottomBarRight == null) {
        break missingId;
      }

      id = ResourceIds.cl_bottom_function_bar;
      ConstraintLayout clBottomFunctionBar = ViewBindings.findChildViewById(rootView, id);
      if (clBottomFunctionBar == null) {
        break missingId;
      }

      id = ResourceIds.cl_custom_emoji;
      ConstraintLayout clCustomEmoji = ViewBindings.findChildViewById(rootView, id);
      if (clCustomEmoji == null) {
        break missingId;
      }

      id = ResourceIds.cl_emoji;
      ConstraintLayout clEmoji = ViewBindings.findChildViewById(rootView, id);
      if (clEmoji == null) {
        break missingId;
      }

      id = ResourceIds.cl_recipients;
      ConstraintLayout clRecipients = ViewBindings.findChildViewById(rootView, id);
      if (clRecipients == null) {
        break missingId;
      }

      id = ResourceIds.cl_unicode_emoji;
      ConstraintLayout clUnicodeEmoji = ViewBindings.findChildViewById(rootView, id);
      if (clUnicodeEmoji == null) {
        break missingId;
      }

      id = ResourceIds.et_message;
      AppCompatEditText etMessage = ViewBindings.findChildViewById(rootView, id);
      if (etMessage == null) {
        break missingId;
      }

      id = ResourceIds.gl_bottom_btn;
      Guideline glBottomBtn = ViewBindings.findChildViewById(rootView, id);
      if (glBottomBtn == null) {
        break missingId;
      }

      id = ResourceIds.include_audio_bar;
      // The include is fetched as a plain View because only its presence is checked here. Its
      // inner views are resolved by the nested binding on the next step.
      View includeAudioBar = ViewBindings.findChildViewById(rootView, id);
      if (includeAudioBar == null) {
        break missingId;
      }
      // Runs only after the include's root was found, so IncludeBarAudioBinding.bind never
      // receives null from this method.
      IncludeBarAudioBinding binding__includeAudioBar = IncludeBarAudioBinding.bind(includeAudioBar);

      id = ResourceIds.iv_add;
      AppCompatImageView ivAdd = ViewBindings.findChildViewById(rootView, id);
      if (ivAdd == null) {
        break missingId;
      }

      id = ResourceIds.iv_delete_emote;
      AppCompatImageView ivDeleteEmote = ViewBindings.findChildViewById(rootView, id);
      if (ivDeleteEmote == null) {
        break missingId;
      }

      id = ResourceIds.iv_keyboard;
      AppCompatImageView ivKeyboard = ViewBindings.findChildViewById(rootView, id);
      if (ivKeyboard == null) {
        break missingId;
      }

      id = ResourceIds.iv_microphone;
      AppCompatImageView ivMicrophone = ViewBindings.findChildViewById(rootView, id);
      if (ivMicrophone == null) {
        break missingId;
      }

      id = ResourceIds.iv_right_arrow;
      AppCompatImageView ivRightArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivRightArrow == null) {
        break missingId;
      }

      id = ResourceIds.iv_sticker;
      AppCompatImageView ivSticker = ViewBindings.findChildViewById(rootView, id);
      if (ivSticker == null) {
        break missingId;
      }

      id = ResourceIds.iv_tab_custom;
      AppCompatImageView ivTabCustom = ViewBindings.findChildViewById(rootView, id);
      if (ivTabCustom == null) {
        break missingId;
      }

      id = ResourceIds.iv_tab_unicode;
      AppCompatImageView ivTabUnicode = ViewBindings.findChildViewById(rootView, id);
      if (ivTabUnicode == null) {
        break missingId;
      }

      id = ResourceIds.ll_emoji_tabs;
      LinearLayout llEmojiTabs = ViewBindings.findChildViewById(rootView, id);
      if (llEmojiTabs == null) {
        break missingId;
      }

      id = ResourceIds.pb_custom;
      ProgressBar pbCustom = ViewBindings.findChildViewById(rootView, id);
      if (pbCustom == null) {
        break missingId;
      }

      id = ResourceIds.rv_custom_emojis;
      RecyclerView rvCustomEmojis = ViewBindings.findChildViewById(rootView, id);
      if (rvCustomEmojis == null) {
        break missingId;
      }

      id = ResourceIds.rv_emotes;
      RecyclerView rvEmotes = ViewBindings.findChildViewById(rootView, id);
      if (rvEmotes == null) {
        break missingId;
      }

      id = ResourceIds.rv_function_buttons;
      RecyclerView rvFunctionButtons = ViewBindings.findChildViewById(rootView, id);
      if (rvFunctionButtons == null) {
        break missingId;
      }

      id = ResourceIds.tv_custom_empty;
      AppCompatTextView tvCustomEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvCustomEmpty == null) {
        break missingId;
      }

      id = ResourceIds.tv_manage;
      AppCompatTextView tvManage = ViewBindings.findChildViewById(rootView, id);
      if (tvManage == null) {
        break missingId;
      }

      id = ResourceIds.tv_recipients_content;
      AppCompatTextView tvRecipientsContent = ViewBindings.findChildViewById(rootView, id);
      if (tvRecipientsContent == null) {
        break missingId;
      }

      id = ResourceIds.tv_recipients_info;
      AppCompatTextView tvRecipientsInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvRecipientsInfo == null) {
        break missingId;
      }

      id = ResourceIds.tv_send;
      AppCompatTextView tvSend = ViewBindings.findChildViewById(rootView, id);
      if (tvSend == null) {
        break missingId;
      }

      id = ResourceIds.view_content_area;
      View viewContentArea = ViewBindings.findChildViewById(rootView, id);
      if (viewContentArea == null) {
        break missingId;
      }

      id = ResourceIds.viewTitleBar;
      CommonTitleBar viewTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (viewTitleBar == null) {
        break missingId;
      }

      // Reached only when every lookup above succeeded. rootView is cast here, so a root that is
      // not a ConstraintLayout fails at this point, after all children were found.
      return new FragmentBroadcastMessageBinding((ConstraintLayout) rootView, bottomRail,
          clBottom, clBottomBar, clBottomBarRight, clBottomFunctionBar, clCustomEmoji, clEmoji,
          clRecipients, clUnicodeEmoji, etMessage, glBottomBtn, binding__includeAudioBar, ivAdd,
          ivDeleteEmote, ivKeyboard, ivMicrophone, ivRightArrow, ivSticker, ivTabCustom, ivTabUnicode,
          llEmojiTabs, pbCustom, rvCustomEmojis, rvEmotes, rvFunctionButtons, tvCustomEmpty,
          tvManage, tvRecipientsContent, tvRecipientsInfo, tvSend, viewContentArea, viewTitleBar);
    }
    // Turns the numeric id back into its resource name, of the form package:id/entry, so the
    // message shows which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
