/*
 * Binds one chat video layout whose ConstraintLayout root holds a CardView, an inner
 * ConstraintLayout, two image views and a text view. Both inflate overloads funnel into bind. bind
 * finds all five children by id and throws NullPointerException naming the first one missing, so a
 * binding exists only with every reference non-null.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewChatVideoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView clContent;

  @NonNull
  public final ConstraintLayout clOverlay;

  @NonNull
  public final AppCompatImageView ivContent;

  @NonNull
  public final AppCompatImageView ivPlay;

  @NonNull
  public final AppCompatTextView tvDuration;

  /**
   * Only bind calls this, after each lookup has succeeded, so none of the stored fields can be
   * null.
   */
  private ViewChatVideoBinding(@NonNull ConstraintLayout rootView, @NonNull CardView clContent,
      @NonNull ConstraintLayout clOverlay, @NonNull AppCompatImageView ivContent,
      @NonNull AppCompatImageView ivPlay, @NonNull AppCompatTextView tvDuration) {
    this.rootView = rootView;
    this.clContent = clContent;
    this.clOverlay = clOverlay;
    this.ivContent = ivContent;
    this.ivPlay = ivPlay;
    this.tvDuration = tvDuration;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewChatVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewChatVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; passing parent only gives the root layout parameters. addView
    // does the attaching and needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(Layout2.view_chat_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewChatVideoBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its id set for the error message.
    int id;
    missingId: {
      // The lookup result is cast to the declared local type. If the view under cl_content is not
      // a CardView, the assignment throws ClassCastException rather than the missing-view error.
      id = ResourceIds.cl_content;
      CardView clContent = ViewBindings.findChildViewById(rootView, id);
      if (clContent == null) {
        break missingId;
      }

      id = ResourceIds.cl_overlay;
      ConstraintLayout clOverlay = ViewBindings.findChildViewById(rootView, id);
      if (clOverlay == null) {
        break missingId;
      }

      id = ResourceIds.iv_content;
      AppCompatImageView ivContent = ViewBindings.findChildViewById(rootView, id);
      if (ivContent == null) {
        break missingId;
      }

      id = ResourceIds.iv_play;
      AppCompatImageView ivPlay = ViewBindings.findChildViewById(rootView, id);
      if (ivPlay == null) {
        break missingId;
      }

      id = ResourceIds.tv_duration;
      AppCompatTextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      // Reached only when all five lookups returned non-null. The root itself must be a
      // ConstraintLayout, or this cast throws.
      return new ViewChatVideoBinding((ConstraintLayout) rootView, clContent, clOverlay, ivContent,
          ivPlay, tvDuration);
    }
    // id still holds the value set just before the failed lookup. For example, it is iv_play if
    // ivContent was found but ivPlay was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
