/*
 * Binds the sticker screen's layout, which has a delete button, a list, a progress bar, a
 * LinearLayout with two text views and a title bar. inflate creates the tree and hands its root to
 * bind. bind resolves all seven children in a fixed order and builds the binding with the private
 * constructor. The fields are final and belong to that one root. If a child cannot be found, bind
 * throws a NullPointerException naming the first absent resource, and no binding is created.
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

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonPrimaryButton;
import com.meldatra.ui.common.widget.CommonTitleBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentStickerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as CommonPrimaryButton, so the layout must declare that widget under btn_delete, or the
   * lookup fails with ClassCastException.
   */
  @NonNull
  public final CommonPrimaryButton btnDelete;

  /**
   * llEmpty, tvEmptyDesc and tvEmptyTitle are bound independently; each one is looked up by its
   * own id directly under the root.
   */
  @NonNull
  public final LinearLayout llEmpty;

  @NonNull
  public final ProgressBar pbSticker;

  @NonNull
  public final RecyclerView rvStickers;

  @NonNull
  public final AppCompatTextView tvEmptyDesc;

  @NonNull
  public final AppCompatTextView tvEmptyTitle;

  /**
   * This title bar is bound from view_title_bar, not the title_bar id that the other setting
   * bindings use.
   */
  @NonNull
  public final CommonTitleBar viewTitleBar;

  private FragmentStickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull CommonPrimaryButton btnDelete, @NonNull LinearLayout llEmpty,
      @NonNull ProgressBar pbSticker, @NonNull RecyclerView rvStickers,
      @NonNull AppCompatTextView tvEmptyDesc, @NonNull AppCompatTextView tvEmptyTitle,
      @NonNull CommonTitleBar viewTitleBar) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.llEmpty = llEmpty;
    this.pbSticker = pbSticker;
    this.rvStickers = rvStickers;
    this.tvEmptyDesc = tvEmptyDesc;
    this.tvEmptyTitle = tvEmptyTitle;
    this.viewTitleBar = viewTitleBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false so the inflated root is returned; the caller's choice to attach is carried
    // out just below.
    View root = inflater.inflate(Layout2.fragment_sticker, parent, false);
    // If attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root has to be a ConstraintLayout for the final cast to succeed.
   */
  @NonNull
  public static FragmentStickerBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block with its id.
    int id;
    missingId: {
      // id changes before every lookup, so a break carries the failing child out of the block;
      // with only rv_stickers missing, id ends as ResourceIds.rv_stickers.
      id = ResourceIds.btn_delete;
      CommonPrimaryButton btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = ResourceIds.ll_empty;
      LinearLayout llEmpty = ViewBindings.findChildViewById(rootView, id);
      if (llEmpty == null) {
        break missingId;
      }

      id = ResourceIds.pb_sticker;
      ProgressBar pbSticker = ViewBindings.findChildViewById(rootView, id);
      if (pbSticker == null) {
        break missingId;
      }

      id = ResourceIds.rv_stickers;
      RecyclerView rvStickers = ViewBindings.findChildViewById(rootView, id);
      if (rvStickers == null) {
        break missingId;
      }

      id = ResourceIds.tv_empty_desc;
      AppCompatTextView tvEmptyDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyDesc == null) {
        break missingId;
      }

      id = ResourceIds.tv_empty_title;
      AppCompatTextView tvEmptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyTitle == null) {
        break missingId;
      }

      // The id here is view_title_bar, so a layout that only declares title_bar would fail at this
      // step.
      id = ResourceIds.view_title_bar;
      CommonTitleBar viewTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (viewTitleBar == null) {
        break missingId;
      }

      // Reached only when all seven lookups have returned non-null views.
      return new FragmentStickerBinding((ConstraintLayout) rootView, btnDelete, llEmpty, pbSticker,
          rvStickers, tvEmptyDesc, tvEmptyTitle, viewTitleBar);
    }
    // getResourceName turns the stored id into its full resource name for the message, and it
    // throws Resources.NotFoundException if the id does not resolve.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
