/*
 * Binds the tag layout, giving typed access to a list of all tags, a list of existing tags, two
 * text views for editing and confirming, and a title bar. bind looks up the five children in
 * order, builds the binding, and throws naming the first missing view. The inflate overloads
 * inflate the layout and pass its root to bind.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonTitleBar;

public final class FragmentTagBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * rvAllTags and rvExistingTags share a type, so keeping them apart depends on their ids and on
   * the constructor's argument order.
   */
  @NonNull
  public final RecyclerView rvAllTags;

  @NonNull
  public final RecyclerView rvExistingTags;

  @NonNull
  public final AppCompatTextView textViewEdit;

  @NonNull
  public final CommonTitleBar titleBar;

  @NonNull
  public final AppCompatTextView tvConfirm;

  private FragmentTagBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvAllTags,
      @NonNull RecyclerView rvExistingTags,
      @NonNull AppCompatTextView textViewEdit,
      @NonNull CommonTitleBar titleBar,
      @NonNull AppCompatTextView tvConfirm) {
    this.rootView = rootView;
    this.rvAllTags = rvAllTags;
    this.rvExistingTags = rvExistingTags;
    this.textViewEdit = textViewEdit;
    this.titleBar = titleBar;
    this.tvConfirm = tvConfirm;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTagBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(Layout2.fragment_tag, parent, false);
    // Adding the root here, after inflating unattached, keeps the binding's root the inflated view
    // rather than the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTagBinding bind(@NonNull View rootView) {
    int id;
    // Each id is assigned before its search; if title_bar is absent, for example, the break leaves
    // id set to title_bar and the message names it.
    missingId: {
      id = ResourceIds.rv_all_tags;
      RecyclerView rvAllTags = ViewBindings.findChildViewById(rootView, id);
      if (rvAllTags == null) {
        break missingId;
      }

      id = ResourceIds.rv_existing_tags;
      RecyclerView rvExistingTags = ViewBindings.findChildViewById(rootView, id);
      if (rvExistingTags == null) {
        break missingId;
      }

      id = ResourceIds.text_view_edit;
      AppCompatTextView textViewEdit = ViewBindings.findChildViewById(rootView, id);
      if (textViewEdit == null) {
        break missingId;
      }

      id = ResourceIds.title_bar;
      CommonTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = ResourceIds.tv_confirm;
      AppCompatTextView tvConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirm == null) {
        break missingId;
      }

      return new FragmentTagBinding((ConstraintLayout) rootView, rvAllTags, rvExistingTags, textViewEdit, titleBar, tvConfirm);
    }
    // The exception type is NullPointerException even though the cause is a missing view, so
    // callers catching it should expect that type.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
