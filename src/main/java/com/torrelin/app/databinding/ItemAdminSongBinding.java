/*
 * Binds the item_admin_song layout: a MaterialCardView root holding one MaterialButton and three
 * TextViews. The inflate overloads create the tree and pass it to bind, which finds each view by
 * id in field order. bind builds the binding when all four exist and otherwise throws a
 * NullPointerException naming the first id it could not find.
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

public final class ItemAdminSongBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton btnSongAction;

  @NonNull
  public final TextView txtSongArtist;

  @NonNull
  public final TextView txtSongTime;

  @NonNull
  public final TextView txtSongTitle;

  /**
   * Private, so each instance comes from bind with four non-null views already checked.
   */
  private ItemAdminSongBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton btnSongAction, @NonNull TextView txtSongArtist,
      @NonNull TextView txtSongTime, @NonNull TextView txtSongTitle) {
    this.rootView = rootView;
    this.btnSongAction = btnSongAction;
    this.txtSongArtist = txtSongArtist;
    this.txtSongTime = txtSongTime;
    this.txtSongTitle = txtSongTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAdminSongBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching: the card is returned unattached and gets no layout parameters
    // from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAdminSongBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflated card, not parent, is what bind receives, because attaching is deferred to
    // addView, which requires a non-null parent.
    View root = inflater.inflate(R.layout.item_admin_song, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAdminSongBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block, leaving its id for the error message.
    int id;
    missingId: {
      id = R.id.btnSongAction;
      // findChildViewById returns null for an absent id rather than throwing, and the check below
      // relies on that.
      MaterialButton btnSongAction = ViewBindings.findChildViewById(rootView, id);
      if (btnSongAction == null) {
        break missingId;
      }

      id = R.id.txtSongArtist;
      TextView txtSongArtist = ViewBindings.findChildViewById(rootView, id);
      if (txtSongArtist == null) {
        break missingId;
      }

      id = R.id.txtSongTime;
      TextView txtSongTime = ViewBindings.findChildViewById(rootView, id);
      if (txtSongTime == null) {
        break missingId;
      }

      id = R.id.txtSongTitle;
      TextView txtSongTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtSongTitle == null) {
        break missingId;
      }

      // The root must be a MaterialCardView; another root type throws ClassCastException here,
      // after all four lookups.
      return new ItemAdminSongBinding((MaterialCardView) rootView, btnSongAction, txtSongArtist,
          txtSongTime, txtSongTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
