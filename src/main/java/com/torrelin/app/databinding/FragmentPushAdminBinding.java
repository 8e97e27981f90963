/*
 * Binds the two required views of the fragment_push_admin layout, a MaterialButton and a
 * TextInputEditText, under a LinearLayout root. inflate creates the tree without attaching it,
 * optionally adds it to the parent, and passes it to bind. bind looks up each id and throws a
 * NullPointerException naming the first one missing, so both fields of a returned binding are set.
 */
package com.torrelin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.torrelin.app.R;

public final class FragmentPushAdminBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnSendPush;

  @NonNull
  public final TextInputEditText editPushMessage;

  private FragmentPushAdminBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnSendPush, @NonNull TextInputEditText editPushMessage) {
    this.rootView = rootView;
    this.btnSendPush = btnSendPush;
    this.editPushMessage = editPushMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPushAdminBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPushAdminBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout's own root is returned even when a parent is given, because attaching is left to
    // the addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_push_admin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPushAdminBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block, leaving its id for the error message.
    int id;
    missingId: {
      id = R.id.btnSendPush;
      MaterialButton btnSendPush = ViewBindings.findChildViewById(rootView, id);
      if (btnSendPush == null) {
        break missingId;
      }

      // Runs only after btnSendPush was found, so if both views are absent the message names
      // btnSendPush.
      id = R.id.editPushMessage;
      TextInputEditText editPushMessage = ViewBindings.findChildViewById(rootView, id);
      if (editPushMessage == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException after both lookups
      // have succeeded.
      return new FragmentPushAdminBinding((LinearLayout) rootView, btnSendPush, editPushMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
