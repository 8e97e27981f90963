/*
 * Binds the seven required views of the fragment_settings layout under a ScrollView root: four
 * timer buttons, the toggle group, a notification switch and a status text. Either inflate
 * overload builds the tree and passes it to bind. bind looks each view up by id and, if all are
 * found, casts the root and builds the binding; otherwise it throws a NullPointerException naming
 * the first missing id. Every field of a returned binding therefore refers to a view present in
 * that tree.
 */
package com.torrelin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.torrelin.app.R;

/**
 * Exposes the timer buttons and the toggle group as separate fields, each looked up on its own by
 * id.
 */
public final class FragmentSettingsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnTimer15;

  @NonNull
  public final MaterialButton btnTimer30;

  @NonNull
  public final MaterialButton btnTimer60;

  @NonNull
  public final MaterialButton btnTimerOff;

  @NonNull
  public final SwitchMaterial switchNotifications;

  @NonNull
  public final MaterialButtonToggleGroup toggleGroupTimer;

  @NonNull
  public final TextView txtTimerStatus;

  /**
   * Private, so instances come only from bind, after all seven views were checked.
   */
  private FragmentSettingsBinding(@NonNull ScrollView rootView, @NonNull MaterialButton btnTimer15,
      @NonNull MaterialButton btnTimer30, @NonNull MaterialButton btnTimer60,
      @NonNull MaterialButton btnTimerOff, @NonNull SwitchMaterial switchNotifications,
      @NonNull MaterialButtonToggleGroup toggleGroupTimer, @NonNull TextView txtTimerStatus) {
    this.rootView = rootView;
    this.btnTimer15 = btnTimer15;
    this.btnTimer30 = btnTimer30;
    this.btnTimer60 = btnTimer60;
    this.btnTimerOff = btnTimerOff;
    this.switchNotifications = switchNotifications;
    this.toggleGroupTimer = toggleGroupTimer;
    this.txtTimerStatus = txtTimerStatus;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so nothing is attached and the inflater has no container to
    // take layout parameters from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the call returns the layout's root rather than parent;
    // attaching happens below when the caller asks for it.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true while parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The seven lookups run in field order, and the first missing one is named. For example, an
   * absent btnTimer15 gives "Missing required view with ID: com.torrelin.app:id/btnTimer15"
   * even if later views are also absent.
   */
  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block, leaving its id for the error message.
    int id;
    missingId: {
      id = R.id.btnTimer15;
      MaterialButton btnTimer15 = ViewBindings.findChildViewById(rootView, id);
      if (btnTimer15 == null) {
        break missingId;
      }

      id = R.id.btnTimer30;
      MaterialButton btnTimer30 = ViewBindings.findChildViewById(rootView, id);
      if (btnTimer30 == null) {
        break missingId;
      }

      id = R.id.btnTimer60;
      MaterialButton btnTimer60 = ViewBindings.findChildViewById(rootView, id);
      if (btnTimer60 == null) {
        break missingId;
      }

      id = R.id.btnTimerOff;
      MaterialButton btnTimerOff = ViewBindings.findChildViewById(rootView, id);
      if (btnTimerOff == null) {
        break missingId;
      }

      id = R.id.switchNotifications;
      // The found view must be a SwitchMaterial for this assignment, or a ClassCastException is
      // thrown instead of the missing-view error.
      SwitchMaterial switchNotifications = ViewBindings.findChildViewById(rootView, id);
      if (switchNotifications == null) {
        break missingId;
      }

      id = R.id.toggleGroupTimer;
      MaterialButtonToggleGroup toggleGroupTimer = ViewBindings.findChildViewById(rootView, id);
      if (toggleGroupTimer == null) {
        break missingId;
      }

      id = R.id.txtTimerStatus;
      TextView txtTimerStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtTimerStatus == null) {
        break missingId;
      }

      // Reached only with all seven views non-null. The root is cast to ScrollView here, so any
      // other root type throws ClassCastException.
      return new FragmentSettingsBinding((ScrollView) rootView, btnTimer15, btnTimer30, btnTimer60,
          btnTimerOff, switchNotifications, toggleGroupTimer, txtTimerStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
