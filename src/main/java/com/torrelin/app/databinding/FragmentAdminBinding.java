/*
 * Inflates or wraps the fragment_admin layout and keeps its LinearLayout root plus seven child
 * views in final fields: tabs, a skip button, a search field with its container, a swipe-refresh
 * layout, a RecyclerView and a text view. Every path goes through bind, which looks each child up
 * by id and builds the binding only once all seven were found. Otherwise it throws, naming the
 * first missing id.
 */
package com.torrelin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.torrelin.app.R;

public final class FragmentAdminBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TabLayout adminTabs;

  @NonNull
  public final MaterialButton btnAdminSkip;

  @NonNull
  public final TextInputEditText editSearchSongs;

  @NonNull
  public final RecyclerView rvAdminMain;

  @NonNull
  public final TextInputLayout searchContainer;

  @NonNull
  public final SwipeRefreshLayout swipeAdmin;

  @NonNull
  public final TextView txtAdminListeners;

  /**
   * Private, so the only caller is bind, which passes views it has already checked to be non-null.
   */
  private FragmentAdminBinding(@NonNull LinearLayout rootView, @NonNull TabLayout adminTabs,
      @NonNull MaterialButton btnAdminSkip, @NonNull TextInputEditText editSearchSongs,
      @NonNull RecyclerView rvAdminMain, @NonNull TextInputLayout searchContainer,
      @NonNull SwipeRefreshLayout swipeAdmin, @NonNull TextView txtAdminListeners) {
    this.rootView = rootView;
    this.adminTabs = adminTabs;
    this.btnAdminSkip = btnAdminSkip;
    this.editSearchSongs = editSearchSongs;
    this.rvAdminMain = rvAdminMain;
    this.searchContainer = searchContainer;
    this.swipeAdmin = swipeAdmin;
    this.txtAdminListeners = txtAdminListeners;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAdminBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAdminBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed so that inflate returns the layout root that bind expects. The parent, if
    // any, is used only to create the root's layout params.
    View root = inflater.inflate(R.layout.fragment_admin, parent, false);
    if (attachToParent) {
      // Attaching happens here, after inflation. A null parent with attachToParent true throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAdminBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // The seven lookups run in the alphabetical order of the field names, from adminTabs to
    // txtAdminListeners. If both editSearchSongs and swipeAdmin are missing, the break happens at
    // editSearchSongs, and swipeAdmin is never looked up.
    missingId: {
      id = R.id.adminTabs;
      TabLayout adminTabs = ViewBindings.findChildViewById(rootView, id);
      if (adminTabs == null) {
        break missingId;
      }

      id = R.id.btnAdminSkip;
      MaterialButton btnAdminSkip = ViewBindings.findChildViewById(rootView, id);
      if (btnAdminSkip == null) {
        break missingId;
      }

      id = R.id.editSearchSongs;
      TextInputEditText editSearchSongs = ViewBindings.findChildViewById(rootView, id);
      if (editSearchSongs == null) {
        break missingId;
      }

      id = R.id.rvAdminMain;
      RecyclerView rvAdminMain = ViewBindings.findChildViewById(rootView, id);
      if (rvAdminMain == null) {
        break missingId;
      }

      id = R.id.searchContainer;
      TextInputLayout searchContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchContainer == null) {
        break missingId;
      }

      id = R.id.swipeAdmin;
      SwipeRefreshLayout swipeAdmin = ViewBindings.findChildViewById(rootView, id);
      if (swipeAdmin == null) {
        break missingId;
      }

      id = R.id.txtAdminListeners;
      TextView txtAdminListeners = ViewBindings.findChildViewById(rootView, id);
      if (txtAdminListeners == null) {
        break missingId;
      }

      // The cast throws a ClassCastException when the root of the layout is not a LinearLayout.
      return new FragmentAdminBinding((LinearLayout) rootView, adminTabs, btnAdminSkip,
          editSearchSongs, rvAdminMain, searchContainer, swipeAdmin, txtAdminListeners);
    }
    // Resolves the id left by the break into a name such as com.torrelin.app:id/rvAdminMain, which
    // is placed after the fixed prefix in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
