/*
 * Ties the action button, the RecyclerView, the SearchBarView, the CommonTitleBar and the
 * empty-state text view of Layout2.fragment_contact_tags to typed fields. inflate inflates the
 * layout detached, attaches it to the parent only on request, and passes the root to bind. bind
 * resolves the five children in order and throws a NullPointerException naming the first absent
 * one.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonTitleBar;
import com.meldatra.ui.common.widget.SearchBarView;

public final class FragmentContactTagsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnAction;

  @NonNull
  public final RecyclerView rvTags;

  /**
   * Typed as SearchBarView; a view of another class under ResourceIds.search_bar makes bind throw
   * ClassCastException.
   */
  @NonNull
  public final SearchBarView searchBar;

  /**
   * The same rule applies to CommonTitleBar under ResourceIds.title_bar.
   */
  @NonNull
  public final CommonTitleBar titleBar;

  @NonNull
  public final AppCompatTextView tvEmpty;

  private FragmentContactTagsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnAction,
      @NonNull RecyclerView rvTags,
      @NonNull SearchBarView searchBar,
      @NonNull CommonTitleBar titleBar,
      @NonNull AppCompatTextView tvEmpty) {
    this.rootView = rootView;
    this.btnAction = btnAction;
    this.rvTags = rvTags;
    this.searchBar = searchBar;
    this.titleBar = titleBar;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContactTagsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentContactTagsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false, so the result is the layout's own root and parent only
    // informs its layout params.
    View root = inflater.inflate(Layout2.fragment_contact_tags, parent, false);
    if (attachToParent) {
      // Requires parent to be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentContactTagsBinding bind(@NonNull View rootView) {
    int id;
    // The order is btn_action, rv_tags, search_bar, title_bar, tv_empty; if rv_tags is missing, id
    // still holds it at the break and the three later views are never looked up.
    missingId: {
      id = ResourceIds.btn_action;
      AppCompatButton btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      id = ResourceIds.rv_tags;
      RecyclerView rvTags = ViewBindings.findChildViewById(rootView, id);
      if (rvTags == null) {
        break missingId;
      }

      id = ResourceIds.search_bar;
      SearchBarView searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }

      id = ResourceIds.title_bar;
      CommonTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = ResourceIds.tv_empty;
      AppCompatTextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed.
      return new FragmentContactTagsBinding((ConstraintLayout) rootView, btnAction, rvTags, searchBar, titleBar, tvEmpty);
    }
    // Runs only after a break, using the id left by the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
