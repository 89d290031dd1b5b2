/*
 * Binds the views of Layout2.fragment_group_detail to typed fields: eighteen CommonFunctionBar
 * rows, a SwipeRefreshLayout, a RecyclerView, three plain Views and a title bar, all under a
 * ConstraintLayout root. The inflate overloads inflate the layout and pass the root to bind, which
 * resolves all 24 children in a fixed order. If any child is missing, bind throws, naming the
 * first one it could not find. The private constructor is only reached after every lookup
 * succeeds, so a caller holding an instance can use every field without null checks.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonFunctionBar;
import com.meldatra.ui.common.widget.CommonTitleBar;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

public final class FragmentGroupDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every CommonFunctionBar field shares one type, so only the argument order in bind decides
   * which view lands in which field.
   */
  @NonNull
  public final CommonFunctionBar cfbGroupAnnounce;

  @NonNull
  public final CommonFunctionBar cfbGroupAvatar;

  @NonNull
  public final CommonFunctionBar cfbGroupClear;

  @NonNull
  public final CommonFunctionBar cfbGroupClose;

  @NonNull
  public final CommonFunctionBar cfbGroupDisturb;

  @NonNull
  public final CommonFunctionBar cfbGroupId;

  @NonNull
  public final CommonFunctionBar cfbGroupJoin;

  @NonNull
  public final CommonFunctionBar cfbGroupLeave;

  @NonNull
  public final CommonFunctionBar cfbGroupManage;

  @NonNull
  public final CommonFunctionBar cfbGroupMember;

  @NonNull
  public final CommonFunctionBar cfbGroupName;

  @NonNull
  public final CommonFunctionBar cfbGroupNickname;

  @NonNull
  public final CommonFunctionBar cfbGroupQrcode;

  @NonNull
  public final CommonFunctionBar cfbGroupSearch;

  @NonNull
  public final CommonFunctionBar cfbGroupSpotter;

  @NonNull
  public final CommonFunctionBar cfbGroupTop;

  @NonNull
  public final CommonFunctionBar cfbGroupType;

  @NonNull
  public final CommonFunctionBar cfbMediaFile;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final RecyclerView rvMembers;

  /**
   * Declared as plain View, so bind accepts any view class under this ID, and callers wanting a
   * subclass API must cast themselves.
   */
  @NonNull
  public final View viewGroupLine;

  @NonNull
  public final View viewGroupLine2;

  @NonNull
  public final View viewGroupLine3;

  @NonNull
  public final CommonTitleBar viewTitleBar;

  /**
   * The parameter order must match the argument list in bind exactly; since eighteen parameters
   * share the CommonFunctionBar type, swapping two still compiles but puts the wrong view into
   * each field.
   */
  private FragmentGroupDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull CommonFunctionBar cfbGroupAnnounce, @NonNull CommonFunctionBar cfbGroupAvatar,
      @NonNull CommonFunctionBar cfbGroupClear, @NonNull CommonFunctionBar cfbGroupClose,
      @NonNull CommonFunctionBar cfbGroupDisturb, @NonNull CommonFunctionBar cfbGroupId,
      @NonNull CommonFunctionBar cfbGroupJoin, @NonNull CommonFunctionBar cfbGroupLeave,
      @NonNull CommonFunctionBar cfbGroupManage, @NonNull CommonFunctionBar cfbGroupMember,
      @NonNull CommonFunctionBar cfbGroupName, @NonNull CommonFunctionBar cfbGroupNickname,
      @NonNull CommonFunctionBar cfbGroupQrcode, @NonNull CommonFunctionBar cfbGroupSearch,
      @NonNull CommonFunctionBar cfbGroupSpotter, @NonNull CommonFunctionBar cfbGroupTop,
      @NonNull CommonFunctionBar cfbGroupType, @NonNull CommonFunctionBar cfbMediaFile,
      @NonNull SwipeRefreshLayout refreshLayout, @NonNull RecyclerView rvMembers,
      @NonNull View viewGroupLine, @NonNull View viewGroupLine2, @NonNull View viewGroupLine3,
      @NonNull CommonTitleBar viewTitleBar) {
    this.rootView = rootView;
    this.cfbGroupAnnounce = cfbGroupAnnounce;
    this.cfbGroupAvatar = cfbGroupAvatar;
    this.cfbGroupClear = cfbGroupClear;
    this.cfbGroupClose = cfbGroupClose;
    this.cfbGroupDisturb = cfbGroupDisturb;
    this.cfbGroupId = cfbGroupId;
    this.cfbGroupJoin = cfbGroupJoin;
    this.cfbGroupLeave = cfbGroupLeave;
    this.cfbGroupManage = cfbGroupManage;
    this.cfbGroupMember = cfbGroupMember;
    this.cfbGroupName = cfbGroupName;
    this.cfbGroupNickname = cfbGroupNickname;
    this.cfbGroupQrcode = cfbGroupQrcode;
    this.cfbGroupSearch = cfbGroupSearch;
    this.cfbGroupSpotter = cfbGroupSpotter;
    this.cfbGroupTop = cfbGroupTop;
    this.cfbGroupType = cfbGroupType;
    this.cfbMediaFile = cfbMediaFile;
    this.refreshLayout = refreshLayout;
    this.rvMembers = rvMembers;
    this.viewGroupLine = viewGroupLine;
    this.viewGroupLine2 = viewGroupLine2;
    this.viewGroupLine3 = viewGroupLine3;
    this.viewTitleBar = viewTitleBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same view bind received, already cast to ConstraintLayout.
    return rootView;
  }

  @NonNull
  public static FragmentGroupDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to generate layout params from, so the root's own
    // layout attributes take effect only once it is added to a container that supplies them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGroupDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never delegated to the inflater here; it always inflates detached and returns
    // the layout root itself, which bind expects.
    View root = inflater.inflate(Layout2.fragment_group_detail, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent true throws a NullPointerException at this
      // call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGroupDetailBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup so that, on a break, it names the view that failed;
    // views later in the sequence are not looked up at all.
    missingId: {
      id = ResourceIds.cfb_group_announce;
      // findChildViewById searches the descendants of rootView, not rootView itself, and infers
      // its return type from the assignment, so a view of another class under this ID fails with
      // ClassCastException rather than returning null.
      CommonFunctionBar cfbGroupAnnounce = ViewBindings.findChildViewById(rootView, id);
      if (cfbGroupAnnounce == null) {
        break missingId;
      }

      id = ResourceIds.cfb_group_avatar;
      CommonFunctionBar cfbGroupAvatar = ViewBindings.findChildViewById(rootView, id);
      if (cfbGroupAvatar == null) {
        break missingId;
      }

      id = ResourceIds.cfb_group_clear;
      CommonFunctionBar cfbGroupClear = ViewBindings.findChildViewById(rootView, id);
      if (cfbGroupClear == null) {
        break missingId;
      }

      id = ResourceIds.cfb_group_close;
      CommonFunctionBar cfbGroupClose = ViewBindings.findChildViewById(rootView, id);
      if (cfbGroupClose == null) {
        break missingId;
      }

      id = ResourceIds.cfb_group_disturb;
      CommonFunctionBar cfbGroupDisturb = ViewBindings.findChildViewById(rootView, id);
      if (cfbGroupDisturb == null) {
        break missingId;
      }

      id = ResourceIds.cfb_group_id;
      CommonFunctionBar cfbGroupId = ViewBindings.findChildViewById(rootView, id);
      if (cfbGroupId == null) {
        break missingId;
      }

      id = ResourceIds.cfb_group_join;
      CommonFunctionBar cfbGroupJoin = ViewBindings.findChildViewById(rootView, id);
      if (cfbGroupJoin == null) {
        break missingId;
      }

      id = ResourceIds.cfb_group_leave;
      CommonFunctionBar cfbGroupLeave = ViewBindings.findChildViewById(rootView, id);
      if (cfbGroupLeave == null) {
        break missingId;
      }

      id = ResourceIds.cfb_group_manage;
      CommonFunctionBar cfbGroupManage = ViewBindings.findChildViewById(rootView, id);
      if (cfbGroupManage == null) {
        break missingId;
      }

      id = ResourceIds.cfb_group_member;
      CommonFunctionBar cfbGroupMember = ViewBindings.findChildViewById(rootView, id);
      if (cfbGroupMember == null) {
        break missingId;
      }

      id = ResourceIds.cfb_group_name;
      CommonFunctionBar cfbGroupName = ViewBindings.findChildViewById(rootView, id);
      if (cfbGroupName == null) {
        break missingId;
      }

      id = ResourceIds.cfb_group_nickname;
      CommonFunctionBar cfbGroupNickname = ViewBindings.findChildViewById(rootView, id);
      if (cfbGroupNickname == null) {
        break missingId;
      }

      id = ResourceIds.cfb_group_qrcode;
      CommonFunctionBar cfbGroupQrcode = ViewBindings.findChildViewById(rootView, id);
      if (cfbGroupQrcode == null) {
        break missingId;
      }

      id = ResourceIds.cfb_group_search;
      CommonFunctionBar cfbGroupSearch = ViewBindings.findChildViewById(rootView, id);
      if (cfbGroupSearch == null) {
        break missingId;
      }

      id = ResourceIds.cfb_group_spotter;
      CommonFunctionBar cfbGroupSpotter = ViewBindings.findChildViewById(rootView, id);
      if (cfbGroupSpotter == null) {
        break missingId;
      }

      id = ResourceIds.cfb_group_top;
      CommonFunctionBar cfbGroupTop = ViewBindings.findChildViewById(rootView, id);
      if (cfbGroupTop == null) {
        break missingId;
      }

      id = ResourceIds.cfb_group_type;
      CommonFunctionBar cfbGroupType = ViewBindings.findChildViewById(rootView, id);
      if (cfbGroupType == null) {
        break missingId;
      }

      id = ResourceIds.cfb_media_file;
      CommonFunctionBar cfbMediaFile = ViewBindings.findChildViewById(rootView, id);
      if (cfbMediaFile == null) {
        break missingId;
      }

      // The refresh layout is found as a descendant of the root like the others, so views nested
      // inside it can still be reached by searching from rootView.
      id = ResourceIds.refresh_layout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = ResourceIds.rv_members;
      RecyclerView rvMembers = ViewBindings.findChildViewById(rootView, id);
      if (rvMembers == null) {
        break missingId;
      }

      // These three IDs use camel-case constants unlike the rest, but are resolved the same way
      // and are just as required.
      id = ResourceIds.viewGroupLine;
      View viewGroupLine = ViewBindings.findChildViewById(rootView, id);
      if (viewGroupLine == null) {
        break missingId;
      }

      id = ResourceIds.viewGroupLine2;
      View viewGroupLine2 = ViewBindings.findChildViewById(rootView, id);
      if (viewGroupLine2 == null) {
        break missingId;
      }

      id = ResourceIds.viewGroupLine3;
      View viewGroupLine3 = ViewBindings.findChildViewById(rootView, id);
      if (viewGroupLine3 == null) {
        break missingId;
      }

      id = ResourceIds.view_title_bar;
      CommonTitleBar viewTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (viewTitleBar == null) {
        break missingId;
      }

      // Reached only when every lookup above returned non-null; the cast requires the inflated
      // root to be a ConstraintLayout.
      return new FragmentGroupDetailBinding((ConstraintLayout) rootView, cfbGroupAnnounce,
          cfbGroupAvatar, cfbGroupClear, cfbGroupClose, cfbGroupDisturb, cfbGroupId, cfbGroupJoin,
          cfbGroupLeave, cfbGroupManage, cfbGroupMember, cfbGroupName, cfbGroupNickname,
          cfbGroupQrcode, cfbGroupSearch, cfbGroupSpotter, cfbGroupTop, cfbGroupType, cfbMediaFile,
          refreshLayout, rvMembers, viewGroupLine, viewGroupLine2, viewGroupLine3, viewTitleBar);
    }
    // Resolving the name here, not when each lookup fails, keeps one error path; the message is
    // the fixed prefix followed by the resource name of the first missing ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
