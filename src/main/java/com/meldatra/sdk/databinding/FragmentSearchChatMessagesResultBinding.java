/*
 * Gives typed access to four child views of one inflated layout, so callers skip repeated lookups.
 * Both inflate overloads end in bind, which finds each child by resource id and throws if any is
 * absent. A returned instance therefore has every field set, and the fields are final, fixed to
 * the views found at bind time.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldatra.sdk.LayoutIds;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonTitleBar;

public final class FragmentSearchChatMessagesResultBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final RecyclerView rvMessages;

  @NonNull
  public final CommonTitleBar titleBar;

  @NonNull
  public final AppCompatTextView tvSearchInfo;

  private FragmentSearchChatMessagesResultBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar pbLoading, @NonNull RecyclerView rvMessages,
      @NonNull CommonTitleBar titleBar, @NonNull AppCompatTextView tvSearchInfo) {
    this.rootView = rootView;
    this.pbLoading = pbLoading;
    this.rvMessages = rvMessages;
    this.titleBar = titleBar;
    this.tvSearchInfo = tvSearchInfo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchChatMessagesResultBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchChatMessagesResultBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can derive layout params for the root, but attaching is
    // done separately so that the layout's own root is returned rather than the parent.
    View root = inflater.inflate(LayoutIds.fragment_search_chat_messages_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchChatMessagesResultBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // A break out of this labeled block skips the constructor and falls through to the throw, with
    // id still holding the id whose lookup returned null.
    missingId: {
      id = ResourceIds.pbLoading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = ResourceIds.rvMessages;
      RecyclerView rvMessages = ViewBindings.findChildViewById(rootView, id);
      if (rvMessages == null) {
        break missingId;
      }

      id = ResourceIds.titleBar;
      CommonTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = ResourceIds.tvSearchInfo;
      AppCompatTextView tvSearchInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchInfo == null) {
        break missingId;
      }

      return new FragmentSearchChatMessagesResultBinding((ConstraintLayout) rootView, pbLoading,
          rvMessages, titleBar, tvSearchInfo);
    }
    // For example, if pbLoading and rvMessages are found but titleBar is not, id still equals
    // ResourceIds.titleBar, and that resource's name goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
