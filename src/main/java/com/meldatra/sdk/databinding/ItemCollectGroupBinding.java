/*
 * Binds a layout holding a RecyclerView and two text views, inflated from
 * Layout2.item_collect_group. inflate creates the tree and passes its root to bind, which resolves
 * the three children by ID in a fixed order and returns them with the root; if any is absent, bind
 * throws instead of returning a partial holder.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;

public final class ItemCollectGroupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The nested RecyclerView is exposed as found; this class sets no adapter or layout manager on
   * it.
   */
  @NonNull
  public final RecyclerView rvCollects;

  @NonNull
  public final AppCompatTextView tvChatName;

  @NonNull
  public final AppCompatTextView tvDate;

  private ItemCollectGroupBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvCollects,
      @NonNull AppCompatTextView tvChatName,
      @NonNull AppCompatTextView tvDate) {
    this.rootView = rootView;
    this.rvCollects = rvCollects;
    this.tvChatName = tvChatName;
    this.tvDate = tvDate;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCollectGroupBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a parent and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCollectGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(Layout2.item_collect_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCollectGroupBinding bind(@NonNull View rootView) {
    int id;
    // On the first null lookup the break skips the constructor, and id then holds that child's ID.
    // Example: if rv_collects is found but tv_chat_name is not, id is tv_chat_name and tv_date is
    // never looked up.
    missingId: {
      id = ResourceIds.rv_collects;
      RecyclerView rvCollects = ViewBindings.findChildViewById(rootView, id);
      if (rvCollects == null) {
        break missingId;
      }

      id = ResourceIds.tv_chat_name;
      AppCompatTextView tvChatName = ViewBindings.findChildViewById(rootView, id);
      if (tvChatName == null) {
        break missingId;
      }

      id = ResourceIds.tv_date;
      AppCompatTextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      return new ItemCollectGroupBinding((ConstraintLayout) rootView, rvCollects, tvChatName, tvDate);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the missing view by resource name, as a NullPointerException rather than a null
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
