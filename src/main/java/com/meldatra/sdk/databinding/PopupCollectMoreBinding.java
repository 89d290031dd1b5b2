/*
 * Holds typed references to the views of the popup_collect_more layout: a ConstraintLayout root
 * with five text rows and four divider views. Both inflate overloads build the view tree and pass
 * it to bind. bind looks up each child by id and returns a binding holding all nine views, or
 * throws, naming the first one it did not find. The fields are final and set once in the private
 * constructor, so a binding exists only when every view was found.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;

public final class PopupCollectMoreBinding implements ViewBinding {
  /**
   * The inflated root, returned by getRoot; bind casts whatever view it is given to
   * ConstraintLayout before storing it here.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View copyDivider;

  @NonNull
  public final View deleteDivider;

  @NonNull
  public final View forwardDivider;

  @NonNull
  public final View saveDivider;

  @NonNull
  public final AppCompatTextView tvCopy;

  @NonNull
  public final AppCompatTextView tvDelete;

  @NonNull
  public final AppCompatTextView tvForward;

  @NonNull
  public final AppCompatTextView tvSave;

  @NonNull
  public final AppCompatTextView tvSend;

  private PopupCollectMoreBinding(@NonNull ConstraintLayout rootView,
      @NonNull View copyDivider,
      @NonNull View deleteDivider,
      @NonNull View forwardDivider,
      @NonNull View saveDivider,
      @NonNull AppCompatTextView tvCopy,
      @NonNull AppCompatTextView tvDelete,
      @NonNull AppCompatTextView tvForward,
      @NonNull AppCompatTextView tvSave,
      @NonNull AppCompatTextView tvSend) {
    this.rootView = rootView;
    this.copyDivider = copyDivider;
    this.deleteDivider = deleteDivider;
    this.forwardDivider = forwardDivider;
    this.saveDivider = saveDivider;
    this.tvCopy = tvCopy;
    this.tvDelete = tvDelete;
    this.tvForward = tvForward;
    this.tvSave = tvSave;
    this.tvSend = tvSend;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupCollectMoreBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a container, so the root gets no layout params from a parent and is
    // attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupCollectMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so that the root's layout params are generated from it. Attaching is
    // done by hand with addView, and only when attachToParent is true, which then needs a non-null
    // parent because it is dereferenced.
    View root = inflater.inflate(Layout2.popup_collect_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupCollectMoreBinding bind(@NonNull View rootView) {
    // id is assigned before each lookup, so after a break it still holds the id of the view that
    // was not found.
    int id;
    // Any missing view breaks out of this labelled block, and the return inside it runs only when
    // all nine views are present. Lookups run in a fixed order, so with tv_copy and tv_send both
    // absent the message names tv_copy.
    missingId: {
      id = ResourceIds.copy_divider;
      // findChildViewById searches the children of rootView, so the root's own id is never
      // matched.
      View copyDivider = ViewBindings.findChildViewById(rootView, id);
      if (copyDivider == null) {
        break missingId;
      }

      id = ResourceIds.delete_divider;
      View deleteDivider = ViewBindings.findChildViewById(rootView, id);
      if (deleteDivider == null) {
        break missingId;
      }

      id = ResourceIds.forward_divider;
      View forwardDivider = ViewBindings.findChildViewById(rootView, id);
      if (forwardDivider == null) {
        break missingId;
      }

      id = ResourceIds.save_divider;
      View saveDivider = ViewBindings.findChildViewById(rootView, id);
      if (saveDivider == null) {
        break missingId;
      }

      id = ResourceIds.tv_copy;
      AppCompatTextView tvCopy = ViewBindings.findChildViewById(rootView, id);
      if (tvCopy == null) {
        break missingId;
      }

      id = ResourceIds.tv_delete;
      AppCompatTextView tvDelete = ViewBindings.findChildViewById(rootView, id);
      if (tvDelete == null) {
        break missingId;
      }

      id = ResourceIds.tv_forward;
      AppCompatTextView tvForward = ViewBindings.findChildViewById(rootView, id);
      if (tvForward == null) {
        break missingId;
      }

      id = ResourceIds.tv_save;
      AppCompatTextView tvSave = ViewBindings.findChildViewById(rootView, id);
      if (tvSave == null) {
        break missingId;
      }

      id = ResourceIds.tv_send;
      AppCompatTextView tvSend = ViewBindings.findChildViewById(rootView, id);
      if (tvSend == null) {
        break missingId;
      }

      // Throws ClassCastException when the view passed to bind is not a ConstraintLayout.
      return new PopupCollectMoreBinding((ConstraintLayout) rootView, copyDivider, deleteDivider, forwardDivider, saveDivider, tvCopy, tvDelete, tvForward, tvSave, tvSend);
    }
    // getResourceName turns the numeric id into its full resource name for the message; it throws
    // its own exception if the id has no name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
