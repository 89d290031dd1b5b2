/*
 * Binds the item_domain_failover_test layout, a MaterialCardView with a run button and nine text
 * views. The text views are named for domain A and B, actual, mechanism, state, type, a switch
 * hint, and a technical text with its toggle. Either inflate overload hands the inflated root to
 * bind, which looks up all ten children in a fixed order and builds the binding only when each one
 * is present. Callers then reach the views through the public final fields, and getRoot returns
 * the card.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.meldatra.sdk.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemDomainFailoverTestBinding implements ViewBinding {
  /**
   * Held privately and exposed only through getRoot, typed as the card so callers need no cast.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton btnRun;

  @NonNull
  public final AppCompatTextView tvActual;

  @NonNull
  public final AppCompatTextView tvDomainA;

  @NonNull
  public final AppCompatTextView tvDomainB;

  @NonNull
  public final AppCompatTextView tvMechanism;

  @NonNull
  public final AppCompatTextView tvState;

  @NonNull
  public final AppCompatTextView tvSwitchHint;

  @NonNull
  public final AppCompatTextView tvTechnical;

  @NonNull
  public final AppCompatTextView tvTechnicalToggle;

  @NonNull
  public final AppCompatTextView tvType;

  /**
   * Private, so instances come only from bind, which calls it only after every lookup returned a
   * non-null view.
   */
  private ItemDomainFailoverTestBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton btnRun, @NonNull AppCompatTextView tvActual,
      @NonNull AppCompatTextView tvDomainA, @NonNull AppCompatTextView tvDomainB,
      @NonNull AppCompatTextView tvMechanism, @NonNull AppCompatTextView tvState,
      @NonNull AppCompatTextView tvSwitchHint, @NonNull AppCompatTextView tvTechnical,
      @NonNull AppCompatTextView tvTechnicalToggle, @NonNull AppCompatTextView tvType) {
    this.rootView = rootView;
    this.btnRun = btnRun;
    this.tvActual = tvActual;
    this.tvDomainA = tvDomainA;
    this.tvDomainB = tvDomainB;
    this.tvMechanism = tvMechanism;
    this.tvState = tvState;
    this.tvSwitchHint = tvSwitchHint;
    this.tvTechnical = tvTechnical;
    this.tvTechnicalToggle = tvTechnicalToggle;
    this.tvType = tvType;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDomainFailoverTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDomainFailoverTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only provides layout params here; passing false keeps the return
    // value as the card root instead of parent.
    View root = inflater.inflate(R.layout.item_domain_failover_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDomainFailoverTestBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block gives every check one shared error path: a failed lookup breaks out with
    // id holding the id that was missing.
    missingId: {
      id = R.id.btnRun;
      MaterialButton btnRun = ViewBindings.findChildViewById(rootView, id);
      if (btnRun == null) {
        break missingId;
      }

      id = R.id.tvActual;
      AppCompatTextView tvActual = ViewBindings.findChildViewById(rootView, id);
      if (tvActual == null) {
        break missingId;
      }

      id = R.id.tvDomainA;
      AppCompatTextView tvDomainA = ViewBindings.findChildViewById(rootView, id);
      if (tvDomainA == null) {
        break missingId;
      }

      id = R.id.tvDomainB;
      AppCompatTextView tvDomainB = ViewBindings.findChildViewById(rootView, id);
      if (tvDomainB == null) {
        break missingId;
      }

      id = R.id.tvMechanism;
      AppCompatTextView tvMechanism = ViewBindings.findChildViewById(rootView, id);
      if (tvMechanism == null) {
        break missingId;
      }

      id = R.id.tvState;
      AppCompatTextView tvState = ViewBindings.findChildViewById(rootView, id);
      if (tvState == null) {
        break missingId;
      }

      // Order matters for the message: if both tvSwitchHint and tvType are absent, id holds
      // tvSwitchHint's id at the break, so only that one is reported.
      id = R.id.tvSwitchHint;
      AppCompatTextView tvSwitchHint = ViewBindings.findChildViewById(rootView, id);
      if (tvSwitchHint == null) {
        break missingId;
      }

      id = R.id.tvTechnical;
      AppCompatTextView tvTechnical = ViewBindings.findChildViewById(rootView, id);
      if (tvTechnical == null) {
        break missingId;
      }

      id = R.id.tvTechnicalToggle;
      AppCompatTextView tvTechnicalToggle = ViewBindings.findChildViewById(rootView, id);
      if (tvTechnicalToggle == null) {
        break missingId;
      }

      id = R.id.tvType;
      AppCompatTextView tvType = ViewBindings.findChildViewById(rootView, id);
      if (tvType == null) {
        break missingId;
      }

      // All ten lookups succeeded. The cast then requires the layout root to be a MaterialCardView
      // and throws ClassCastException otherwise.
      return new ItemDomainFailoverTestBinding((MaterialCardView) rootView, btnRun, tvActual, tvDomainA, tvDomainB, tvMechanism, tvState, tvSwitchHint, tvTechnical, tvTechnicalToggle, tvType);
    }
    // Reached only after a break; getResourceName maps id to its full resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
