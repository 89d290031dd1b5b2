/*
 * Binds the views of the layout Layout2.fragment_group_cooldown_exempt to typed fields, so callers
 * need no lookups of their own. Either inflate overload inflates the layout and hands its root to
 * bind. bind finds each required child by its ResourceIds value, binds the nested search-status
 * view through that view's own binding class, and builds the instance through the private
 * constructor. Every field is final and non-null once bind returns, because a missing child throws
 * instead of leaving a field null.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonTitleBar;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

public final class FragmentGroupCooldownExemptBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar cooldownLoading;

  @NonNull
  public final CardView cvSearch;

  @NonNull
  public final AppCompatEditText etSearch;

  @NonNull
  public final LinearLayout llEmpty;

  /**
   * Wraps the included search-status view; its inner views are reached through this nested
   * binding, not through fields here.
   */
  @NonNull
  public final ViewGroupMemberSearchStatusBinding memberSearchStatus;

  @NonNull
  public final RecyclerView rvMember;

  @NonNull
  public final AppCompatTextView tvNoMatch;

  @NonNull
  public final CommonTitleBar viewTitleBar;

  private FragmentGroupCooldownExemptBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar cooldownLoading, @NonNull CardView cvSearch,
      @NonNull AppCompatEditText etSearch, @NonNull LinearLayout llEmpty,
      @NonNull ViewGroupMemberSearchStatusBinding memberSearchStatus,
      @NonNull RecyclerView rvMember, @NonNull AppCompatTextView tvNoMatch,
      @NonNull CommonTitleBar viewTitleBar) {
    this.rootView = rootView;
    this.cooldownLoading = cooldownLoading;
    this.cvSearch = cvSearch;
    this.etSearch = etSearch;
    this.llEmpty = llEmpty;
    this.memberSearchStatus = memberSearchStatus;
    this.rvMember = rvMember;
    this.tvNoMatch = tvNoMatch;
    this.viewTitleBar = viewTitleBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGroupCooldownExemptBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGroupCooldownExemptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root, while
    // attaching happens separately below, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(Layout2.fragment_group_cooldown_exempt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGroupCooldownExemptBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before searching, so breaking out of this labeled block leaves
    // id holding the first required view that was not found; lookups run in field order and stop
    // at the first miss.
    missingId: {
      id = ResourceIds.cooldown_loading;
      ProgressBar cooldownLoading = ViewBindings.findChildViewById(rootView, id);
      if (cooldownLoading == null) {
        break missingId;
      }

      id = ResourceIds.cv_search;
      CardView cvSearch = ViewBindings.findChildViewById(rootView, id);
      if (cvSearch == null) {
        break missingId;
      }

      id = ResourceIds.et_search;
      AppCompatEditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = ResourceIds.ll_empty;
      LinearLayout llEmpty = ViewBindings.findChildViewById(rootView, id);
      if (llEmpty == null) {
        break missingId;
      }

      id = ResourceIds.member_search_status;
      // Fetched as a plain View because the nested binding's bind runs its own required-child
      // checks and can itself throw for a view missing inside it.
      View memberSearchStatus = ViewBindings.findChildViewById(rootView, id);
      if (memberSearchStatus == null) {
        break missingId;
      }
      ViewGroupMemberSearchStatusBinding binding_memberSearchStatus = ViewGroupMemberSearchStatusBinding.bind(memberSearchStatus);

      id = ResourceIds.rv_member;
      RecyclerView rvMember = ViewBindings.findChildViewById(rootView, id);
      if (rvMember == null) {
        break missingId;
      }

      id = ResourceIds.tv_no_match;
      AppCompatTextView tvNoMatch = ViewBindings.findChildViewById(rootView, id);
      if (tvNoMatch == null) {
        break missingId;
      }

      id = ResourceIds.view_title_bar;
      CommonTitleBar viewTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (viewTitleBar == null) {
        break missingId;
      }

      // The cast expects the layout root to be a ConstraintLayout; any other root type fails here
      // with ClassCastException, not through the missing-ID message.
      return new FragmentGroupCooldownExemptBinding((ConstraintLayout) rootView, cooldownLoading,
          cvSearch, etSearch, llEmpty, binding_memberSearchStatus, rvMember, tvNoMatch,
          viewTitleBar);
    }
    // Converts the numeric ID to its resource name so the message names the view; if etSearch is
    // absent, the message ends with the name registered for ResourceIds.et_search.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
