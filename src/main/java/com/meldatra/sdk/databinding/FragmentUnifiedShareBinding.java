/*
 * Turns the unified share layout into a holder of twenty-six typed child views plus its root, so
 * screen code can reach the search field, tabs, lists, selection icons and counters without
 * lookups of its own. Data moves one way: inflate builds the view tree and hands its root to bind,
 * and bind finds every child in a fixed order and passes them all to the private constructor. A
 * holder exists only when every lookup succeeded, and it keeps no state beyond its final fields.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonTitleBar;

public final class FragmentUnifiedShareBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, typed as ConstraintLayout because bind casts
   * the root to that type before storing it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clChatContent;

  @NonNull
  public final ConstraintLayout clContact;

  @NonNull
  public final ConstraintLayout clGroup;

  @NonNull
  public final ConstraintLayout clGroupContent;

  @NonNull
  public final ConstraintLayout clRecent;

  @NonNull
  public final ConstraintLayout clRecentContent;

  @NonNull
  public final ConstraintLayout clSelect;

  @NonNull
  public final ConstraintLayout clTag;

  @NonNull
  public final ConstraintLayout clTagContent;

  @NonNull
  public final AppCompatEditText etSearch;

  @NonNull
  public final AppCompatImageView ivSelectedContactsAll;

  @NonNull
  public final AppCompatImageView ivSelectedGroupsAll;

  @NonNull
  public final AppCompatImageView ivSelectedRecentAll;

  @NonNull
  public final AppCompatImageView ivSelectedTagAll;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final RecyclerView rvContacts;

  @NonNull
  public final RecyclerView rvGroups;

  @NonNull
  public final RecyclerView rvRecentChats;

  @NonNull
  public final RecyclerView rvSelectedTargets;

  @NonNull
  public final RecyclerView rvTag;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final AppCompatTextView tvContactsTitle;

  @NonNull
  public final AppCompatTextView tvSelectCount;

  @NonNull
  public final AppCompatTextView tvSort;

  @NonNull
  public final AppCompatTextView tvTagEmpty;

  @NonNull
  public final CommonTitleBar viewTitleBar;

  private FragmentUnifiedShareBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clChatContent,
      @NonNull ConstraintLayout clContact,
      @NonNull ConstraintLayout clGroup,
      @NonNull ConstraintLayout clGroupContent,
      @NonNull ConstraintLayout clRecent,
      @NonNull ConstraintLayout clRecentContent,
      @NonNull ConstraintLayout clSelect,
      @NonNull ConstraintLayout clTag,
      @NonNull ConstraintLayout clTagContent,
      @NonNull AppCompatEditText etSearch,
      @NonNull AppCompatImageView ivSelectedContactsAll,
      @NonNull AppCompatImageView ivSelectedGroupsAll,
      @NonNull AppCompatImageView ivSelectedRecentAll,
      @NonNull AppCompatImageView ivSelectedTagAll,
      @NonNull ProgressBar pbLoading,
      @NonNull RecyclerView rvContacts,
      @NonNull RecyclerView rvGroups,
      @NonNull RecyclerView rvRecentChats,
      @NonNull RecyclerView rvSelectedTargets,
      @NonNull RecyclerView rvTag,
      @NonNull TabLayout tabLayout,
      @NonNull AppCompatTextView tvContactsTitle,
      @NonNull AppCompatTextView tvSelectCount,
      @NonNull AppCompatTextView tvSort,
      @NonNull AppCompatTextView tvTagEmpty,
      @NonNull CommonTitleBar viewTitleBar) {
    this.rootView = rootView;
    this.clChatContent = clChatContent;
    this.clContact = clContact;
    this.clGroup = clGroup;
    this.clGroupContent = clGroupContent;
    this.clRecent = clRecent;
    this.clRecentContent = clRecentContent;
    this.clSelect = clSelect;
    this.clTag = clTag;
    this.clTagContent = clTagContent;
    this.etSearch = etSearch;
    this.ivSelectedContactsAll = ivSelectedContactsAll;
    this.ivSelectedGroupsAll = ivSelectedGroupsAll;
    this.ivSelectedRecentAll = ivSelectedRecentAll;
    this.ivSelectedTagAll = ivSelectedTagAll;
    this.pbLoading = pbLoading;
    this.rvContacts = rvContacts;
    this.rvGroups = rvGroups;
    this.rvRecentChats = rvRecentChats;
    this.rvSelectedTargets = rvSelectedTargets;
    this.rvTag = rvTag;
    this.tabLayout = tabLayout;
    this.tvContactsTitle = tvContactsTitle;
    this.tvSelectCount = tvSelectCount;
    this.tvSort = tvSort;
    this.tvTagEmpty = tvTagEmpty;
    this.viewTitleBar = viewTitleBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUnifiedShareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUnifiedShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(Layout2.fragment_unified_share, parent, false);
    // A true flag needs a non-null parent; the view is added after inflating and before binding,
    // so bind sees the same tree either way.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUnifiedShareBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so its last value survives the break and tells the error
    // path which lookup failed.
    int id;
    // Any break jumps past the return straight to the throw below, so the block can only end
    // normally by returning a finished holder.
    missingId: {
      // Lookups run in this fixed order and the first miss wins: if both et_search (tenth) and
      // tv_sort (twenty-fourth) are absent, the exception names et_search.
      id = ResourceIds.cl_chat_content;
      // findChildViewById searches below the root and is generic, so the result is assigned
      // without a visible cast; a view with this id but another type fails with a
      // ClassCastException here rather than taking the break.
      ConstraintLayout clChatContent = ViewBindings.findChildViewById(rootView, id);
      if (clChatContent == null) {
        break missingId;
      }

      id = ResourceIds.cl_contact;
      ConstraintLayout clContact = ViewBindings.findChildViewById(rootView, id);
      if (clContact == null) {
        break missingId;
      }

      id = ResourceIds.cl_group;
      ConstraintLayout clGroup = ViewBindings.findChildViewById(rootView, id);
      if (clGroup == null) {
        break missingId;
      }

      id = ResourceIds.cl_group_content;
      ConstraintLayout clGroupContent = ViewBindings.findChildViewById(rootView, id);
      if (clGroupContent == null) {
        break missingId;
      }

      id = ResourceIds.cl_recent;
      ConstraintLayout clRecent = ViewBindings.findChildViewById(rootView, id);
      if (clRecent == null) {
        break missingId;
      }

      id = ResourceIds.cl_recent_content;
      ConstraintLayout clRecentContent = ViewBindings.findChildViewById(rootView, id);
      if (clRecentContent == null) {
        break missingId;
      }

      id = ResourceIds.cl_select;
      ConstraintLayout clSelect = ViewBindings.findChildViewById(rootView, id);
      if (clSelect == null) {
        break missingId;
      }

      id = ResourceIds.cl_tag;
      ConstraintLayout clTag = ViewBindings.findChildViewById(rootView, id);
      if (clTag == null) {
        break missingId;
      }

      id = ResourceIds.cl_tag_content;
      ConstraintLayout clTagContent = ViewBindings.findChildViewById(rootView, id);
      if (clTagContent == null) {
        break missingId;
      }

      id = ResourceIds.et_search;
      AppCompatEditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = ResourceIds.iv_selected_contacts_all;
      AppCompatImageView ivSelectedContactsAll = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectedContactsAll == null) {
        break missingId;
      }

      id = ResourceIds.iv_selected_groups_all;
      AppCompatImageView ivSelectedGroupsAll = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectedGroupsAll == null) {
        break missingId;
      }

      id = ResourceIds.iv_selected_recent_all;
      AppCompatImageView ivSelectedRecentAll = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectedRecentAll == null) {
        break missingId;
      }

      id = ResourceIds.iv_selected_tag_all;
      AppCompatImageView ivSelectedTagAll = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectedTagAll == null) {
        break missingId;
      }

      id = ResourceIds.pb_loading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = ResourceIds.rv_contacts;
      RecyclerView rvContacts = ViewBindings.findChildViewById(rootView, id);
      if (rvContacts == null) {
        break missingId;
      }

      id = ResourceIds.rv_groups;
      RecyclerView rvGroups = ViewBindings.findChildViewById(rootView, id);
      if (rvGroups == null) {
        break missingId;
      }

      id = ResourceIds.rv_recent_chats;
      RecyclerView rvRecentChats = ViewBindings.findChildViewById(rootView, id);
      if (rvRecentChats == null) {
        break missingId;
      }

      id = ResourceIds.rv_selected_targets;
      RecyclerView rvSelectedTargets = ViewBindings.findChildViewById(rootView, id);
      if (rvSelectedTargets == null) {
        break missingId;
      }

      id = ResourceIds.rv_tag;
      RecyclerView rvTag = ViewBindings.findChildViewById(rootView, id);
      if (rvTag == null) {
        break missingId;
      }

      id = ResourceIds.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = ResourceIds.tv_contacts_title;
      AppCompatTextView tvContactsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvContactsTitle == null) {
        break missingId;
      }

      id = ResourceIds.tv_select_count;
      AppCompatTextView tvSelectCount = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectCount == null) {
        break missingId;
      }

      id = ResourceIds.tv_sort;
      AppCompatTextView tvSort = ViewBindings.findChildViewById(rootView, id);
      if (tvSort == null) {
        break missingId;
      }

      id = ResourceIds.tv_tag_empty;
      AppCompatTextView tvTagEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvTagEmpty == null) {
        break missingId;
      }

      id = ResourceIds.view_title_bar;
      // The title bar is the last lookup, so a missing title bar is only reported once all
      // twenty-five earlier views were found.
      CommonTitleBar viewTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (viewTitleBar == null) {
        break missingId;
      }

      // The root itself must be a ConstraintLayout; a different root type throws a
      // ClassCastException here, after every child lookup has already passed.
      return new FragmentUnifiedShareBinding((ConstraintLayout) rootView, clChatContent, clContact, clGroup, clGroupContent, clRecent, clRecentContent, clSelect, clTag, clTagContent, etSearch, ivSelectedContactsAll, ivSelectedGroupsAll, ivSelectedRecentAll, ivSelectedTagAll, pbLoading, rvContacts, rvGroups, rvRecentChats, rvSelectedTargets, rvTag, tabLayout, tvContactsTitle, tvSelectCount, tvSort, tvTagEmpty, viewTitleBar);
    }
    // getResourceName turns the numeric id into its package:type/entry name so the message is
    // readable. Reusing the label's name for a variable is legal because labels and variables have
    // separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception needs no throws clause, and a layout missing any required view fails
    // here at bind time instead of later at first use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
