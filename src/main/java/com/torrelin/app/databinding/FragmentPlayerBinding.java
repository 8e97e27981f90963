/*
 * Wraps the views of the fragment_player layout so callers reach them as typed fields instead of
 * repeated lookups. Either inflate overload builds the view tree and hands it to bind. bind
 * fetches twenty-one required child views by id in field order, then passes them with the root,
 * cast to ScrollView, to the private constructor. A tree that lacks any of them yields a
 * NullPointerException naming the first missing id, so every public field of a returned binding is
 * non-null. The binding keeps no other state and exposes the root through getRoot.
 */
package com.torrelin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.torrelin.app.R;

/**
 * Each instance is tied to one view tree: the fields are final and set only through bind, so a
 * binding never mixes views from two inflations.
 */
public final class FragmentPlayerBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnPlay;

  @NonNull
  public final MaterialButton btnPrivacyFooter;

  @NonNull
  public final MaterialButton btnSendMessage;

  @NonNull
  public final MaterialButton btnStop;

  @NonNull
  public final MaterialButton btnWebsiteFooter;

  @NonNull
  public final MaterialCardView cardLiveMode;

  @NonNull
  public final MaterialCardView cardNormalMode;

  @NonNull
  public final ShapeableImageView imgCover;

  @NonNull
  public final ImageView imgEcgBottom;

  @NonNull
  public final ImageView imgEcgTop;

  @NonNull
  public final ShapeableImageView imgLiveCover;

  @NonNull
  public final TextView txtAlbum;

  @NonNull
  public final TextView txtInOndaStatus;

  @NonNull
  public final TextView txtLiveArgomento;

  @NonNull
  public final TextView txtLiveNomeInOnda;

  @NonNull
  public final TextView txtLiveStreamerTitle;

  @NonNull
  public final TextView txtLiveTitoloCanzone;

  @NonNull
  public final TextView txtMarqueeDedica;

  @NonNull
  public final TextView txtNext;

  @NonNull
  public final TextView txtNowPlaying;

  @NonNull
  public final TextView txtUserUID;

  /**
   * Private, so the only way to get an instance is bind, which checks every argument before
   * calling this. The constructor itself only stores the references.
   */
  private FragmentPlayerBinding(@NonNull ScrollView rootView, @NonNull MaterialButton btnPlay,
      @NonNull MaterialButton btnPrivacyFooter, @NonNull MaterialButton btnSendMessage,
      @NonNull MaterialButton btnStop, @NonNull MaterialButton btnWebsiteFooter,
      @NonNull MaterialCardView cardLiveMode, @NonNull MaterialCardView cardNormalMode,
      @NonNull ShapeableImageView imgCover, @NonNull ImageView imgEcgBottom,
      @NonNull ImageView imgEcgTop, @NonNull ShapeableImageView imgLiveCover,
      @NonNull TextView txtAlbum, @NonNull TextView txtInOndaStatus,
      @NonNull TextView txtLiveArgomento, @NonNull TextView txtLiveNomeInOnda,
      @NonNull TextView txtLiveStreamerTitle, @NonNull TextView txtLiveTitoloCanzone,
      @NonNull TextView txtMarqueeDedica, @NonNull TextView txtNext,
      @NonNull TextView txtNowPlaying, @NonNull TextView txtUserUID) {
    this.rootView = rootView;
    this.btnPlay = btnPlay;
    this.btnPrivacyFooter = btnPrivacyFooter;
    this.btnSendMessage = btnSendMessage;
    this.btnStop = btnStop;
    this.btnWebsiteFooter = btnWebsiteFooter;
    this.cardLiveMode = cardLiveMode;
    this.cardNormalMode = cardNormalMode;
    this.imgCover = imgCover;
    this.imgEcgBottom = imgEcgBottom;
    this.imgEcgTop = imgEcgTop;
    this.imgLiveCover = imgLiveCover;
    this.txtAlbum = txtAlbum;
    this.txtInOndaStatus = txtInOndaStatus;
    this.txtLiveArgomento = txtLiveArgomento;
    this.txtLiveNomeInOnda = txtLiveNomeInOnda;
    this.txtLiveStreamerTitle = txtLiveStreamerTitle;
    this.txtLiveTitoloCanzone = txtLiveTitoloCanzone;
    this.txtMarqueeDedica = txtMarqueeDedica;
    this.txtNext = txtNext;
    this.txtNowPlaying = txtNowPlaying;
    this.txtUserUID = txtUserUID;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false but with a parent still lets the parent supply layout
    // parameters for the root. It also returns the layout's own root rather than the parent, and
    // bind needs that root.
    View root = inflater.inflate(R.layout.fragment_player, parent, false);
    if (attachToParent) {
      // Attaching here, after inflation, keeps the returned root the layout's own view. parent
      // must be non-null whenever attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPlayerBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block, leaving its id for the error message.
    int id;
    // id is assigned before each lookup, so it is definitely assigned at every break and in the
    // code after the block.
    missingId: {
      id = R.id.btnPlay;
      // findChildViewById searches below rootView, skipping rootView itself, and returns null
      // rather than throwing when no view has this id. The assignment also needs the found view to
      // be a MaterialButton, or a ClassCastException follows instead of the missing-view error.
      MaterialButton btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.btnPrivacyFooter;
      MaterialButton btnPrivacyFooter = ViewBindings.findChildViewById(rootView, id);
      if (btnPrivacyFooter == null) {
        break missingId;
      }

      id = R.id.btnSendMessage;
      MaterialButton btnSendMessage = ViewBindings.findChildViewById(rootView, id);
      if (btnSendMessage == null) {
        break missingId;
      }

      id = R.id.btnStop;
      MaterialButton btnStop = ViewBindings.findChildViewById(rootView, id);
      // With btnPlay, btnPrivacyFooter and btnSendMessage found but no btnStop, id is R.id.btnStop
      // when this breaks, and the lookups from btnWebsiteFooter onward never run.
      if (btnStop == null) {
        break missingId;
      }

      id = R.id.btnWebsiteFooter;
      MaterialButton btnWebsiteFooter = ViewBindings.findChildViewById(rootView, id);
      if (btnWebsiteFooter == null) {
        break missingId;
      }

      id = R.id.cardLiveMode;
      MaterialCardView cardLiveMode = ViewBindings.findChildViewById(rootView, id);
      if (cardLiveMode == null) {
        break missingId;
      }

      id = R.id.cardNormalMode;
      MaterialCardView cardNormalMode = ViewBindings.findChildViewById(rootView, id);
      if (cardNormalMode == null) {
        break missingId;
      }

      id = R.id.imgCover;
      ShapeableImageView imgCover = ViewBindings.findChildViewById(rootView, id);
      if (imgCover == null) {
        break missingId;
      }

      id = R.id.imgEcgBottom;
      ImageView imgEcgBottom = ViewBindings.findChildViewById(rootView, id);
      if (imgEcgBottom == null) {
        break missingId;
      }

      id = R.id.imgEcgTop;
      ImageView imgEcgTop = ViewBindings.findChildViewById(rootView, id);
      if (imgEcgTop == null) {
        break missingId;
      }

      id = R.id.imgLiveCover;
      ShapeableImageView imgLiveCover = ViewBindings.findChildViewById(rootView, id);
      if (imgLiveCover == null) {
        break missingId;
      }

      id = R.id.txtAlbum;
      TextView txtAlbum = ViewBindings.findChildViewById(rootView, id);
      if (txtAlbum == null) {
        break missingId;
      }

      id = R.id.txtInOndaStatus;
      TextView txtInOndaStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtInOndaStatus == null) {
        break missingId;
      }

      id = R.id.txtLiveArgomento;
      TextView txtLiveArgomento = ViewBindings.findChildViewById(rootView, id);
      if (txtLiveArgomento == null) {
        break missingId;
      }

      id = R.id.txtLiveNomeInOnda;
      TextView txtLiveNomeInOnda = ViewBindings.findChildViewById(rootView, id);
      if (txtLiveNomeInOnda == null) {
        break missingId;
      }

      id = R.id.txtLiveStreamerTitle;
      TextView txtLiveStreamerTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtLiveStreamerTitle == null) {
        break missingId;
      }

      id = R.id.txtLiveTitoloCanzone;
      TextView txtLiveTitoloCanzone = ViewBindings.findChildViewById(rootView, id);
      if (txtLiveTitoloCanzone == null) {
        break missingId;
      }

      id = R.id.txtMarqueeDedica;
      TextView txtMarqueeDedica = ViewBindings.findChildViewById(rootView, id);
      if (txtMarqueeDedica == null) {
        break missingId;
      }

      id = R.id.txtNext;
      TextView txtNext = ViewBindings.findChildViewById(rootView, id);
      if (txtNext == null) {
        break missingId;
      }

      id = R.id.txtNowPlaying;
      TextView txtNowPlaying = ViewBindings.findChildViewById(rootView, id);
      if (txtNowPlaying == null) {
        break missingId;
      }

      id = R.id.txtUserUID;
      TextView txtUserUID = ViewBindings.findChildViewById(rootView, id);
      if (txtUserUID == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups returned non-null. The root's type is not checked
      // until this cast, so a root that is not a ScrollView fails with ClassCastException only
      // after every child was found.
      return new FragmentPlayerBinding((ScrollView) rootView, btnPlay, btnPrivacyFooter,
          btnSendMessage, btnStop, btnWebsiteFooter, cardLiveMode, cardNormalMode, imgCover,
          imgEcgBottom, imgEcgTop, imgLiveCover, txtAlbum, txtInOndaStatus, txtLiveArgomento,
          txtLiveNomeInOnda, txtLiveStreamerTitle, txtLiveTitoloCanzone, txtMarqueeDedica, txtNext,
          txtNowPlaying, txtUserUID);
    }
    // getResourceName gives the full name, so a missing btnPlay reads "Missing required view with
    // ID: com.torrelin.app:id/btnPlay".
    String missingId = rootView.getResources().getResourceName(id);
    // concat joins the fixed prefix and the resource name. Callers of bind therefore see a
    // NullPointerException, not a null binding, for any missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
