/*
 * Binds the three child views of the fragment_quick_reply_category_actions layout, whose root is a
 * LinearLayout, into final fields. The inflate overloads create the tree and defer to bind. bind
 * resolves cfb_delete, cfb_rename and title_bar in that order and throws on the first one that is
 * absent. The title_bar id is shared with other layouts, so each binding resolves it only within
 * its own root.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonFunctionBar;
import com.meldatra.ui.common.widget.CommonTitleBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentQuickReplyCategoryActionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CommonFunctionBar cfbDelete;

  @NonNull
  public final CommonFunctionBar cfbRename;

  @NonNull
  public final CommonTitleBar titleBar;

  private FragmentQuickReplyCategoryActionsBinding(@NonNull LinearLayout rootView,
      @NonNull CommonFunctionBar cfbDelete, @NonNull CommonFunctionBar cfbRename,
      @NonNull CommonTitleBar titleBar) {
    this.rootView = rootView;
    this.cfbDelete = cfbDelete;
    this.cfbRename = cfbRename;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQuickReplyCategoryActionsBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentQuickReplyCategoryActionsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done by addView below so the
    // returned root is always this layout's LinearLayout, which the cast in bind requires.
    View root = inflater.inflate(Layout2.fragment_quick_reply_category_actions, parent, false);
    // A true flag with a null parent throws a NullPointerException at addView before any lookup.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQuickReplyCategoryActionsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds the id reported in the exception.
    int id;
    missingId: {
      // If both function bars are missing, the exception names cfb_delete, since it is checked
      // first.
      id = ResourceIds.cfb_delete;
      CommonFunctionBar cfbDelete = ViewBindings.findChildViewById(rootView, id);
      if (cfbDelete == null) {
        break missingId;
      }

      id = ResourceIds.cfb_rename;
      CommonFunctionBar cfbRename = ViewBindings.findChildViewById(rootView, id);
      if (cfbRename == null) {
        break missingId;
      }

      id = ResourceIds.title_bar;
      CommonTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout; another root class throws ClassCastException here
      // after all three children were found.
      return new FragmentQuickReplyCategoryActionsBinding((LinearLayout) rootView, cfbDelete,
          cfbRename, titleBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
