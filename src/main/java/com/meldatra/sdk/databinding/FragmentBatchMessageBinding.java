/*
 * Binds the fragment_batch_message layout to typed fields: a send button, four text inputs, two
 * lists, a scroll container, a title bar and four text labels. inflate creates the view tree from
 * the layout and passes its root to bind. bind fetches the 13 children one by one and returns a
 * binding only if all of them exist. Otherwise it throws a NullPointerException that names the
 * first missing ID.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.meldatra.sdk.LayoutIds;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonTitleBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentBatchMessageBinding implements ViewBinding {
  /**
   * Held privately and returned by getRoot; it is the same object bind received, cast to
   * ConstraintLayout.
   */
  private final ConstraintLayout rootView;

  public final AppCompatButton btnSend;

  public final AppCompatEditText etContent;

  public final AppCompatEditText etInterval;

  public final AppCompatEditText etIteration;

  public final AppCompatEditText etMessagePerIteration;

  public final RecyclerView rvFailures;

  public final RecyclerView rvTargets;

  public final NestedScrollView scrollView;

  public final CommonTitleBar titleBar;

  public final AppCompatTextView tvContentCounter;

  public final AppCompatTextView tvFailuresOmitted;

  public final AppCompatTextView tvFailuresTitle;

  public final AppCompatTextView tvProgress;

  /**
   * Only bind calls this, after every lookup has succeeded, so every field it sets is non-null.
   */
  private FragmentBatchMessageBinding(ConstraintLayout rootView,
      AppCompatButton btnSend, AppCompatEditText etContent,
      AppCompatEditText etInterval, AppCompatEditText etIteration,
      AppCompatEditText etMessagePerIteration, RecyclerView rvFailures,
      RecyclerView rvTargets, NestedScrollView scrollView,
      CommonTitleBar titleBar, AppCompatTextView tvContentCounter,
      AppCompatTextView tvFailuresOmitted, AppCompatTextView tvFailuresTitle,
      AppCompatTextView tvProgress) {
    this.rootView = rootView;
    this.btnSend = btnSend;
    this.etContent = etContent;
    this.etInterval = etInterval;
    this.etIteration = etIteration;
    this.etMessagePerIteration = etMessagePerIteration;
    this.rvFailures = rvFailures;
    this.rvTargets = rvTargets;
    this.scrollView = scrollView;
    this.titleBar = titleBar;
    this.tvContentCounter = tvContentCounter;
    this.tvFailuresOmitted = tvFailuresOmitted;
    this.tvFailuresTitle = tvFailuresTitle;
    this.tvProgress = tvProgress;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form with no parent; the returned root is unattached and its layout params are not
   * derived from any container.
   */
  public static FragmentBatchMessageBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentBatchMessageBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still uses parent to create fitting LayoutParams, and
    // returns the inflated root, which bind then takes as its rootView.
    View root = inflater.inflate(LayoutIds.fragment_batch_message, parent, false);
    // When true, parent must not be null, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the fixed order below, so when several views are absent only the first in this
   * order is reported.
   */
  public static FragmentBatchMessageBinding bind(View rootView) {
    // Breaking out of missingId leaves id set to the first view that was not found.
    int id;
    missingId: {
      // Setting id before each lookup is what lets the code after the block report the right view;
      // for example, if et_interval is missing, the break happens with id equal to
      // ResourceIds.et_interval and the later lookups never run.
      id = ResourceIds.btn_send;
      AppCompatButton btnSend = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = ResourceIds.et_content;
      AppCompatEditText etContent = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
      if (etContent == null) {
        break missingId;
      }

      id = ResourceIds.et_interval;
      AppCompatEditText etInterval = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
      if (etInterval == null) {
        break missingId;
      }

      id = ResourceIds.et_iteration;
      AppCompatEditText etIteration = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
      if (etIteration == null) {
        break missingId;
      }

      id = ResourceIds.et_message_per_iteration;
      // A view found under this ID that is not an AppCompatEditText fails the cast with
      // ClassCastException rather than taking the missing-view path.
      AppCompatEditText etMessagePerIteration = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
      if (etMessagePerIteration == null) {
        break missingId;
      }

      id = ResourceIds.rv_failures;
      RecyclerView rvFailures = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rvFailures == null) {
        break missingId;
      }

      id = ResourceIds.rv_targets;
      RecyclerView rvTargets = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rvTargets == null) {
        break missingId;
      }

      id = ResourceIds.scroll_view;
      NestedScrollView scrollView = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = ResourceIds.title_bar;
      CommonTitleBar titleBar = (CommonTitleBar) ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = ResourceIds.tv_content_counter;
      AppCompatTextView tvContentCounter = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvContentCounter == null) {
        break missingId;
      }

      id = ResourceIds.tv_failures_omitted;
      AppCompatTextView tvFailuresOmitted = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvFailuresOmitted == null) {
        break missingId;
      }

      id = ResourceIds.tv_failures_title;
      AppCompatTextView tvFailuresTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvFailuresTitle == null) {
        break missingId;
      }

      id = ResourceIds.tv_progress;
      AppCompatTextView tvProgress = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvProgress == null) {
        break missingId;
      }

      // Every local here was checked for null above, which is what lets the public fields be used
      // without null checks.
      return new FragmentBatchMessageBinding((ConstraintLayout) rootView, btnSend, etContent,
          etInterval, etIteration, etMessagePerIteration, rvFailures, rvTargets, scrollView,
          titleBar, tvContentCounter, tvFailuresOmitted, tvFailuresTitle, tvProgress);
    }
    // The numeric ID is mapped to its resource name so the message reads as a layout ID, in the
    // form package:type/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
