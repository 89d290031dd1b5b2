/*
 * Gives a chat screen's code typed, named access to every view it needs, so callers read fields
 * instead of searching the view tree. An instance comes only from inflate, which inflates
 * Layout2.fragment_base_chat and passes the result to bind, or from bind on a tree that is already
 * inflated. bind looks up each child by its ResourceIds constant and wraps four included layouts
 * in their own binding classes. It then passes everything by position to the private constructor.
 * The fields are final and set once, and each is non-null by the time bind returns.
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
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.makeramen.roundedimageview.RoundedImageView;
import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;

/**
 * Instances are tied to the one view tree they were bound from, so after a new tree is inflated a
 * new binding must be made. Holding the old one keeps pointing at the old views.
 */
public final class FragmentBaseChatBinding implements ViewBinding {
  /**
   * Kept private and handed out only through getRoot. It is the same object passed to bind, cast
   * to ConstraintLayout there.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout bottomRail;

  @NonNull
  public final ConstraintLayout clAnnouncement;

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
  public final ConstraintLayout clOnline;

  @NonNull
  public final ConstraintLayout clTitle;

  @NonNull
  public final ConstraintLayout clTitleFunction;

  @NonNull
  public final ConstraintLayout clTopBar;

  @NonNull
  public final ConstraintLayout clUnicodeEmoji;

  @NonNull
  public final AppCompatEditText etMessage;

  @NonNull
  public final FloatingActionButton fabScrollToBottom;

  @NonNull
  public final ExtendedFloatingActionButton fabUnread;

  @NonNull
  public final FrameLayout flQuickReplyPanel;

  /**
   * A Guideline is a view, so it is looked up and null-checked like every other child here, even
   * though it holds no content.
   */
  @NonNull
  public final Guideline glBottomBtn;

  @NonNull
  public final Guideline guidelineHorizontal;

  /**
   * Holds a nested binding rather than a view, so the included layout's inner views are reached
   * through it. Its root is the view found under ResourceIds.include_audio_bar.
   */
  @NonNull
  public final IncludeBarAudioBinding includeAudioBar;

  /**
   * Also a nested binding, rooted at the view found under ResourceIds.include_ban_status_bar.
   */
  @NonNull
  public final IncludeBanStatusBarBinding includeBanStatusBar;

  /**
   * Also a nested binding, rooted at the view found under ResourceIds.include_multi_select_bar.
   */
  @NonNull
  public final IncludeMultiSelectBarBinding includeMultiSelectBar;

  @NonNull
  public final AppCompatImageView ivAdd;

  @NonNull
  public final AppCompatImageView ivAddGroup;

  @NonNull
  public final AppCompatImageView ivAnnouncement;

  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final AppCompatImageView ivDeleteEmote;

  /**
   * Typed as AppCompatImageButton, not AppCompatImageView like the other iv fields. Code that
   * handles the iv fields alike must allow for that type.
   */
  @NonNull
  public final AppCompatImageButton ivGroupDetails;

  @NonNull
  public final AppCompatImageView ivKeyboard;

  @NonNull
  public final AppCompatImageView ivMicrophone;

  @NonNull
  public final AppCompatImageView ivOnline;

  /**
   * Comes from the makeramen rounded image library, not AppCompat. The layout must declare this
   * class or a subclass under ResourceIds.iv_room_img.
   */
  @NonNull
  public final RoundedImageView ivRoomImg;

  @NonNull
  public final AppCompatImageView ivSticker;

  @NonNull
  public final AppCompatImageView ivTabCustom;

  @NonNull
  public final AppCompatImageView ivTabUnicode;

  @NonNull
  public final AppCompatImageView ivTagClose;

  @NonNull
  public final ConstraintLayout layoutBack;

  /**
   * A nested binding as well, rooted at the view found under ResourceIds.layout_reply, despite
   * sharing the layout prefix with the plain layoutBack view.
   */
  @NonNull
  public final ItemReplyBinding layoutReply;

  @NonNull
  public final LinearLayout llEmojiTabs;

  @NonNull
  public final ProgressBar pbCustom;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerTag;

  @NonNull
  public final RecyclerView recyclerViewMessages;

  @NonNull
  public final RecyclerView rvCustomEmojis;

  @NonNull
  public final RecyclerView rvEmotes;

  @NonNull
  public final RecyclerView rvFunctionButtons;

  @NonNull
  public final AppCompatTextView tvAnnouncement;

  @NonNull
  public final AppCompatTextView tvAnnouncementDismiss;

  @NonNull
  public final AppCompatTextView tvBadge;

  @NonNull
  public final AppCompatTextView tvCustomEmpty;

  @NonNull
  public final AppCompatTextView tvEmpty;

  @NonNull
  public final AppCompatTextView tvManage;

  @NonNull
  public final AppCompatTextView tvOnline;

  @NonNull
  public final AppCompatTextView tvRealtimeUnreadBadge;

  @NonNull
  public final AppCompatTextView tvRoomName;

  @NonNull
  public final AppCompatTextView tvSend;

  @NonNull
  public final AppCompatTextView tvUnreadCount;

  /**
   * Parameters follow field declaration order, and bind calls this constructor purely by position.
   * bottomRail is followed by twelve ConstraintLayout parameters in a row, and the text views
   * share one type too. Swapping two same-typed arguments in either list still compiles and
   * silently binds the wrong view to a field.
   */
  private FragmentBaseChatBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout bottomRail, @NonNull ConstraintLayout clAnnouncement,
      @NonNull ConstraintLayout clBottom, @NonNull ConstraintLayout clBottomBar,
      @NonNull ConstraintLayout clBottomBarRight, @NonNull ConstraintLayout clBottomFunctionBar,
      @NonNull ConstraintLayout clCustomEmoji, @NonNull ConstraintLayout clEmoji,
      @NonNull ConstraintLayout clOnline, @NonNull ConstraintLayout clTitle,
      @NonNull ConstraintLayout clTitleFunction, @NonNull ConstraintLayout clTopBar,
      @NonNull ConstraintLayout clUnicodeEmoji, @NonNull AppCompatEditText etMessage,
      @NonNull FloatingActionButton fabScrollToBottom,
      @NonNull ExtendedFloatingActionButton fabUnread, @NonNull FrameLayout flQuickReplyPanel,
      @NonNull Guideline glBottomBtn, @NonNull Guideline guidelineHorizontal,
      @NonNull IncludeBarAudioBinding includeAudioBar,
      @NonNull IncludeBanStatusBarBinding includeBanStatusBar,
      @NonNull IncludeMultiSelectBarBinding includeMultiSelectBar,
      @NonNull AppCompatImageView ivAdd, @NonNull AppCompatImageView ivAddGroup,
      @NonNull AppCompatImageView ivAnnouncement, @NonNull AppCompatImageView ivBack,
      @NonNull AppCompatImageView ivDeleteEmote, @NonNull AppCompatImageButton ivGroupDetails,
      @NonNull AppCompatImageView ivKeyboard, @NonNull AppCompatImageView ivMicrophone,
      @NonNull AppCompatImageView ivOnline, @NonNull RoundedImageView ivRoomImg,
      @NonNull AppCompatImageView ivSticker, @NonNull AppCompatImageView ivTabCustom,
      @NonNull AppCompatImageView ivTabUnicode, @NonNull AppCompatImageView ivTagClose,
      @NonNull ConstraintLayout layoutBack, @NonNull ItemReplyBinding layoutReply,
      @NonNull LinearLayout llEmojiTabs, @NonNull ProgressBar pbCustom,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerTag,
      @NonNull RecyclerView recyclerViewMessages, @NonNull RecyclerView rvCustomEmojis,
      @NonNull RecyclerView rvEmotes, @NonNull RecyclerView rvFunctionButtons,
      @NonNull AppCompatTextView tvAnnouncement, @NonNull AppCompatTextView tvAnnouncementDismiss,
      @NonNull AppCompatTextView tvBadge, @NonNull AppCompatTextView tvCustomEmpty,
      @NonNull AppCompatTextView tvEmpty, @NonNull AppCompatTextView tvManage,
      @NonNull AppCompatTextView tvOnline, @NonNull AppCompatTextView tvRealtimeUnreadBadge,
      @NonNull AppCompatTextView tvRoomName, @NonNull AppCompatTextView tvSend,
      @NonNull AppCompatTextView tvUnreadCount) {
    // Plain assignments with no checks. bind has already rejected every null before calling, and
    // no other caller can reach this private constructor.
    this.rootView = rootView;
    this.bottomRail = bottomRail;
    this.clAnnouncement = clAnnouncement;
    this.clBottom = clBottom;
    this.clBottomBar = clBottomBar;
    this.clBottomBarRight = clBottomBarRight;
    this.clBottomFunctionBar = clBottomFunctionBar;
    this.clCustomEmoji = clCustomEmoji;
    this.clEmoji = clEmoji;
    this.clOnline = clOnline;
    this.clTitle = clTitle;
    this.clTitleFunction = clTitleFunction;
    this.clTopBar = clTopBar;
    this.clUnicodeEmoji = clUnicodeEmoji;
    this.etMessage = etMessage;
    this.fabScrollToBottom = fabScrollToBottom;
    this.fabUnread = fabUnread;
    this.flQuickReplyPanel = flQuickReplyPanel;
    this.glBottomBtn = glBottomBtn;
    this.guidelineHorizontal = guidelineHorizontal;
    this.includeAudioBar = includeAudioBar;
    this.includeBanStatusBar = includeBanStatusBar;
    this.includeMultiSelectBar = includeMultiSelectBar;
    this.ivAdd = ivAdd;
    this.ivAddGroup = ivAddGroup;
    this.ivAnnouncement = ivAnnouncement;
    this.ivBack = ivBack;
    this.ivDeleteEmote = ivDeleteEmote;
    this.ivGroupDetails = ivGroupDetails;
    this.ivKeyboard = ivKeyboard;
    this.ivMicrophone = ivMicrophone;
    this.ivOnline = ivOnline;
    this.ivRoomImg = ivRoomImg;
    this.ivSticker = ivSticker;
    this.ivTabCustom = ivTabCustom;
    this.ivTabUnicode = ivTabUnicode;
    this.ivTagClose = ivTagClose;
    this.layoutBack = layoutBack;
    this.layoutReply = layoutReply;
    this.llEmojiTabs = llEmojiTabs;
    this.pbCustom = pbCustom;
    this.progressBar = progressBar;
    this.recyclerTag = recyclerTag;
    this.recyclerViewMessages = recyclerViewMessages;
    this.rvCustomEmojis = rvCustomEmojis;
    this.rvEmotes = rvEmotes;
    this.rvFunctionButtons = rvFunctionButtons;
    this.tvAnnouncement = tvAnnouncement;
    this.tvAnnouncementDismiss = tvAnnouncementDismiss;
    this.tvBadge = tvBadge;
    this.tvCustomEmpty = tvCustomEmpty;
    this.tvEmpty = tvEmpty;
    this.tvManage = tvManage;
    this.tvOnline = tvOnline;
    this.tvRealtimeUnreadBadge = tvRealtimeUnreadBadge;
    this.tvRoomName = tvRoomName;
    this.tvSend = tvSend;
    this.tvUnreadCount = tvUnreadCount;
  }

  /**
   * Narrows ViewBinding's View return type to ConstraintLayout. This holds because bind casts the
   * root once before constructing.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflater has no ViewGroup to build LayoutParams from. The layout_
   * attributes on the layout's root element are therefore not applied, and the caller must add the
   * root to a container itself.
   */
  @NonNull
  public static FragmentBaseChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent even when not attaching lets the inflater build LayoutParams of the parent's
   * type from the root element's layout_ attributes. The attach decision is still made separately
   * below.
   */
  @NonNull
  public static FragmentBaseChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false and adds the view afterwards. With attach true,
    // LayoutInflater.inflate returns parent instead of the new view, and bind needs the layout's
    // own root.
    View root = inflater.inflate(Layout2.fragment_base_chat, parent, false);
    // If attachToParent is true, parent must be non-null. Otherwise addView throws a
    // NullPointerException before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind searches only below the inflated root, so adding it to parent first does not widen the
    // lookups to parent's other children.
    return bind(root);
  }

  /**
   * Works on any tree inflated from this layout, such as a view a fragment already holds. Nothing
   * is cached, so each call repeats every lookup and returns a new instance.
   */
  @NonNull
  public static FragmentBaseChatBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one ends in an exception naming its ID.
    int id;
    // id is declared outside the labeled block so that after a break it still holds the ID whose
    // lookup failed. Each step must assign id before its lookup, or the error message would name
    // the previous view instead.
    missingId: {
      // Lookups run in field declaration order, so only the first absent ID in that order is
      // reported. If ResourceIds.iv_add and ResourceIds.tv_badge were both absent, iv_add would be
      // named, and tv_badge would surface only after iv_add is restored.
      id = ResourceIds.bottomRail;
      // findChildViewById is generic, and its result is cast to the declared type on assignment.
      // If the layout puts a different view class under this ID, a ClassCastException is thrown
      // here instead of taking the missing-ID path.
      FrameLayout bottomRail = ViewBindings.findChildViewById(rootView, id);
      if (bottomRail == null) {
        break missingId;
      }

      id = ResourceIds.cl_announcement;
      ConstraintLayout clAnnouncement = ViewBindings.findChildViewById(rootView, id);
      if (clAnnouncement == null) {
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

      id = ResourceIds.cl_online;
      ConstraintLayout clOnline = ViewBindings.findChildViewById(rootView, id);
      if (clOnline == null) {
        break missingId;
      }

      id = ResourceIds.cl_title;
      ConstraintLayout clTitle = ViewBindings.findChildViewById(rootView, id);
      if (clTitle == null) {
        break missingId;
      }

      id = ResourceIds.cl_title_function;
      ConstraintLayout clTitleFunction = ViewBindings.findChildViewById(rootView, id);
      if (clTitleFunction == null) {
        break missingId;
      }

      id = ResourceIds.cl_top_bar;
      ConstraintLayout clTopBar = ViewBindings.findChildViewById(rootView, id);
      if (clTopBar == null) {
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

      id = ResourceIds.fabScrollToBottom;
      FloatingActionButton fabScrollToBottom = ViewBindings.findChildViewById(rootView, id);
      if (fabScrollToBottom == null) {
        break missingId;
      }

      id = ResourceIds.fabUnread;
      ExtendedFloatingActionButton fabUnread = ViewBindings.findChildViewById(rootView, id);
      if (fabUnread == null) {
        break missingId;
      }

      id = ResourceIds.fl_quick_reply_panel;
      FrameLayout flQuickReplyPanel = ViewBindings.findChildViewById(rootView, id);
      if (flQuickReplyPanel == null) {
        break missingId;
      }

      id = ResourceIds.gl_bottom_btn;
      Guideline glBottomBtn = ViewBindings.findChildViewById(rootView, id);
      if (glBottomBtn == null) {
        break missingId;
      }

      id = ResourceIds.guideline_horizontal;
      Guideline guidelineHorizontal = ViewBindings.findChildViewById(rootView, id);
      if (guidelineHorizontal == null) {
        break missingId;
      }

      id = ResourceIds.include_audio_bar;
      // Included layouts are fetched as plain View, since only their own binding class knows the
      // inner types. The null check still comes first, so a missing include is reported by its ID
      // like any other view.
      View includeAudioBar = ViewBindings.findChildViewById(rootView, id);
      if (includeAudioBar == null) {
        break missingId;
      }
      // The included view is passed as the root for the nested binding, so that binding's lookups
      // start from this subtree rather than from rootView.
      IncludeBarAudioBinding binding_includeAudioBar = IncludeBarAudioBinding.bind(includeAudioBar);

      id = ResourceIds.include_ban_status_bar;
      View includeBanStatusBar = ViewBindings.findChildViewById(rootView, id);
      if (includeBanStatusBar == null) {
        break missingId;
      }
      // Same pattern as the audio bar: fetched as a View, null-checked, then wrapped with its own
      // bind.
      IncludeBanStatusBarBinding binding_includeBanStatusBar = IncludeBanStatusBarBinding.bind(includeBanStatusBar);

      id = ResourceIds.include_multi_select_bar;
      View includeMultiSelectBar = ViewBindings.findChildViewById(rootView, id);
      if (includeMultiSelectBar == null) {
        break missingId;
      }
      // Same pattern again: the multi-select bar's found view becomes the root of its nested
      // binding.
      IncludeMultiSelectBarBinding binding_includeMultiSelectBar = IncludeMultiSelectBarBinding.bind(includeMultiSelectBar);

      id = ResourceIds.iv_add;
      AppCompatImageView ivAdd = ViewBindings.findChildViewById(rootView, id);
      if (ivAdd == null) {
        break missingId;
      }

      id = ResourceIds.iv_add_group;
      AppCompatImageView ivAddGroup = ViewBindings.findChildViewById(rootView, id);
      if (ivAddGroup == null) {
        break missingId;
      }

      id = ResourceIds.iv_announcement;
      AppCompatImageView ivAnnouncement = ViewBindings.findChildViewById(rootView, id);
      if (ivAnnouncement == null) {
        break missingId;
      }

      id = ResourceIds.iv_back;
      AppCompatImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = ResourceIds.iv_delete_emote;
      AppCompatImageView ivDeleteEmote = ViewBindings.findChildViewById(rootView, id);
      if (ivDeleteEmote == null) {
        break missingId;
      }

      id = ResourceIds.iv_group_details;
      AppCompatImageButton ivGroupDetails = ViewBindings.findChildViewById(rootView, id);
      if (ivGroupDetails == null) {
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

      id = ResourceIds.iv_online;
      AppCompatImageView ivOnline = ViewBindings.findChildViewById(rootView, id);
      if (ivOnline == null) {
        break missingId;
      }

      id = ResourceIds.iv_room_img;
      // The result is cast to RoundedImageView, so a plain ImageView under this ID fails here with
      // a ClassCastException rather than as a missing view.
      RoundedImageView ivRoomImg = ViewBindings.findChildViewById(rootView, id);
      if (ivRoomImg == null) {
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

      id = ResourceIds.iv_tag_close;
      AppCompatImageView ivTagClose = ViewBindings.findChildViewById(rootView, id);
      if (ivTagClose == null) {
        break missingId;
      }

      id = ResourceIds.layout_back;
      ConstraintLayout layoutBack = ViewBindings.findChildViewById(rootView, id);
      if (layoutBack == null) {
        break missingId;
      }

      id = ResourceIds.layout_reply;
      View layoutReply = ViewBindings.findChildViewById(rootView, id);
      if (layoutReply == null) {
        break missingId;
      }
      // The reply layout is wrapped like the includes above, so the layoutReply field holds an
      // ItemReplyBinding, not the View found here.
      ItemReplyBinding binding_layoutReply = ItemReplyBinding.bind(layoutReply);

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

      id = ResourceIds.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = ResourceIds.recycler_tag;
      RecyclerView recyclerTag = ViewBindings.findChildViewById(rootView, id);
      if (recyclerTag == null) {
        break missingId;
      }

      id = ResourceIds.recyclerViewMessages;
      RecyclerView recyclerViewMessages = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewMessages == null) {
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

      id = ResourceIds.tv_announcement;
      AppCompatTextView tvAnnouncement = ViewBindings.findChildViewById(rootView, id);
      if (tvAnnouncement == null) {
        break missingId;
      }

      id = ResourceIds.tv_announcement_dismiss;
      AppCompatTextView tvAnnouncementDismiss = ViewBindings.findChildViewById(rootView, id);
      if (tvAnnouncementDismiss == null) {
        break missingId;
      }

      id = ResourceIds.tv_badge;
      AppCompatTextView tvBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvBadge == null) {
        break missingId;
      }

      id = ResourceIds.tv_custom_empty;
      AppCompatTextView tvCustomEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvCustomEmpty == null) {
        break missingId;
      }

      id = ResourceIds.tv_empty;
      AppCompatTextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = ResourceIds.tv_manage;
      AppCompatTextView tvManage = ViewBindings.findChildViewById(rootView, id);
      if (tvManage == null) {
        break missingId;
      }

      id = ResourceIds.tv_online;
      AppCompatTextView tvOnline = ViewBindings.findChildViewById(rootView, id);
      if (tvOnline == null) {
        break missingId;
      }

      id = ResourceIds.tv_realtime_unread_badge;
      AppCompatTextView tvRealtimeUnreadBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvRealtimeUnreadBadge == null) {
        break missingId;
      }

      id = ResourceIds.tv_room_name;
      AppCompatTextView tvRoomName = ViewBindings.findChildViewById(rootView, id);
      if (tvRoomName == null) {
        break missingId;
      }

      id = ResourceIds.tv_send;
      AppCompatTextView tvSend = ViewBindings.findChildViewById(rootView, id);
      if (tvSend == null) {
        break missingId;
      }

      // This is the last lookup. Reaching the return below means every child was found, and no
      // FragmentBaseChatBinding is built when any lookup fails.
      id = ResourceIds.tv_unread_count;
      AppCompatTextView tvUnreadCount = ViewBindings.findChildViewById(rootView, id);
      if (tvUnreadCount == null) {
        break missingId;
      }

      // The cast of rootView to ConstraintLayout happens only here, after all lookups. A tree with
      // every expected child but a different root class therefore fails with a ClassCastException,
      // not the missing-ID error.
      return new FragmentBaseChatBinding((ConstraintLayout) rootView, bottomRail, clAnnouncement,
          clBottom, clBottomBar, clBottomBarRight, clBottomFunctionBar, clCustomEmoji, clEmoji,
          clOnline, clTitle, clTitleFunction, clTopBar, clUnicodeEmoji, etMessage, fabScrollToBottom,
          fabUnread, flQuickReplyPanel, glBottomBtn, guidelineHorizontal, binding_includeAudioBar,
          binding_includeBanStatusBar, binding_includeMultiSelectBar, ivAdd, ivAddGroup,
          ivAnnouncement, ivBack, ivDeleteEmote, ivGroupDetails, ivKeyboard, ivMicrophone, ivOnline,
          ivRoomImg, ivSticker, ivTabCustom, ivTabUnicode, ivTagClose, layoutBack,
          binding_layoutReply, llEmojiTabs, pbCustom, progressBar, recyclerTag, recyclerViewMessages,
          rvCustomEmojis, rvEmotes, rvFunctionButtons, tvAnnouncement, tvAnnouncementDismiss, tvBadge,
          tvCustomEmpty, tvEmpty, tvManage, tvOnline, tvRealtimeUnreadBadge, tvRoomName, tvSend,
          tvUnreadCount);
    }
    // Reached only through a break, with id holding the failed lookup's ID. getResourceName turns
    // the integer into its package:id/entry form, so a missing tv_send is reported by that name
    // rather than as a number.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is unchecked, so callers are not forced to handle it. It propagates
    // out of inflate as well as bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
