/*
 * Binds Layout2.item_country, a ConstraintLayout root holding an image view, a nested
 * ConstraintLayout and a text view. inflate builds the tree and passes the root to bind, which
 * finds the three children by ID in a fixed order and keeps them in final fields; a missing child
 * makes bind throw rather than return.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;

public final class ItemCountryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivSelected;

  /**
   * A second ConstraintLayout, distinct from rootView; bind finds it by its own ID.
   */
  @NonNull
  public final ConstraintLayout layoutSelect;

  @NonNull
  public final AppCompatTextView tvCountryName;

  private ItemCountryBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivSelected,
      @NonNull ConstraintLayout layoutSelect,
      @NonNull AppCompatTextView tvCountryName) {
    this.rootView = rootView;
    this.ivSelected = ivSelected;
    this.layoutSelect = layoutSelect;
    this.tvCountryName = tvCountryName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCountryBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the row is not attached and gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCountryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(Layout2.item_country, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCountryBinding bind(@NonNull View rootView) {
    int id;
    // iv_selected is looked up first, then layout_select, then tv_country_name; if only
    // layout_select is missing, the break leaves id at layout_select and tv_country_name is
    // skipped.
    missingId: {
      id = ResourceIds.iv_selected;
      AppCompatImageView ivSelected = ViewBindings.findChildViewById(rootView, id);
      if (ivSelected == null) {
        break missingId;
      }

      id = ResourceIds.layout_select;
      ConstraintLayout layoutSelect = ViewBindings.findChildViewById(rootView, id);
      if (layoutSelect == null) {
        break missingId;
      }

      id = ResourceIds.tv_country_name;
      AppCompatTextView tvCountryName = ViewBindings.findChildViewById(rootView, id);
      if (tvCountryName == null) {
        break missingId;
      }

      // rootView is cast here, not checked, so it must be a ConstraintLayout.
      return new ItemCountryBinding((ConstraintLayout) rootView, ivSelected, layoutSelect, tvCountryName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
