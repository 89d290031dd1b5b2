/*
 * Wraps the item_news_chat_new layout in an object with typed references to its root and to 24
 * views that are found by ID. Callers either inflate the layout through one of the inflate
 * overloads, which both end in bind, or pass an already inflated root to bind directly. bind
 * resolves each required view by ID in a fixed order and only then builds the instance through the
 * private constructor, so every public field is non-null once an object exists. If any ID is
 * absent from the view tree, bind throws instead of returning a partial binding.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.imageview.ShapeableImageView;
import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.SwipeMenuLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemNewsChatNewBinding implements ViewBinding {
  /**
   * Top view of the inflated layout. bind casts the given root to SwipeMenuLayout, so a layout
   * whose root is another type fails with ClassCastException once all lookups have passed.
   */
  @NonNull
  private final SwipeMenuLayout rootView;

  @NonNull
  public final FrameLayout btnDelete;

  @NonNull
  public final FrameLayout btnMute;

  @NonNull
  public final FrameLayout btnPin;

  @NonNull
  public final FrameLayout btnRead;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final AppCompatImageView ivBtnMute;

  @NonNull
  public final AppCompatImageView ivBtnPin;

  @NonNull
  public final AppCompatImageView ivBtnRead;

  @NonNull
  public final AppCompatImageView ivChatType;

  @NonNull
  public final AppCompatImageView ivDoNotDisturb;

  @NonNull
  public final ShapeableImageView ivHead;

  /**
   * This field is typed as a text view, not an image view. bind casts the view with ID
   * iv_muted_count to AppCompatTextView.
   */
  @NonNull
  public final AppCompatTextView ivMutedCount;

  @NonNull
  public final AppCompatImageView ivOnline;

  @NonNull
  public final AppCompatImageView ivPin;

  @NonNull
  public final LinearLayout leftMenu;

  @NonNull
  public final LinearLayout llMsg;

  @NonNull
  public final LinearLayout rightMenu;

  /**
   * Same object as rootView: bind assigns the root itself here rather than searching for a child,
   * so this field and getRoot() return one instance.
   */
  @NonNull
  public final SwipeMenuLayout swipeMenuLayout;

  @NonNull
  public final AppCompatTextView tvAt;

  @NonNull
  public final AppCompatTextView tvDraft;

  @NonNull
  public final AppCompatTextView tvMsg;

  @NonNull
  public final AppCompatTextView tvName;

  @NonNull
  public final AppCompatTextView tvNotice;

  @NonNull
  public final AppCompatTextView tvTime;

  @NonNull
  public final AppCompatTextView tvUnreadCount;

  /**
   * Private, so instances come only from bind, which has already checked every view. The
   * constructor only stores references and does no validation of its own.
   */
  private ItemNewsChatNewBinding(@NonNull SwipeMenuLayout rootView, @NonNull FrameLayout btnDelete,
      @NonNull FrameLayout btnMute, @NonNull FrameLayout btnPin, @NonNull FrameLayout btnRead,
      @NonNull ConstraintLayout contentLayout, @NonNull AppCompatImageView ivBtnMute,
      @NonNull AppCompatImageView ivBtnPin, @NonNull AppCompatImageView ivBtnRead,
      @NonNull AppCompatImageView ivChatType, @NonNull AppCompatImageView ivDoNotDisturb,
      @NonNull ShapeableImageView ivHead, @NonNull AppCompatTextView ivMutedCount,
      @NonNull AppCompatImageView ivOnline, @NonNull AppCompatImageView ivPin,
      @NonNull LinearLayout leftMenu, @NonNull LinearLayout llMsg, @NonNull LinearLayout rightMenu,
      @NonNull SwipeMenuLayout swipeMenuLayout, @NonNull AppCompatTextView tvAt,
      @NonNull AppCompatTextView tvDraft, @NonNull AppCompatTextView tvMsg,
      @NonNull AppCompatTextView tvName, @NonNull AppCompatTextView tvNotice,
      @NonNull AppCompatTextView tvTime, @NonNull AppCompatTextView tvUnreadCount) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.btnMute = btnMute;
    this.btnPin = btnPin;
    this.btnRead = btnRead;
    this.contentLayout = contentLayout;
    this.ivBtnMute = ivBtnMute;
    this.ivBtnPin = ivBtnPin;
    this.ivBtnRead = ivBtnRead;
    this.ivChatType = ivChatType;
    this.ivDoNotDisturb = ivDoNotDisturb;
    this.ivHead = ivHead;
    this.ivMutedCount = ivMutedCount;
    this.ivOnline = ivOnline;
    this.ivPin = ivPin;
    this.leftMenu = leftMenu;
    this.llMsg = llMsg;
    this.rightMenu = rightMenu;
    this.swipeMenuLayout = swipeMenuLayout;
    this.tvAt = tvAt;
    this.tvDraft = tvDraft;
    this.tvMsg = tvMsg;
    this.tvName = tvName;
    this.tvNotice = tvNotice;
    this.tvTime = tvTime;
    this.tvUnreadCount = tvUnreadCount;
  }

  /**
   * Returns the layout's root, which is also swipeMenuLayout. This is the view a caller attaches
   * to a container.
   */
  @Override
  @NonNull
  public SwipeMenuLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root's XML layout parameters have no
   * container to resolve against. The caller must add getRoot() somewhere itself.
   */
  @NonNull
  public static ItemNewsChatNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNewsChatNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with the attach flag false, so the inflater returns the item root rather
    // than the parent. The parent is used only to build layout parameters, and attaching is done
    // by hand below.
    View root = inflater.inflate(Layout2.item_news_chat_new, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks each required ID in turn and stops at the first one that is absent. The shared id
   * variable then still holds that ID, and that is what the error message reports.
   */
  @NonNull
  public static ItemNewsChatNewBinding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup breaks out of this labelled block to the throwing code below, while full
    // success returns from inside. Reaching the statement after the block therefore always means a
    // view was not found.
    missingId: {
      id = ResourceIds.btn_delete;
      // findChildViewById returns null when no view under rootView has this ID. A view of the
      // wrong class under the ID throws ClassCastException at this cast instead of the
      // missing-view error.
      FrameLayout btnDelete = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = ResourceIds.btn_mute;
      FrameLayout btnMute = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (btnMute == null) {
        break missingId;
      }

      id = ResourceIds.btn_pin;
      FrameLayout btnPin = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (btnPin == null) {
        break missingId;
      }

      id = ResourceIds.btn_read;
      FrameLayout btnRead = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (btnRead == null) {
        break missingId;
      }

      id = ResourceIds.content_layout;
      ConstraintLayout contentLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ResourceIds.iv_btn_mute;
      AppCompatImageView ivBtnMute = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivBtnMute == null) {
        break missingId;
      }

      id = ResourceIds.iv_btn_pin;
      AppCompatImageView ivBtnPin = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivBtnPin == null) {
        break missingId;
      }

      id = ResourceIds.iv_btn_read;
      AppCompatImageView ivBtnRead = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivBtnRead == null) {
        break missingId;
      }

      id = ResourceIds.iv_chat_type;
      AppCompatImageView ivChatType = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivChatType == null) {
        break missingId;
      }

      id = ResourceIds.iv_do_not_disturb;
      AppCompatImageView ivDoNotDisturb = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivDoNotDisturb == null) {
        break missingId;
      }

      id = ResourceIds.iv_head;
      ShapeableImageView ivHead = (ShapeableImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivHead == null) {
        break missingId;
      }

      id = ResourceIds.iv_muted_count;
      AppCompatTextView ivMutedCount = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (ivMutedCount == null) {
        break missingId;
      }

      id = ResourceIds.iv_online;
      AppCompatImageView ivOnline = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivOnline == null) {
        break missingId;
      }

      id = ResourceIds.iv_pin;
      AppCompatImageView ivPin = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivPin == null) {
        break missingId;
      }

      id = ResourceIds.left_menu;
      LinearLayout leftMenu = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (leftMenu == null) {
        break missingId;
      }

      id = ResourceIds.ll_msg;
      LinearLayout llMsg = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llMsg == null) {
        break missingId;
      }

      id = ResourceIds.right_menu;
      LinearLayout rightMenu = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (rightMenu == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so it needs no null check. This cast throws
      // ClassCastException if the layout root is not a SwipeMenuLayout.
      SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) rootView;

      id = ResourceIds.tv_at;
      AppCompatTextView tvAt = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAt == null) {
        break missingId;
      }

      id = ResourceIds.tv_draft;
      AppCompatTextView tvDraft = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDraft == null) {
        break missingId;
      }

      id = ResourceIds.tv_msg;
      AppCompatTextView tvMsg = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMsg == null) {
        break missingId;
      }

      id = ResourceIds.tv_name;
      AppCompatTextView tvName = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = ResourceIds.tv_notice;
      AppCompatTextView tvNotice = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvNotice == null) {
        break missingId;
      }

      id = ResourceIds.tv_time;
      AppCompatTextView tvTime = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = ResourceIds.tv_unread_count;
      AppCompatTextView tvUnreadCount = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvUnreadCount == null) {
        break missingId;
      }

      // The root is cast again for the rootView field, so rootView and swipeMenuLayout end up
      // referring to the same object.
      return new ItemNewsChatNewBinding((SwipeMenuLayout) rootView, btnDelete, btnMute, btnPin,
          btnRead, contentLayout, ivBtnMute, ivBtnPin, ivBtnRead, ivChatType, ivDoNotDisturb,
          ivHead, ivMutedCount, ivOnline, ivPin, leftMenu, llMsg, rightMenu, swipeMenuLayout, tvAt,
          tvDraft, tvMsg, tvName, tvNotice, tvTime, tvUnreadCount);
    }
    // Example: if btn_delete through btn_read are found but content_layout is not, id equals
    // ResourceIds.content_layout at the break. The message then ends with that ID's full resource
    // name as returned by getResourceName, and the later IDs are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as an unchecked NullPointerException, so a caller sees the failure at bind time
    // instead of meeting a null field later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
