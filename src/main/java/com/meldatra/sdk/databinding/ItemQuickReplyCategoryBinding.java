/*
 * Binds the item_quick_reply_category layout, a LinearLayout root with an end icon, a radio button
 * and two text views, to typed fields. Both inflate overloads inflate the layout without attaching
 * it, add it to the parent only if asked, then delegate to bind. bind resolves the four IDs in
 * declaration order and aborts at the first absent one with a NullPointerException carrying its
 * resource name. Otherwise it builds the instance, so no field is ever null.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemQuickReplyCategoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivCategoryEnd;

  /**
   * Held as AppCompatRadioButton. bind casts whatever view carries rb_category to this type, so a
   * different widget class under that ID fails with ClassCastException.
   */
  @NonNull
  public final AppCompatRadioButton rbCategory;

  @NonNull
  public final TextView tvCategoryName;

  @NonNull
  public final TextView tvCategoryValue;

  private ItemQuickReplyCategoryBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivCategoryEnd, @NonNull AppCompatRadioButton rbCategory,
      @NonNull TextView tvCategoryName, @NonNull TextView tvCategoryValue) {
    this.rootView = rootView;
    this.ivCategoryEnd = ivCategoryEnd;
    this.rbCategory = rbCategory;
    this.tvCategoryName = tvCategoryName;
    this.tvCategoryValue = tvCategoryValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemQuickReplyCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemQuickReplyCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag stays false so that the returned root is the item itself. If attachToParent
    // is true, parent must be non-null, since addView is called on it without a check.
    View root = inflater.inflate(Layout2.item_quick_reply_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemQuickReplyCategoryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ResourceIds.iv_category_end;
      ImageView ivCategoryEnd = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivCategoryEnd == null) {
        break missingId;
      }

      id = ResourceIds.rb_category;
      AppCompatRadioButton rbCategory = (AppCompatRadioButton) ViewBindings.findChildViewById(rootView, id);
      if (rbCategory == null) {
        break missingId;
      }

      id = ResourceIds.tv_category_name;
      TextView tvCategoryName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvCategoryName == null) {
        break missingId;
      }

      id = ResourceIds.tv_category_value;
      TextView tvCategoryValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvCategoryValue == null) {
        break missingId;
      }

      // Requires the root to be a LinearLayout; any other root class throws ClassCastException at
      // this cast.
      return new ItemQuickReplyCategoryBinding((LinearLayout) rootView, ivCategoryEnd, rbCategory,
          tvCategoryName, tvCategoryValue);
    }
    // Example: if iv_category_end and rb_category resolve but tv_category_name does not, the break
    // leaves id at tv_category_name. tv_category_value is never searched, so only the first
    // missing ID is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
