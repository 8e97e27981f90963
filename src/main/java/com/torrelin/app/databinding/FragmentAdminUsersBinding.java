/*
 * Inflates or wraps the fragment_admin_users layout and holds its LinearLayout root, a
 * RecyclerView, a SwipeRefreshLayout and a count TextView in final fields. Both inflate overloads
 * call bind, and the private constructor is reached only from bind once all three children were
 * found.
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

import com.torrelin.app.R;

public final class FragmentAdminUsersBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvUsers;

  @NonNull
  public final SwipeRefreshLayout swipeUsers;

  @NonNull
  public final TextView txtUserCount;

  private FragmentAdminUsersBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView rvUsers,
      @NonNull SwipeRefreshLayout swipeUsers, @NonNull TextView txtUserCount) {
    this.rootView = rootView;
    this.rvUsers = rvUsers;
    this.swipeUsers = swipeUsers;
    this.txtUserCount = txtUserCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAdminUsersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAdminUsersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, the inflater returns the layout root instead of parent, and parent only lends
    // layout params. A null parent combined with attachToParent true throws at the addView below.
    View root = inflater.inflate(R.layout.fragment_admin_users, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAdminUsersBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // The order is rvUsers, swipeUsers, txtUserCount. If rvUsers is missing, the block is left at
    // once and the error names rvUsers, whatever else is absent.
    missingId: {
      id = R.id.rvUsers;
      RecyclerView rvUsers = ViewBindings.findChildViewById(rootView, id);
      if (rvUsers == null) {
        break missingId;
      }

      id = R.id.swipeUsers;
      SwipeRefreshLayout swipeUsers = ViewBindings.findChildViewById(rootView, id);
      if (swipeUsers == null) {
        break missingId;
      }

      id = R.id.txtUserCount;
      TextView txtUserCount = ViewBindings.findChildViewById(rootView, id);
      if (txtUserCount == null) {
        break missingId;
      }

      // The cast throws a ClassCastException if the inflated root is not a LinearLayout.
      return new FragmentAdminUsersBinding((LinearLayout) rootView, rvUsers, swipeUsers,
          txtUserCount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
