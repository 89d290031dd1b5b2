/*
 * Binds a common settings layout to ten typed child-view fields and its root. Inflation and
 * binding run in one direction: inflate creates the view tree, bind checks for every required id
 * in sequence, and only a complete set reaches the private constructor. A missing child ends
 * binding with an exception naming that resource, so callers never receive a partly filled
 * instance. All fields are final and set once.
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

import com.meldatra.sdk.LayoutIds;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonFunctionBar;
import com.meldatra.ui.common.widget.CommonTitleBar;

public final class FragmentSettingCommonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CommonFunctionBar cfbClearCache;

  @NonNull
  public final AppCompatImageView ivArrowRight;

  @NonNull
  public final ConstraintLayout layoutLanguage;

  @NonNull
  public final CommonTitleBar titleBar;

  @NonNull
  public final AppCompatTextView tvAboutUs;

  @NonNull
  public final AppCompatTextView tvBatchMessage;

  @NonNull
  public final AppCompatTextView tvDebugInfo;

  @NonNull
  public final AppCompatTextView tvFeedback;

  @NonNull
  public final AppCompatTextView tvLanguage;

  @NonNull
  public final AppCompatTextView tvLanguageTitle;

  /**
   * Seven of the ten arguments are AppCompatTextView; their order must match the call in bind,
   * since the compiler cannot catch two of them being swapped.
   */
  private FragmentSettingCommonBinding(@NonNull ConstraintLayout rootView,
      @NonNull CommonFunctionBar cfbClearCache, @NonNull AppCompatImageView ivArrowRight,
      @NonNull ConstraintLayout layoutLanguage, @NonNull CommonTitleBar titleBar,
      @NonNull AppCompatTextView tvAboutUs, @NonNull AppCompatTextView tvBatchMessage,
      @NonNull AppCompatTextView tvDebugInfo, @NonNull AppCompatTextView tvFeedback,
      @NonNull AppCompatTextView tvLanguage, @NonNull AppCompatTextView tvLanguageTitle) {
    this.rootView = rootView;
    this.cfbClearCache = cfbClearCache;
    this.ivArrowRight = ivArrowRight;
    this.layoutLanguage = layoutLanguage;
    this.titleBar = titleBar;
    this.tvAboutUs = tvAboutUs;
    this.tvBatchMessage = tvBatchMessage;
    this.tvDebugInfo = tvDebugInfo;
    this.tvFeedback = tvFeedback;
    this.tvLanguage = tvLanguage;
    this.tvLanguageTitle = tvLanguageTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingCommonBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching; the caller is responsible for placing
    // getRoot in a view hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingCommonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false lets the inflater build layout params from the
    // parent while still returning the layout's own root.
    View root = inflater.inflate(LayoutIds.fragment_setting_common, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, which requires a non-null parent because addView
      // is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingCommonBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // Each failed lookup breaks out of this block, leaving id set to the id that just failed,
    // which the code after the block turns into the error message.
    missingId: {
      id = ResourceIds.cfb_clear_cache;
      CommonFunctionBar cfbClearCache = ViewBindings.findChildViewById(rootView, id);
      if (cfbClearCache == null) {
        break missingId;
      }

      id = ResourceIds.iv_arrow_right;
      AppCompatImageView ivArrowRight = ViewBindings.findChildViewById(rootView, id);
      if (ivArrowRight == null) {
        break missingId;
      }

      id = ResourceIds.layout_language;
      // Resolved as a nested ConstraintLayout; the lookup starts at rootView, so this group is
      // found among the root's descendants rather than as the root itself.
      ConstraintLayout layoutLanguage = ViewBindings.findChildViewById(rootView, id);
      if (layoutLanguage == null) {
        break missingId;
      }

      id = ResourceIds.title_bar;
      CommonTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = ResourceIds.tv_about_us;
      AppCompatTextView tvAboutUs = ViewBindings.findChildViewById(rootView, id);
      if (tvAboutUs == null) {
        break missingId;
      }

      id = ResourceIds.tv_batch_message;
      AppCompatTextView tvBatchMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvBatchMessage == null) {
        break missingId;
      }

      id = ResourceIds.tv_debug_info;
      AppCompatTextView tvDebugInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvDebugInfo == null) {
        break missingId;
      }

      id = ResourceIds.tv_feedback;
      AppCompatTextView tvFeedback = ViewBindings.findChildViewById(rootView, id);
      if (tvFeedback == null) {
        break missingId;
      }

      id = ResourceIds.tv_language;
      AppCompatTextView tvLanguage = ViewBindings.findChildViewById(rootView, id);
      if (tvLanguage == null) {
        break missingId;
      }

      id = ResourceIds.tv_language_title;
      AppCompatTextView tvLanguageTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLanguageTitle == null) {
        break missingId;
      }

      // Reached only after all ten lookups return non-null; the root is cast to ConstraintLayout
      // and fails if it is any other type.
      return new FragmentSettingCommonBinding((ConstraintLayout) rootView, cfbClearCache,
          ivArrowRight, layoutLanguage, titleBar, tvAboutUs, tvBatchMessage, tvDebugInfo, tvFeedback,
          tvLanguage, tvLanguageTitle);
    }
    // For example, if cfb_clear_cache and iv_arrow_right are found but layout_language is not, id
    // equals ResourceIds.layout_language, and its resource name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
