/*
 * Binds the item_search_history layout: a ConstraintLayout root with a keyword text view, a delete
 * icon and a separate ConstraintLayout found by its own id. inflate creates the tree and passes it
 * to bind. bind also accepts an existing tree and resolves all three views before constructing, so
 * each public field is non-null.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.meldatra.sdk.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemSearchHistoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clDelete;

  @NonNull
  public final AppCompatImageView ivDelete;

  @NonNull
  public final AppCompatTextView tvKeyword;

  private ItemSearchHistoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clDelete, @NonNull AppCompatImageView ivDelete,
      @NonNull AppCompatTextView tvKeyword) {
    this.rootView = rootView;
    this.clDelete = clDelete;
    this.ivDelete = ivDelete;
    this.tvKeyword = tvKeyword;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSearchHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSearchHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Only layout params come from parent here. The addView below does the attaching and throws
    // NullPointerException if attachToParent is true while parent is null.
    View root = inflater.inflate(R.layout.item_search_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSearchHistoryBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Checks run cl_delete, iv_delete, tv_keyword, and the first miss jumps out, so only one
    // missing id is reported.
    missingId: {
      id = R.id.cl_delete;
      // clDelete is a separate field from rootView, even though both are ConstraintLayouts; this
      // one is found by its id below the root.
      ConstraintLayout clDelete = ViewBindings.findChildViewById(rootView, id);
      if (clDelete == null) {
        break missingId;
      }

      id = R.id.iv_delete;
      AppCompatImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.tv_keyword;
      AppCompatTextView tvKeyword = ViewBindings.findChildViewById(rootView, id);
      if (tvKeyword == null) {
        break missingId;
      }

      return new ItemSearchHistoryBinding((ConstraintLayout) rootView, clDelete, ivDelete,
          tvKeyword);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
