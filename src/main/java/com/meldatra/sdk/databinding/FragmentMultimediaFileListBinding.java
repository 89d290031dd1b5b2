/*
 * Wraps the views of the multimedia file list layout in one holder, so callers reach them through
 * typed fields instead of repeated lookups. Both inflate overloads build the view tree and pass
 * its root to bind, and only bind resolves the children, so either entry point runs the same
 * checks and fails the same way. The root must be a ConstraintLayout, and the error views, retry
 * button and list must all exist under it, or bind throws instead of returning a partial binding.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentMultimediaFileListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout mediaErrorPanel;

  @NonNull
  public final TextView mediaErrorText;

  @NonNull
  public final Button mediaRetry;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Private, so the only instances are those that bind builds after every lookup has succeeded;
   * each view field is then non-null and set once.
   */
  private FragmentMultimediaFileListBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout mediaErrorPanel, @NonNull TextView mediaErrorText,
      @NonNull Button mediaRetry, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.mediaErrorPanel = mediaErrorPanel;
    this.mediaErrorText = mediaErrorText;
    this.mediaRetry = mediaRetry;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMultimediaFileListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMultimediaFileListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater take layout parameters from parent and still
    // return the layout's own root. With true it would return parent, and bind would then search
    // and cast the wrong view.
    View root = inflater.inflate(Layout2.fragment_multimedia_file_list, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, which needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMultimediaFileListBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its id.
    int id;
    missingId: {
      id = ResourceIds.media_error_panel;
      LinearLayout mediaErrorPanel = ViewBindings.findChildViewById(rootView, id);
      if (mediaErrorPanel == null) {
        break missingId;
      }

      id = ResourceIds.media_error_text;
      TextView mediaErrorText = ViewBindings.findChildViewById(rootView, id);
      if (mediaErrorText == null) {
        break missingId;
      }

      id = ResourceIds.media_retry;
      Button mediaRetry = ViewBindings.findChildViewById(rootView, id);
      if (mediaRetry == null) {
        break missingId;
      }

      id = ResourceIds.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new FragmentMultimediaFileListBinding((ConstraintLayout) rootView, mediaErrorPanel,
          mediaErrorText, mediaRetry, recyclerView);
    }
    // Reached only by a break, so id still holds the failing lookup. If the retry button is
    // absent, id was last set to ResourceIds.media_retry, and that resource's name goes into the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
