/*
 * Binds the combined search layout. It holds a search bar with back and search controls, a tab
 * layout, and a history section with its list and clear-all text. It also holds result lists for
 * all results, chat messages, contacts and groups, plus a loading bar and an empty message. bind
 * resolves all thirteen children one by one in a fixed order, then builds the binding; the first
 * absent id ends binding with an exception naming it. The inflate overloads only inflate the
 * layout and defer to bind, so a root obtained another way can be bound directly.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.SearchBarView;

public final class FragmentSearchAllBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * rvSearchHistory and tvClearAll are looked up from the root, not through this field.
   */
  @NonNull
  public final ConstraintLayout clSearchHistory;

  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final ProgressBar pbLoading;

  /**
   * Five RecyclerView fields share one type, so the compiler cannot catch a mix-up between them;
   * each one is bound only by its own id.
   */
  @NonNull
  public final RecyclerView rvAllResults;

  @NonNull
  public final RecyclerView rvChatMessages;

  @NonNull
  public final RecyclerView rvContacts;

  @NonNull
  public final RecyclerView rvGroups;

  @NonNull
  public final RecyclerView rvSearchHistory;

  @NonNull
  public final SearchBarView searchBar;

  /**
   * TabLayout comes from the Material components library, which must be on the classpath for this
   * class to load.
   */
  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final AppCompatTextView tvClearAll;

  @NonNull
  public final AppCompatTextView tvEmpty;

  @NonNull
  public final AppCompatTextView tvSearch;

  private FragmentSearchAllBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clSearchHistory,
      @NonNull AppCompatImageView ivBack,
      @NonNull ProgressBar pbLoading,
      @NonNull RecyclerView rvAllResults,
      @NonNull RecyclerView rvChatMessages,
      @NonNull RecyclerView rvContacts,
      @NonNull RecyclerView rvGroups,
      @NonNull RecyclerView rvSearchHistory,
      @NonNull SearchBarView searchBar,
      @NonNull TabLayout tabLayout,
      @NonNull AppCompatTextView tvClearAll,
      @NonNull AppCompatTextView tvEmpty,
      @NonNull AppCompatTextView tvSearch) {
    this.rootView = rootView;
    this.clSearchHistory = clSearchHistory;
    this.ivBack = ivBack;
    this.pbLoading = pbLoading;
    this.rvAllResults = rvAllResults;
    this.rvChatMessages = rvChatMessages;
    this.rvContacts = rvContacts;
    this.rvGroups = rvGroups;
    this.rvSearchHistory = rvSearchHistory;
    this.searchBar = searchBar;
    this.tabLayout = tabLayout;
    this.tvClearAll = tvClearAll;
    this.tvEmpty = tvEmpty;
    this.tvSearch = tvSearch;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchAllBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchAllBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent lends layout params to the inflated root. The root is added only in the branch below,
    // when attachToParent is true, and parent must then be non-null.
    View root = inflater.inflate(Layout2.fragment_search_all, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchAllBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in field order; a null from any of them jumps past the return to the throw,
    // so the remaining ids are never searched.
    missingId: {
      id = ResourceIds.cl_search_history;
      ConstraintLayout clSearchHistory = ViewBindings.findChildViewById(rootView, id);
      if (clSearchHistory == null) {
        break missingId;
      }

      id = ResourceIds.iv_back;
      AppCompatImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = ResourceIds.pb_loading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = ResourceIds.rv_all_results;
      RecyclerView rvAllResults = ViewBindings.findChildViewById(rootView, id);
      if (rvAllResults == null) {
        break missingId;
      }

      id = ResourceIds.rv_chat_messages;
      RecyclerView rvChatMessages = ViewBindings.findChildViewById(rootView, id);
      if (rvChatMessages == null) {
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

      id = ResourceIds.rv_search_history;
      RecyclerView rvSearchHistory = ViewBindings.findChildViewById(rootView, id);
      if (rvSearchHistory == null) {
        break missingId;
      }

      id = ResourceIds.search_bar;
      SearchBarView searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }

      id = ResourceIds.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = ResourceIds.tv_clear_all;
      AppCompatTextView tvClearAll = ViewBindings.findChildViewById(rootView, id);
      if (tvClearAll == null) {
        break missingId;
      }

      // tv_empty is bound as AppCompatTextView here, so the lookup fails with ClassCastException
      // if the view with that id is not one.
      id = ResourceIds.tv_empty;
      AppCompatTextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = ResourceIds.tv_search;
      AppCompatTextView tvSearch = ViewBindings.findChildViewById(rootView, id);
      if (tvSearch == null) {
        break missingId;
      }

      // The thirteen arguments follow the constructor's parameter order; with five RecyclerViews
      // and three AppCompatTextViews, a reordering would compile but bind the wrong views.
      return new FragmentSearchAllBinding((ConstraintLayout) rootView, clSearchHistory, ivBack, pbLoading, rvAllResults, rvChatMessages, rvContacts, rvGroups, rvSearchHistory, searchBar, tabLayout, tvClearAll, tvEmpty, tvSearch);
    }
    // Example: if search_bar is the first missing id, the eight lookups before it succeeded, id
    // holds search_bar's value, and the message is the prefix followed by its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
