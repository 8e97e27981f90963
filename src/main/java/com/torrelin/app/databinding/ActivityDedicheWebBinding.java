/*
 * Inflates or wraps the activity_dediche_web layout and keeps its FrameLayout root, progress bar
 * and web view in final fields. Both inflate overloads end in bind, and the constructor is
 * private, so every instance comes from bind after each required view was found. A missing view
 * makes bind throw rather than return a partly filled binding.
 */
package com.torrelin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrelin.app.R;

public final class ActivityDedicheWebBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar progressBarDediche;

  @NonNull
  public final WebView webViewDediche;

  private ActivityDedicheWebBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar progressBarDediche, @NonNull WebView webViewDediche) {
    this.rootView = rootView;
    this.progressBarDediche = progressBarDediche;
    this.webViewDediche = webViewDediche;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDedicheWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDedicheWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so that the inflater returns the layout's own root rather than parent.
    // When parent is given it only supplies layout params, and the addView below does the
    // attaching.
    View root = inflater.inflate(R.layout.activity_dediche_web, parent, false);
    if (attachToParent) {
      // With attachToParent true and a null parent, this call throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDedicheWebBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.progressBarDediche;
      ProgressBar progressBarDediche = ViewBindings.findChildViewById(rootView, id);
      if (progressBarDediche == null) {
        break missingId;
      }

      id = R.id.webViewDediche;
      WebView webViewDediche = ViewBindings.findChildViewById(rootView, id);
      if (webViewDediche == null) {
        break missingId;
      }

      // The cast throws a ClassCastException if the layout's root view is not a FrameLayout.
      return new ActivityDedicheWebBinding((FrameLayout) rootView, progressBarDediche,
          webViewDediche);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
