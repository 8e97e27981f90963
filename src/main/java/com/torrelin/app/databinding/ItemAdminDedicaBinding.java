/*
 * Binds the item_admin_dedica layout, whose root is a MaterialCardView holding two MaterialButtons
 * and two TextViews. bind looks up those four ids in field order and builds the binding only when
 * each one is found. Otherwise it throws a NullPointerException naming the first missing id. Both
 * inflate overloads end in bind, so a binding from either gives the same guarantee.
 */
package com.torrelin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.torrelin.app.R;

public final class ItemAdminDedicaBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton btnApproveDedica;

  @NonNull
  public final MaterialButton btnDeleteDedica;

  @NonNull
  public final TextView txtAdminMessaggio;

  @NonNull
  public final TextView txtAdminMittente;

  /**
   * Private: bind is the sole caller, and it passes only views it has already found.
   */
  private ItemAdminDedicaBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton btnApproveDedica, @NonNull MaterialButton btnDeleteDedica,
      @NonNull TextView txtAdminMessaggio, @NonNull TextView txtAdminMittente) {
    this.rootView = rootView;
    this.btnApproveDedica = btnApproveDedica;
    this.btnDeleteDedica = btnDeleteDedica;
    this.txtAdminMessaggio = txtAdminMessaggio;
    this.txtAdminMittente = txtAdminMittente;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAdminDedicaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAdminDedicaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false returns the card itself, which bind needs as its
    // root, while the parent can still shape the card's layout parameters.
    View root = inflater.inflate(R.layout.item_admin_dedica, parent, false);
    if (attachToParent) {
      // A true flag with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAdminDedicaBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block, leaving its id for the error message.
    int id;
    missingId: {
      id = R.id.btnApproveDedica;
      MaterialButton btnApproveDedica = ViewBindings.findChildViewById(rootView, id);
      if (btnApproveDedica == null) {
        break missingId;
      }

      id = R.id.btnDeleteDedica;
      MaterialButton btnDeleteDedica = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteDedica == null) {
        break missingId;
      }

      id = R.id.txtAdminMessaggio;
      TextView txtAdminMessaggio = ViewBindings.findChildViewById(rootView, id);
      // If btnApproveDedica and btnDeleteDedica were found but txtAdminMessaggio was not, id is
      // R.id.txtAdminMessaggio when this breaks, and txtAdminMittente is never looked up.
      if (txtAdminMessaggio == null) {
        break missingId;
      }

      id = R.id.txtAdminMittente;
      TextView txtAdminMittente = ViewBindings.findChildViewById(rootView, id);
      if (txtAdminMittente == null) {
        break missingId;
      }

      // The root is cast to MaterialCardView only now, after all four children were found; another
      // root type throws ClassCastException here.
      return new ItemAdminDedicaBinding((MaterialCardView) rootView, btnApproveDedica,
          btnDeleteDedica, txtAdminMessaggio, txtAdminMittente);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
