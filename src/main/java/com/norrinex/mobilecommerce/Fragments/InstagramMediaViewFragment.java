/*
 * Fetches Instagram media for a user or a hashtag through InstagramConnection and lays out one row
 * per item in a vertical container, with inline video playback. newInstance stores the search text
 * and type as arguments, and onCreateView reads them and starts getFeed. The connection answers
 * through onlistLoad, which builds the rows in setupView, or through onError, which shows a toast
 * and retries after four seconds while the fragment is still added. Tapping a video frame either
 * mounts a new VideoView in that frame, replacing any earlier one, or toggles play and pause on
 * the current one. videoView, layoutBase, imageVideoControl, currentPosition and isFinnishMovie
 * together describe the single active video.
 */
package com.norrinex.mobilecommerce.Fragments;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.norrinex.mobilecommerce.Models.InstagramMediaModel;
import com.norrinex.mobilecommerce.Network.Instagram.InstagramConnection;
import com.norrinex.mobilecommerce.R;
import com.norrinex.mobilecommerce.Utils.HelperAnimations;
import com.norrinex.mobilecommerce.Utils.HelperFonts;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class InstagramMediaViewFragment extends Fragment implements InstagramConnection.ListMidiasLoad, View.OnClickListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    /**
     * getFeed uses these values to choose the request: the profile endpoint for TYPE_PROFILE and
     * the tag endpoint for TYPE_TAG.
     */
    public static final int TYPE_PROFILE = 0;
    public static final int TYPE_TAG = 1;

    /**
     * Holds a user name when type is TYPE_PROFILE and a hashtag when it is TYPE_TAG.
     */
    private String search;
    private int type;

    //referencia ao layout inflado
    private View rootView;

    //referencia ao container que ira conter o conteudo.
    private LinearLayout layoutContent;

    //lista
    private ArrayList<InstagramMediaModel> medias;

    private VideoView videoView;
    /**
     * Playback position in milliseconds, saved when pausing and restored by seekTo when resuming.
     */
    private int currentPosition;
    private ImageView imageVideoControl;
    /**
     * Set by onCompletion so the next tap calls start() directly instead of seeking to the last
     * saved pause position.
     */
    private boolean isFinnishMovie;
    /**
     * The media frame that hosts the current video, or null when none does; onClick compares the
     * tapped view with it to tell a toggle from a new video.
     */
    private FrameLayout layoutBase;

    /**
     * Cria uma instancia configurada.
     *
     * @param search
     * @param type
     * @return
     */
    public static InstagramMediaViewFragment newInstance(String search, int type) {

        Bundle bundle = new Bundle();
        // These keys must match the ones read in onCreateView.
        bundle.putString("search", search);
        bundle.putInt("type", type);

        InstagramMediaViewFragment fragment = new InstagramMediaViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //recuperar parametros.
        search = getArguments().getString("search");
        // getArguments() is null unless arguments were set, so the fragment must be created
        // through newInstance.
        type = getArguments().getInt("type");


        //inicializar layout.
        rootView = inflater.inflate(R.layout.view_instagram_media_layout, container, false);

        //inicializar elemetos de interface
        layoutContent = (LinearLayout) rootView.findViewById(R.id.view_instagram_media_layout_content);

        // The request is issued each time the view is created, so each recreation fetches the feed
        // again.
        getFeed();

        return rootView;

    }

    /**
     * Inicializar lista.
     */
    private void getFeed() {

        // The request is posted to the main looper, so it starts in a later main-thread message
        // instead of inside onCreateView.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                //buscar midias conforme o tipo
                switch (type) {
                    // A type other than the two constants issues no request, and the loading
                    // screen is then never removed.
                    case TYPE_PROFILE:
                        InstagramConnection.getAllMediaFromUser(search, InstagramMediaViewFragment.this);
                        break;
                    case TYPE_TAG:
                        InstagramConnection.getAllMediasFromTag(search, InstagramMediaViewFragment.this);
                        break;
                }

            }
        });

    }

    /**
     * Carregar view
     */
    private void setupView() {

        // The rows are built in a posted runnable, while the loading screen is removed
        // synchronously below, before any row has been added.
        layoutContent.post(new Runnable() {
            @Override
            public void run() {

                // One row is appended per entry, in list order. An empty list adds no rows, but
                // the loading screen is still removed.
                for (InstagramMediaModel entry : medias) {

                    //inflar elemento
                    View convertView = getActivity().getLayoutInflater().inflate(R.layout.view_instagram_media_item, layoutContent, false);

                    //inflar e inicializar elementos de view
                    final ImageView imageMedia = (ImageView) convertView.findViewById(R.id.view_instagram_media_item_image);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageMedia.getLayoutParams();
                    // The media image is sized as a square of the screen width; for example, a
                    // 1080-pixel-wide screen gives 1080x1080.
                    params.height = getResources().getDisplayMetrics().widthPixels;
                    params.width = getResources().getDisplayMetrics().widthPixels;
                    imageMedia.setLayoutParams(params);
                    ImageView imageProfile = (ImageView) convertView.findViewById(R.id.view_instagram_media_item_profile_image);
                    TextView textProfile = (TextView) convertView.findViewById(R.id.view_instagram_media_item_profile_name);
                    TextView textLikes = (TextView) convertView.findViewById(R.id.view_instagram_media_item_likes);
                    TextView textDescription = (TextView) convertView.findViewById(R.id.view_instagram_media_item_desciption);

                    //setar fonte
                    textProfile.setTypeface(HelperFonts.getAppTypeFace(getActivity()));
                    textLikes.setTypeface(HelperFonts.getAppTypeFace(getActivity()));
                    textDescription.setTypeface(HelperFonts.getAppTypeFace(getActivity()));

                    // Images hide the video marker. A non-image entry with a video URL gets a
                    // click listener on its media frame. A non-image entry without one keeps the
                    // marker but does not respond to taps.
                    if (entry.getType() == InstagramMediaModel.InstagramMediaType.MIDIA_IMAGE) {
                        convertView.findViewById(R.id.view_instagram_media_item_image_video_marker).setVisibility(View.GONE);
                    } else {
                        if (entry.getUrlVideo() != null) {
                            View layout = convertView.findViewById(R.id.view_instagram_media_item_layout_media);
                            // The model is stored as the view's tag because insertVideoViewOnFrame
                            // reads the video URL from it.
                            layout.setTag(entry);
                            layout.setOnClickListener(InstagramMediaViewFragment.this);
                        }
                    }

                    //preencher campos
                    textProfile.setText("@" + entry.getUrlOwnerName());

                    // Zero likes leaves the layout's default text. One like gives "1 Like", and 5
                    // gives "5 Likes".
                    if (entry.getLikeCount() != 0) {
                        if (entry.getLikeCount() == 1) {
                            textLikes.setText(entry.getLikeCount() + " Like");
                        } else {
                            textLikes.setText(entry.getLikeCount() + " Likes");
                        }
                    }

                    //verificar se possui descricao
                    if (entry.getDescription() != null) {
                        // Without a description the view is made INVISIBLE rather than GONE, so it
                        // still takes its space in the row.
                        textDescription.setText(entry.getDescription());
                    } else {
                        //esconder elemento caso nao tenha descricao.
                        textDescription.setVisibility(View.INVISIBLE);
                    }

                    //carregar imagem de midia
                    ImageLoader.getInstance().displayImage(entry.getUrlImage(), imageMedia);

                    //carregar imagem de perfil do usuario
                    ImageLoader.getInstance().displayImage(entry.getUrlOwnerImage(), imageProfile);

                    // Rows are only appended and never cleared here, so each call to onlistLoad
                    // adds a further set of rows to layoutContent.
                    layoutContent.addView(convertView);

                }
            }
        });


        // This runs right after the posting above, before the rows exist.
        HelperAnimations.removeLoadScreen(rootView, R.id.view_instagram_media_layout_load);

    }


    /**
     * Carregamento efetuado com sucesso.
     *
     * @param medias
     */
    @Override
    public void onlistLoad(ArrayList<InstagramMediaModel> medias) {

        // The list is kept even when the fragment is detached, but rows are built only while it is
        // added.
        this.medias = medias;

        //carregar view
        if (isAdded()) {
            setupView();
        }

    }

    /**
     * Erro de carregamento.
     *
     * @param message
     */
    @Override
    public void onError(String message) {

        // Errors that arrive after the fragment has been detached are ignored, with no toast and
        // no retry.
        if (!isAdded()) {
            return;
        }

        Toast.makeText(getActivity(), getString(R.string.feed_loading_error), Toast.LENGTH_SHORT).show();

        // The fragment retries every 4000 ms while it stays added, so a lasting failure repeats
        // the toast and the retry in a loop.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    getFeed();
                }
            }
        }, 4000l);

    }

    /**
     * Evento de play pause.
     *
     * @param v
     */
    @Override
    public void onClick(View v) {

        // A first tap, or a tap on a different frame, mounts a new video because layoutBase is
        // null or differs. A tap on the frame that already holds the video toggles playback.
        if (layoutBase != v) {
            insertVideoViewOnFrame(v);
        } else {
            controlVideoView();
        }

    }

    private void controlVideoView() {

        // After completion, start() replays the video without using the saved pause position.
        if (isFinnishMovie) {
            isFinnishMovie = false;
            imageVideoControl.setImageResource(R.drawable.ic_action_pause);
            videoView.start();
        } else {

            if (videoView.isPlaying()) {
                // The position is saved before pausing so that the resume branch can seek back to
                // it.
                currentPosition = videoView.getCurrentPosition();
                imageVideoControl.setImageResource(R.drawable.ic_action_video);
                videoView.pause();
            } else {
                imageVideoControl.setImageResource(R.drawable.ic_action_pause);
                videoView.seekTo(currentPosition);
                videoView.start();
            }

        }

    }

    /**
     * Detaches both listeners so the old player cannot call onCompletion into the new video's
     * state. It then stops playback, removes the view, resets the old marker to the play icon and
     * clears the references. It must run before insertVideoViewOnFrame overwrites these fields.
     */
    private void removeView() {

        videoView.setOnPreparedListener(null);
        videoView.setOnCompletionListener(null);
        videoView.suspend();
        videoView.stopPlayback();
        layoutBase.removeView(videoView);
        imageVideoControl.setImageResource(R.drawable.ic_action_video);
        layoutBase = null;
        videoView = null;
        imageVideoControl = null;

    }

    private void insertVideoViewOnFrame(View v) {

        // Only one video exists at a time; an earlier one is torn down before the next is created.
        if (videoView != null) {
            removeView();
        }

        // The tag set in setupView carries the model; only frames given a video URL ever receive
        // this listener.
        InstagramMediaModel model = (InstagramMediaModel) v.getTag();

        videoView = new VideoView(getActivity());
        videoView.setVideoURI(Uri.parse(model.getUrlVideo()));
        videoView.setDrawingCacheEnabled(true);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.start();
        layoutBase = (FrameLayout) v;
        // The video is inserted at child index 1, above the frame's first child and below any
        // later children.
        layoutBase.addView(videoView, 1);

        imageVideoControl = (ImageView) v.findViewById(R.id.view_instagram_media_item_image_video_marker);
        imageVideoControl.setImageResource(R.drawable.ic_action_pause);

        // Cleared so the first toggle on the new video goes through the play and pause branch.
        isFinnishMovie = false;

    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        // The icon is updated only while a marker is referenced.
        isFinnishMovie = true;
        if (imageVideoControl != null) {
            imageVideoControl.setImageResource(R.drawable.ic_action_video);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Only the superclass state is saved; no playback position or video selection is stored.
        super.onSaveInstanceState(outState);

    }
}
