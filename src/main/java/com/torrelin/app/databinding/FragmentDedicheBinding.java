/*
 * Inflates or wraps the fragment_dediche layout and keeps its LinearLayout root, a MaterialButton,
 * a RecyclerView and a SwipeRefreshLayout in final fields. Both inflate overloads end in bind.
 * Since the constructor is private, an instance exists only after bind has found every one of the
 * three children.
 */
package com.torrelin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.torrelin.app.R;

public final class FragmentDedicheBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnInviaDediche;

  @NonNull
  public final RecyclerView rvDediche;

  @NonNull
  public final SwipeRefreshLayout swipeDediche;

  private FragmentDedicheBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnInviaDediche, @NonNull RecyclerView rvDediche,
      @NonNull SwipeRefreshLayout swipeDediche) {
    this.rootView = rootView;
    this.btnInviaDediche = btnInviaDediche;
    this.rvDediche = rvDediche;
    this.swipeDediche = swipeDediche;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDedicheBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDedicheBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout root rather than parent. A given parent supplies only
    // layout params, and attaching is done below, where a null parent with attachToParent true
    // throws.
    View root = inflater.inflate(R.layout.fragment_dediche, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDedicheBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Lookups go btnInviaDediche, rvDediche, swipeDediche. With rvDediche and swipeDediche both
    // missing, id holds rvDediche's id at the break, so only rvDediche is named.
    missingId: {
      id = R.id.btnInviaDediche;
      MaterialButton btnInviaDediche = ViewBindings.findChildViewById(rootView, id);
      if (btnInviaDediche == null) {
        break missingId;
      }

      id = R.id.rvDediche;
      RecyclerView rvDediche = ViewBindings.findChildViewById(rootView, id);
      if (rvDediche == null) {
        break missingId;
      }

      id = R.id.swipeDediche;
      SwipeRefreshLayout swipeDediche = ViewBindings.findChildViewById(rootView, id);
      if (swipeDediche == null) {
        break missingId;
      }

      // The cast throws a ClassCastException if the layout root is not a LinearLayout.
      return new FragmentDedicheBinding((LinearLayout) rootView, btnInviaDediche, rvDediche,
          swipeDediche);
    }
    // Gives the full resource name, for example com.torrelin.app:id/swipeDediche, for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
