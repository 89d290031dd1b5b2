/*
 * Binds the debug-info fragment layout to typed fields for fourteen child views: a save button, a
 * scroll view, a title bar, a section container, three lists and seven status text views. inflate
 * creates the layout and delegates to bind; bind can also be used on a root inflated elsewhere.
 * bind resolves the children one at a time in a fixed order, keeping the id of the view under
 * test, and on the first miss it throws with that id's resource name. When every view resolves, it
 * casts the root to ConstraintLayout and passes everything to the private constructor.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonPrimaryButton;
import com.meldatra.ui.common.widget.CommonTitleBar;

public final class FragmentDebugInfoBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the view bind received, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CommonPrimaryButton btnSave;

  /**
   * Bound as a LinearLayout, so the view at domainFailoverSection must be a LinearLayout or a
   * subclass for code that uses this field.
   */
  @NonNull
  public final LinearLayout domainFailoverSection;

  /**
   * Three separate RecyclerView fields, each bound to its own id; the checks run in the order
   * rvDomainFailover, rvExternalSiteLatency, rvServiceLatency.
   */
  @NonNull
  public final RecyclerView rvDomainFailover;

  @NonNull
  public final RecyclerView rvExternalSiteLatency;

  @NonNull
  public final RecyclerView rvServiceLatency;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final CommonTitleBar titleBar;

  @NonNull
  public final AppCompatTextView tvConnectionStatus;

  @NonNull
  public final AppCompatTextView tvDeviceInfo;

  @NonNull
  public final AppCompatTextView tvDomainFailoverStatus;

  @NonNull
  public final AppCompatTextView tvNetworkStatus;

  @NonNull
  public final AppCompatTextView tvTimestamp;

  @NonNull
  public final AppCompatTextView tvUserId;

  @NonNull
  public final AppCompatTextView tvVersion;

  /**
   * Private and called only from bind, after all fourteen views have been found, so none of the
   * final fields can be null.
   */
  private FragmentDebugInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull CommonPrimaryButton btnSave, @NonNull LinearLayout domainFailoverSection,
      @NonNull RecyclerView rvDomainFailover, @NonNull RecyclerView rvExternalSiteLatency,
      @NonNull RecyclerView rvServiceLatency, @NonNull NestedScrollView scrollView,
      @NonNull CommonTitleBar titleBar, @NonNull AppCompatTextView tvConnectionStatus,
      @NonNull AppCompatTextView tvDeviceInfo, @NonNull AppCompatTextView tvDomainFailoverStatus,
      @NonNull AppCompatTextView tvNetworkStatus, @NonNull AppCompatTextView tvTimestamp,
      @NonNull AppCompatTextView tvUserId, @NonNull AppCompatTextView tvVersion) {
    this.rootView = rootView;
    this.btnSave = btnSave;
    this.domainFailoverSection = domainFailoverSection;
    this.rvDomainFailover = rvDomainFailover;
    this.rvExternalSiteLatency = rvExternalSiteLatency;
    this.rvServiceLatency = rvServiceLatency;
    this.scrollView = scrollView;
    this.titleBar = titleBar;
    this.tvConnectionStatus = tvConnectionStatus;
    this.tvDeviceInfo = tvDeviceInfo;
    this.tvDomainFailoverStatus = tvDomainFailoverStatus;
    this.tvNetworkStatus = tvNetworkStatus;
    this.tvTimestamp = tvTimestamp;
    this.tvUserId = tvUserId;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDebugInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attachment; the returned root is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDebugInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed to the inflater so that attaching happens only through the addView below;
    // when attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(Layout2.fragment_debug_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDebugInfoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Each step sets id first, so if this lookup or any later one fails, id names that view and
      // no further lookups run.
      id = ResourceIds.btn_save;
      CommonPrimaryButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      // The ids in this method mix snake_case and camelCase names, and each must match the id
      // declared in the layout exactly, or its lookup returns null.
      id = ResourceIds.domainFailoverSection;
      LinearLayout domainFailoverSection = ViewBindings.findChildViewById(rootView, id);
      if (domainFailoverSection == null) {
        break missingId;
      }

      id = ResourceIds.rvDomainFailover;
      RecyclerView rvDomainFailover = ViewBindings.findChildViewById(rootView, id);
      if (rvDomainFailover == null) {
        break missingId;
      }

      id = ResourceIds.rvExternalSiteLatency;
      RecyclerView rvExternalSiteLatency = ViewBindings.findChildViewById(rootView, id);
      if (rvExternalSiteLatency == null) {
        break missingId;
      }

      id = ResourceIds.rvServiceLatency;
      RecyclerView rvServiceLatency = ViewBindings.findChildViewById(rootView, id);
      if (rvServiceLatency == null) {
        break missingId;
      }

      id = ResourceIds.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // title_bar is looked up only below this root, so other layouts can reuse the same id
      // without affecting this binding.
      id = ResourceIds.title_bar;
      CommonTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = ResourceIds.tvConnectionStatus;
      AppCompatTextView tvConnectionStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectionStatus == null) {
        break missingId;
      }

      id = ResourceIds.tvDeviceInfo;
      AppCompatTextView tvDeviceInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceInfo == null) {
        break missingId;
      }

      id = ResourceIds.tvDomainFailoverStatus;
      AppCompatTextView tvDomainFailoverStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvDomainFailoverStatus == null) {
        break missingId;
      }

      id = ResourceIds.tvNetworkStatus;
      AppCompatTextView tvNetworkStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvNetworkStatus == null) {
        break missingId;
      }

      id = ResourceIds.tvTimestamp;
      AppCompatTextView tvTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (tvTimestamp == null) {
        break missingId;
      }

      id = ResourceIds.tvUserId;
      AppCompatTextView tvUserId = ViewBindings.findChildViewById(rootView, id);
      if (tvUserId == null) {
        break missingId;
      }

      id = ResourceIds.tvVersion;
      AppCompatTextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded; the cast throws a ClassCastException if
      // the layout's root is not a ConstraintLayout.
      return new FragmentDebugInfoBinding((ConstraintLayout) rootView, btnSave,
          domainFailoverSection, rvDomainFailover, rvExternalSiteLatency, rvServiceLatency,
          scrollView, titleBar, tvConnectionStatus, tvDeviceInfo, tvDomainFailoverStatus,
          tvNetworkStatus, tvTimestamp, tvUserId, tvVersion);
    }
    // Example: if only tvTimestamp is absent, the first twelve lookups succeed, id holds
    // ResourceIds.tvTimestamp, and the message ends with that id's package:type/entry name;
    // tvUserId and tvVersion are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
