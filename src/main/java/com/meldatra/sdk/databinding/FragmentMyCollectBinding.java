/*
 * Binds the collection screen layout: a title bar, a tab strip inside a container, a progress bar,
 * a list and an empty-state text, all under a ConstraintLayout root. inflate creates that tree and
 * passes the root to bind, which finds each child in a fixed order and throws on the first missing
 * id instead of returning a partial holder.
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

import com.google.android.material.tabs.TabLayout;
import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonTitleBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentMyCollectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout llTab;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final CommonTitleBar titleBar;

  @NonNull
  public final AppCompatTextView tvTagEmpty;

  /**
   * Private; instances come only from bind, so each field has already been checked as non-null.
   */
  private FragmentMyCollectBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout llTab, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView recyclerView, @NonNull TabLayout tabLayout,
      @NonNull CommonTitleBar titleBar, @NonNull AppCompatTextView tvTagEmpty) {
    this.rootView = rootView;
    this.llTab = llTab;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.tabLayout = tabLayout;
    this.titleBar = titleBar;
    this.tvTagEmpty = tvTagEmpty;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMyCollectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMyCollectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching, so the returned view is the layout root that bind
    // searches, while parent still supplies layout parameters.
    View root = inflater.inflate(Layout2.fragment_my_collect, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMyCollectBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its id.
    int id;
    missingId: {
      id = ResourceIds.ll_tab;
      LinearLayout llTab = ViewBindings.findChildViewById(rootView, id);
      if (llTab == null) {
        break missingId;
      }

      // progressBar, recyclerView and tabLayout are camel-case ids, unlike the underscored ids
      // beside them. recyclerView is a separate id from the recycler_view used by the other list
      // bindings, so the layout must carry this exact id.
      id = ResourceIds.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = ResourceIds.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = ResourceIds.tabLayout;
      // TabLayout comes from the Material Components library; the view with this id must be that
      // class, because the result is cast here.
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = ResourceIds.title_bar;
      CommonTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = ResourceIds.tv_tag_empty;
      AppCompatTextView tvTagEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvTagEmpty == null) {
        break missingId;
      }

      // The root cast requires the layout's top-level element to be a ConstraintLayout.
      return new FragmentMyCollectBinding((ConstraintLayout) rootView, llTab, progressBar,
          recyclerView, tabLayout, titleBar, tvTagEmpty);
    }
    // Reached only by a break, so id names the failed lookup. With tv_tag_empty absent, the five
    // earlier lookups all pass and the message names ResourceIds.tv_tag_empty.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
