/*
 * Binds the item_admin_user layout, a MaterialCardView root with one MaterialButton and two
 * TextViews. bind looks up the three ids in field order. It either returns a binding with all
 * three views set or throws a NullPointerException naming the first missing id. Both inflate
 * overloads end in bind.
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

public final class ItemAdminUserBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton btnAdminToggleUser;

  @NonNull
  public final TextView txtAdminUserStatus;

  @NonNull
  public final TextView txtAdminUserUid;

  /**
   * Private; reached only from bind after all three lookups succeed.
   */
  private ItemAdminUserBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton btnAdminToggleUser, @NonNull TextView txtAdminUserStatus,
      @NonNull TextView txtAdminUserUid) {
    this.rootView = rootView;
    this.btnAdminToggleUser = btnAdminToggleUser;
    this.txtAdminUserStatus = txtAdminUserStatus;
    this.txtAdminUserUid = txtAdminUserUid;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAdminUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAdminUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the card itself comes back for bind whatever parent is given.
    View root = inflater.inflate(R.layout.item_admin_user, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAdminUserBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block, leaving its id for the error message.
    int id;
    missingId: {
      id = R.id.btnAdminToggleUser;
      MaterialButton btnAdminToggleUser = ViewBindings.findChildViewById(rootView, id);
      if (btnAdminToggleUser == null) {
        break missingId;
      }

      id = R.id.txtAdminUserStatus;
      TextView txtAdminUserStatus = ViewBindings.findChildViewById(rootView, id);
      // With the button present but no txtAdminUserStatus, id is R.id.txtAdminUserStatus at this
      // break, and txtAdminUserUid is not searched.
      if (txtAdminUserStatus == null) {
        break missingId;
      }

      id = R.id.txtAdminUserUid;
      TextView txtAdminUserUid = ViewBindings.findChildViewById(rootView, id);
      if (txtAdminUserUid == null) {
        break missingId;
      }

      return new ItemAdminUserBinding((MaterialCardView) rootView, btnAdminToggleUser,
          txtAdminUserStatus, txtAdminUserUid);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message ends with the full resource name that getResourceName gives for the id left by
    // the break.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
