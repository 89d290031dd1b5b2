/*
 * Binds a switch layout whose ConstraintLayout root holds a plain View and a CardView. bind,
 * reached from both inflate overloads, takes the root itself as clAll and looks up the two
 * children by id. Either child missing ends in a NullPointerException naming its resource.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewCustomSwitchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clAll;

  /**
   * Declared only as View, so bind accepts any view class under view_thumb.
   */
  @NonNull
  public final View viewThumb;

  @NonNull
  public final CardView viewTrack;

  private ViewCustomSwitchBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clAll, @NonNull View viewThumb, @NonNull CardView viewTrack) {
    this.rootView = rootView;
    this.clAll = clAll;
    this.viewThumb = viewThumb;
    this.viewTrack = viewTrack;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCustomSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewCustomSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(Layout2.view_custom_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewCustomSwitchBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its id set for the error message.
    int id;
    missingId: {
      // clAll and rootView end up as the same object. The cast runs before the lookups, so a root
      // that is not a ConstraintLayout fails with ClassCastException even when both children
      // exist.
      ConstraintLayout clAll = (ConstraintLayout) rootView;

      id = ResourceIds.view_thumb;
      View viewThumb = ViewBindings.findChildViewById(rootView, id);
      if (viewThumb == null) {
        break missingId;
      }

      id = ResourceIds.view_track;
      CardView viewTrack = ViewBindings.findChildViewById(rootView, id);
      if (viewTrack == null) {
        break missingId;
      }

      return new ViewCustomSwitchBinding((ConstraintLayout) rootView, clAll, viewThumb, viewTrack);
    }
    // For example, if view_thumb is found but view_track is not, id still holds view_track's
    // value, and getResourceName resolves that value for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
