/*
 * Binds the blacklist screen layout, holding its title bar, search row and list behind typed
 * fields. inflate produces the root and passes it to bind, which resolves the five required
 * children under it and either returns the filled holder or throws, naming the first missing id.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonTitleBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentMyBlackListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatEditText etSearch;

  @NonNull
  public final AppCompatImageView ivNewsTopSearch;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RelativeLayout rlSearch;

  @NonNull
  public final CommonTitleBar titleBar;

  /**
   * Private; bind is the only caller and calls it only after every lookup has succeeded, so no
   * view field is null.
   */
  private FragmentMyBlackListBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatEditText etSearch, @NonNull AppCompatImageView ivNewsTopSearch,
      @NonNull RecyclerView recyclerView, @NonNull RelativeLayout rlSearch,
      @NonNull CommonTitleBar titleBar) {
    this.rootView = rootView;
    this.etSearch = etSearch;
    this.ivNewsTopSearch = ivNewsTopSearch;
    this.recyclerView = recyclerView;
    this.rlSearch = rlSearch;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMyBlackListBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the root comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMyBlackListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent but false keeps the returned view the layout root, which bind needs, while
    // layout parameters still come from parent.
    View root = inflater.inflate(Layout2.fragment_my_black_list, parent, false);
    if (attachToParent) {
      // Only reached with attachToParent true, when parent must be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMyBlackListBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its id.
    int id;
    missingId: {
      id = ResourceIds.et_search;
      AppCompatEditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = ResourceIds.iv_news_top_search;
      AppCompatImageView ivNewsTopSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivNewsTopSearch == null) {
        break missingId;
      }

      // recycler_view is also looked up by the multimedia list binding. Each search runs only
      // under its own root, so the shared name causes no clash.
      id = ResourceIds.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = ResourceIds.rl_search;
      RelativeLayout rlSearch = ViewBindings.findChildViewById(rootView, id);
      if (rlSearch == null) {
        break missingId;
      }

      id = ResourceIds.title_bar;
      CommonTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // The root's class must be ConstraintLayout for this cast to pass.
      return new FragmentMyBlackListBinding((ConstraintLayout) rootView, etSearch, ivNewsTopSearch,
          recyclerView, rlSearch, titleBar);
    }
    // id holds the failed lookup's id. If rl_search is absent, the checks stop there and the
    // message carries its name, even when title_bar is absent too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
