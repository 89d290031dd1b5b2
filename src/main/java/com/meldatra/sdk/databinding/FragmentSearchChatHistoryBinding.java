/*
 * Binds the chat-history search layout: a title bar, a keyword input, a results list, a progress
 * bar, and an empty-state block with its message text. bind finds these six views under the root
 * in a fixed order and builds the binding only when all of them exist. inflate just inflates the
 * layout and calls bind. A missing view raises a NullPointerException whose message carries that
 * view's resource name.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonEditText;
import com.meldatra.ui.common.widget.CommonTitleBar;

public final class FragmentSearchChatHistoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CommonEditText etSearchKeyword;

  /**
   * A container separate from tvEmptyMessage; the two are bound one by one from the root, so both
   * ids must exist.
   */
  @NonNull
  public final LinearLayout llEmptyState;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final RecyclerView rvSearchResults;

  @NonNull
  public final AppCompatTextView tvEmptyMessage;

  /**
   * The field name follows the view_title_bar id, so it differs from the titleBar fields of the
   * other bindings shown here.
   */
  @NonNull
  public final CommonTitleBar viewTitleBar;

  private FragmentSearchChatHistoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull CommonEditText etSearchKeyword,
      @NonNull LinearLayout llEmptyState,
      @NonNull ProgressBar pbLoading,
      @NonNull RecyclerView rvSearchResults,
      @NonNull AppCompatTextView tvEmptyMessage,
      @NonNull CommonTitleBar viewTitleBar) {
    this.rootView = rootView;
    this.etSearchKeyword = etSearchKeyword;
    this.llEmptyState = llEmptyState;
    this.pbLoading = pbLoading;
    this.rvSearchResults = rvSearchResults;
    this.tvEmptyMessage = tvEmptyMessage;
    this.viewTitleBar = viewTitleBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchChatHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout params written on the layout's root element are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchChatHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(Layout2.fragment_search_chat_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchChatHistoryBinding bind(@NonNull View rootView) {
    int id;
    // On a null lookup the break skips the return, and id still holds the id just tried, so the
    // message names only the first missing view, not every missing one.
    missingId: {
      id = ResourceIds.et_search_keyword;
      CommonEditText etSearchKeyword = ViewBindings.findChildViewById(rootView, id);
      if (etSearchKeyword == null) {
        break missingId;
      }

      id = ResourceIds.ll_empty_state;
      LinearLayout llEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (llEmptyState == null) {
        break missingId;
      }

      // pb_loading is also bound by the search-all binding, but each bind searches only under the
      // root it is given, so the shared id does not collide.
      id = ResourceIds.pb_loading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = ResourceIds.rv_search_results;
      RecyclerView rvSearchResults = ViewBindings.findChildViewById(rootView, id);
      if (rvSearchResults == null) {
        break missingId;
      }

      id = ResourceIds.tv_empty_message;
      AppCompatTextView tvEmptyMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyMessage == null) {
        break missingId;
      }

      id = ResourceIds.view_title_bar;
      CommonTitleBar viewTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (viewTitleBar == null) {
        break missingId;
      }

      // The arguments match the constructor's order; the root cast throws ClassCastException for
      // any root that is not a ConstraintLayout.
      return new FragmentSearchChatHistoryBinding((ConstraintLayout) rootView, etSearchKeyword, llEmptyState, pbLoading, rvSearchResults, tvEmptyMessage, viewTitleBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
