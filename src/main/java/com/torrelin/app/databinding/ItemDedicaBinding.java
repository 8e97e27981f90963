/*
 * Gives typed access to a card list item that shows a message, a sender/recipient line and a time.
 * Both inflate overloads build the view from the layout and pass it to bind. bind finds each text
 * view by id and returns a binding whose public fields point at those views. If a view is missing,
 * bind throws instead.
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

import com.google.android.material.card.MaterialCardView;
import com.torrelin.app.R;

public final class ItemDedicaBinding implements ViewBinding {
    @NonNull
    private final MaterialCardView rootView;

    @NonNull
    public final TextView txtMessaggio;

    @NonNull
    public final TextView txtMittenteDestinatario;

    @NonNull
    public final TextView txtTime;

    private ItemDedicaBinding(@NonNull MaterialCardView rootView, @NonNull TextView txtMessaggio,
            @NonNull TextView txtMittenteDestinatario, @NonNull TextView txtTime) {
        this.rootView = rootView;
        this.txtMessaggio = txtMessaggio;
        this.txtMittenteDestinatario = txtMittenteDestinatario;
        this.txtTime = txtTime;
    }

    @NonNull
    @Override
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemDedicaBinding inflate(@NonNull LayoutInflater inflater) {
        // Returns a detached view; the caller must add it to a parent itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemDedicaBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflation always passes false, so attaching is done here by addView only when asked;
        // attachToParent true with a null parent would fail.
        View view = inflater.inflate(R.layout.item_dedica, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static ItemDedicaBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup sets id before searching, so breaking out leaves id holding the first
        // missing view, which the exception then names.
        missingId: {
            id = R.id.txtMessaggio;
            TextView txtMessaggio = ViewBindings.findChildViewById(rootView, id);
            if (txtMessaggio == null) {
                break missingId;
            }

            id = R.id.txtMittenteDestinatario;
            TextView txtMittenteDestinatario = ViewBindings.findChildViewById(rootView, id);
            if (txtMittenteDestinatario == null) {
                break missingId;
            }

            id = R.id.txtTime;
            TextView txtTime = ViewBindings.findChildViewById(rootView, id);
            if (txtTime == null) {
                break missingId;
            }

            // The layout's root must be a MaterialCardView, or this cast throws.
            return new ItemDedicaBinding((MaterialCardView) rootView, txtMessaggio, txtMittenteDestinatario, txtTime);
        }
        // Reached only through a break above; a complete layout returns earlier.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
