/*
 * Holds typed references to the views of the fragment_base_other_user_info layout, so callers use
 * fields instead of repeated lookups. A binding comes from inflate, which builds the view tree and
 * hands it to bind, or from bind alone on a tree that already exists. bind looks up 22 child views
 * in a fixed order and builds the binding only when every one is found. If any is absent it throws
 * a NullPointerException naming the first missing ID. The fields are final, so a binding stays
 * tied to the one view tree it was created from.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;
import com.meldatra.sdk.LayoutIds;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonPrimaryButton;
import com.meldatra.ui.common.widget.CommonTitleBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentBaseOtherUserInfoBinding implements ViewBinding {
  /**
   * The layout's top-level view, stored apart from the public fields and exposed only through
   * getRoot; bind casts the passed root to ConstraintLayout, so the layout must have one at its
   * top.
   */
  private final ConstraintLayout rootView;

  /**
   * Each public field below is final and set once by the private constructor, and bind calls that
   * constructor only after every lookup returned non-null, so no field of a returned binding is
   * ever null.
   */
  public final CommonPrimaryButton button;

  public final ConstraintLayout clContent;

  public final ShapeableImageView ivAvatar;

  public final ShapeableImageView ivBackground;

  public final ShapeableImageView ivBgAvatar;

  public final AppCompatImageView ivBgTitleProfile;

  public final ConstraintLayout layoutGroupChats;

  public final RecyclerView recyclerView;

  public final NestedScrollView scrollContent;

  public final CommonTitleBar titleBar;

  public final AppCompatTextView tvBlack;

  public final AppCompatTextView tvCopyId;

  public final AppCompatTextView tvGroupChatsTogetherTitle;

  public final AppCompatTextView tvId;

  public final AppCompatTextView tvIdTitle;

  public final AppCompatTextView tvName;

  public final AppCompatTextView tvRemarkName;

  public final AppCompatTextView tvRemarkTitle;

  public final AppCompatTextView tvSeeAll;

  public final AppCompatTextView tvTagName;

  public final AppCompatTextView tvTagTitle;

  public final View viewAvatarLine;

  public final View viewLine;

  /**
   * Private so that bind is the only way to build an instance, which keeps the rule that all
   * references were checked before being stored.
   */
  private FragmentBaseOtherUserInfoBinding(ConstraintLayout rootView,
      CommonPrimaryButton button, ConstraintLayout clContent,
      ShapeableImageView ivAvatar, ShapeableImageView ivBackground,
      ShapeableImageView ivBgAvatar, AppCompatImageView ivBgTitleProfile,
      ConstraintLayout layoutGroupChats, RecyclerView recyclerView,
      NestedScrollView scrollContent, CommonTitleBar titleBar,
      AppCompatTextView tvBlack, AppCompatTextView tvCopyId,
      AppCompatTextView tvGroupChatsTogetherTitle, AppCompatTextView tvId,
      AppCompatTextView tvIdTitle, AppCompatTextView tvName,
      AppCompatTextView tvRemarkName, AppCompatTextView tvRemarkTitle,
      AppCompatTextView tvSeeAll, AppCompatTextView tvTagName,
      AppCompatTextView tvTagTitle, View viewAvatarLine, View viewLine) {
    this.rootView = rootView;
    this.button = button;
    this.clContent = clContent;
    this.ivAvatar = ivAvatar;
    this.ivBackground = ivBackground;
    this.ivBgAvatar = ivBgAvatar;
    this.ivBgTitleProfile = ivBgTitleProfile;
    this.layoutGroupChats = layoutGroupChats;
    this.recyclerView = recyclerView;
    this.scrollContent = scrollContent;
    this.titleBar = titleBar;
    this.tvBlack = tvBlack;
    this.tvCopyId = tvCopyId;
    this.tvGroupChatsTogetherTitle = tvGroupChatsTogetherTitle;
    this.tvId = tvId;
    this.tvIdTitle = tvIdTitle;
    this.tvName = tvName;
    this.tvRemarkName = tvRemarkName;
    this.tvRemarkTitle = tvRemarkTitle;
    this.tvSeeAll = tvSeeAll;
    this.tvTagName = tvTagName;
    this.tvTagTitle = tvTagTitle;
    this.viewAvatarLine = viewAvatarLine;
    this.viewLine = viewLine;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching; with no parent the inflater cannot derive layout
   * params for the root, so the caller must attach it with suitable params.
   */
  public static FragmentBaseOtherUserInfoBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: if attachToParent is true, parent must be non-null, or the addView call throws a
   * NullPointerException.
   */
  public static FragmentBaseOtherUserInfoBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets LayoutInflater build LayoutParams that fit the
    // parent without adding the view yet; the inflater then returns the layout's own root rather
    // than parent, which is what bind needs.
    View root = inflater.inflate(LayoutIds.fragment_base_other_user_info, parent, false);
    if (attachToParent) {
      // Attaching by hand after inflating, rather than letting the inflater do it, keeps root as
      // the layout's own top view in both cases.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves every child by ID under rootView and fails on the first one that is missing, so a
   * layout and binding that drift apart show up at bind time rather than as a later null field.
   */
  public static FragmentBaseOtherUserInfoBinding bind(View rootView) {
    // Breaking out of missingId leaves id set to the first view that was not found.
    int id;
    // Example: if button through tv_name are all found but tv_remark_name is absent, id still
    // holds ResourceIds.tv_remark_name when control leaves the block, and the exception names that
    // view, not any later one.
    missingId: {
      id = ResourceIds.button;
      // The cast takes the found view as the declared type; a view with this ID but another class
      // would throw ClassCastException here instead of returning null.
      CommonPrimaryButton button = (CommonPrimaryButton) ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = ResourceIds.cl_content;
      ConstraintLayout clContent = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (clContent == null) {
        break missingId;
      }

      id = ResourceIds.iv_avatar;
      ShapeableImageView ivAvatar = (ShapeableImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = ResourceIds.iv_background;
      ShapeableImageView ivBackground = (ShapeableImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivBackground == null) {
        break missingId;
      }

      id = ResourceIds.iv_bg_avatar;
      ShapeableImageView ivBgAvatar = (ShapeableImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivBgAvatar == null) {
        break missingId;
      }

      id = ResourceIds.iv_bg_title_profile;
      AppCompatImageView ivBgTitleProfile = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivBgTitleProfile == null) {
        break missingId;
      }

      id = ResourceIds.layout_group_chats;
      ConstraintLayout layoutGroupChats = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutGroupChats == null) {
        break missingId;
      }

      id = ResourceIds.recycler_view;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = ResourceIds.scroll_content;
      NestedScrollView scrollContent = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = ResourceIds.title_bar;
      CommonTitleBar titleBar = (CommonTitleBar) ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = ResourceIds.tv_black;
      AppCompatTextView tvBlack = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvBlack == null) {
        break missingId;
      }

      id = ResourceIds.tv_copy_id;
      AppCompatTextView tvCopyId = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvCopyId == null) {
        break missingId;
      }

      id = ResourceIds.tv_group_chats_together_title;
      AppCompatTextView tvGroupChatsTogetherTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvGroupChatsTogetherTitle == null) {
        break missingId;
      }

      id = ResourceIds.tv_id;
      AppCompatTextView tvId = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvId == null) {
        break missingId;
      }

      id = ResourceIds.tv_id_title;
      AppCompatTextView tvIdTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvIdTitle == null) {
        break missingId;
      }

      id = ResourceIds.tv_name;
      AppCompatTextView tvName = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = ResourceIds.tv_remark_name;
      AppCompatTextView tvRemarkName = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvRemarkName == null) {
        break missingId;
      }

      id = ResourceIds.tv_remark_title;
      AppCompatTextView tvRemarkTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvRemarkTitle == null) {
        break missingId;
      }

      id = ResourceIds.tv_see_all;
      AppCompatTextView tvSeeAll = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSeeAll == null) {
        break missingId;
      }

      id = ResourceIds.tv_tag_name;
      AppCompatTextView tvTagName = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTagName == null) {
        break missingId;
      }

      id = ResourceIds.tv_tag_title;
      AppCompatTextView tvTagTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTagTitle == null) {
        break missingId;
      }

      id = ResourceIds.view_avatar_line;
      // Declared as a plain View, so no cast is applied and a view of any class with this ID is
      // accepted.
      View viewAvatarLine = ViewBindings.findChildViewById(rootView, id);
      if (viewAvatarLine == null) {
        break missingId;
      }

      id = ResourceIds.view_line;
      View viewLine = ViewBindings.findChildViewById(rootView, id);
      if (viewLine == null) {
        break missingId;
      }

      // Reached only when all 22 lookups succeeded; the root cast throws ClassCastException if the
      // given view is not a ConstraintLayout.
      return new FragmentBaseOtherUserInfoBinding((ConstraintLayout) rootView, button, clContent,
          ivAvatar, ivBackground, ivBgAvatar, ivBgTitleProfile, layoutGroupChats, recyclerView,
          scrollContent, titleBar, tvBlack, tvCopyId, tvGroupChatsTogetherTitle, tvId, tvIdTitle,
          tvName, tvRemarkName, tvRemarkTitle, tvSeeAll, tvTagName, tvTagTitle, viewAvatarLine,
          viewLine);
    }
    // getResourceName turns the numeric ID into a readable name of the form package:type/entry, so
    // the error text names the view.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown only on the path where a break left the labeled block, so it never runs after a
    // successful return.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
