/*
 * Lists the videos of the store's configured YouTube playlist inside a scroll view, and opens a
 * tapped video in YouTubeVideoActivity. onCreateView registers the fragment for back presses and
 * scroll changes, passes the hosting activity in as the scroll receiver, and posts a request to
 * YouTubeConnection. The onlistLoad callback stores the list and builds one row per video. onError
 * shows a connection dialog whose handler repeats the request. The last scroll offset is kept in
 * positionToScroll and restored once the loading overlay's removal animation ends. The host must
 * be a HomeActivityEnterprise, because it is cast directly.
 */
package com.norrinex.mobilecommerce.Fragments;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrinex.mobilecommerce.Dialogs.Dialogs;
import com.norrinex.mobilecommerce.Enums.MenusTag;
import com.norrinex.mobilecommerce.HomeActivityEnterprise;
import com.norrinex.mobilecommerce.Interfaces.onBackPressedListener;
import com.norrinex.mobilecommerce.Interfaces.onScrolledList;
import com.norrinex.mobilecommerce.Models.YouTubeVideoModel;
import com.norrinex.mobilecommerce.Network.YouTube.YouTubeConnection;
import com.norrinex.mobilecommerce.R;
import com.norrinex.mobilecommerce.Resources.StoreConfig;
import com.norrinex.mobilecommerce.Utils.HelperAnimations;
import com.norrinex.mobilecommerce.Utils.HelperFonts;
import com.norrinex.mobilecommerce.YouTubeVideoActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class YouTubeVideosFragment extends Fragment implements onBackPressedListener, YouTubeConnection.ListVideosLoad, View.OnClickListener, ViewTreeObserver.OnScrollChangedListener {
    private View                      rootView;
    private HomeActivityEnterprise activity;
    private onScrolledList            onScrolledList;
    private ScrollView                scrollView;
    private LinearLayout              layoutContent;
    /**
     * Holds the last vertical offset seen by onScrollChanged and starts at 0. It lives on the
     * fragment rather than the view, so a rebuilt view can scroll back to where the previous one
     * was.
     */
    private int                       positionToScroll;
    private ArrayList<YouTubeVideoModel> videos;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only on re-creation from saved state, the saved bundle is handed back to the activity's
        // menu selection for MENU_VIDEOS. On a first creation this step is skipped.
        if (savedInstanceState != null) {
            HomeActivityEnterprise activity = (HomeActivityEnterprise) getActivity();
            activity.onMenuChoiced(MenusTag.MENU_VIDEOS, savedInstanceState);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.view_videos, container, false);
        activity = (HomeActivityEnterprise) getActivity();
        // Registering here routes back presses from the activity to doBack.
        activity.setOnBackPressedListener(this);
        scrollView = (ScrollView) rootView.findViewById(R.id.view_videos_scroll);
        // This listener is attached to the scroll view's tree observer and must be removed in
        // onDestroyView, or it keeps calling a fragment whose view is gone.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(this);
        // HomeActivityEnterprise implements onScrolledList, so the hosting activity receives every
        // scroll offset reported by onScrollChanged.
        setOnScrolledList(activity);


        layoutContent = (LinearLayout) rootView.findViewById(R.id.view_videos_layout_content);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                YouTubeConnection.getAllVideosFromChannelIdentifier(StoreConfig.getYouTubePlayListID(getActivity()), YouTubeVideosFragment.this);
            }
        });

        return rootView;
    }

    private void setupView() {
        layoutContent.post(new Runnable() {
            @Override
            public void run() {
                // An exception in any row ends the loop. Rows added before it stay on screen, and
                // the exception is discarded.
                try {
                    for (YouTubeVideoModel video : videos) {

                        View      convertView   = getActivity().getLayoutInflater().inflate(R.layout.view_video_item, layoutContent, false);
                        ImageView imageView     = (ImageView) convertView.findViewById(R.id.view_video_item_video_image);
                        TextView  videoName     = (TextView) convertView.findViewById(R.id.view_video_item_name);
                        TextView  videoAuthor   = (TextView) convertView.findViewById(R.id.view_video_item_author);
                        TextView  videoViews    = (TextView) convertView.findViewById(R.id.view_video_item_views);
                        TextView  videoDuration = (TextView) convertView.findViewById(R.id.view_video_item_video_duration);
                        TextView  videoDescription = (TextView) convertView.findViewById(R.id.view_video_item_description);

                        videoName.setTypeface(HelperFonts.getAppTypeFace(getActivity()));
                        videoAuthor.setTypeface(HelperFonts.getAppTypeFace(getActivity()));
                        videoViews.setTypeface(HelperFonts.getAppTypeFace(getActivity()));
                        videoDuration.setTypeface(HelperFonts.getAppTypeFace(getActivity()));
                        videoDescription.setTypeface(HelperFonts.getAppTypeFace(getActivity()));

                        ImageLoader.getInstance().displayImage(video.getThumb(), imageView);
                        videoName.setText(video.getName());
                        videoAuthor.setText(video.getAuthor());
                        // The raw count is joined to a fixed suffix, so a count of 1200 shows as
                        // "1200 views".
                        videoViews.setText(video.getViewCount() + " views");
                        videoDuration.setText(video.getDuration());
                        // A null description leaves whatever text the row layout defines.
                        if (video.getDescription() != null) {
                            videoDescription.setText(video.getDescription());
                        }
                        // The model travels in the row's tag so that onClick can pass the tapped
                        // video to the player activity.
                        convertView.setTag(video);
                        convertView.setOnClickListener(YouTubeVideosFragment.this);

                        layoutContent.addView(convertView);
                    }
                } catch (Exception e) {

                }
            }
        });

        // The scroll restore waits for the overlay animation to end plus 500 ms. With
        // positionToScroll at 800, the list then smooth-scrolls back to y = 800.
        HelperAnimations.removeLoadScreen(rootView, R.id.view_videos_layout_load, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.smoothScrollTo(0, positionToScroll);
                    }
                }, 500);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });

        // An empty list shows the not-found panel with the app font, in place of any rows.
        if (videos.size() == 0) {
            ((TextView) rootView.findViewById(R.id.view_videos_layout_view_not_found_text)).setTypeface(HelperFonts.getAppTypeFace(getActivity()));
            rootView.findViewById(R.id.view_videos_layout_view_not_found).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void doBack() {
        // Back always switches the activity to the explore menu and passes no saved state.
        activity.onMenuChoiced(MenusTag.MENU_EXPLORE, null);
    }

    @Override
    public void onlistLoad(ArrayList<YouTubeVideoModel> videos) {
        this.videos = videos;
        // Builds the view only while the fragment is still attached, since setupView uses
        // getActivity and rootView.
        if (isAdded()) {
            setupView();
        }
    }

    @Override
    public void onError() {
        if (!isAdded()) {
            return;
        }
        // Whenever a message reaches this main-looper handler, the request is repeated with this
        // fragment as the callback. Another failure therefore comes back here and shows the dialog
        // again.
        Dialogs.connectionError(getActivity(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                YouTubeConnection.getAllVideosFromChannelIdentifier(StoreConfig.getYouTubePlayListID(getActivity()), YouTubeVideosFragment.this);
                super.handleMessage(msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), YouTubeVideoActivity.class);
        Bundle bundle = new Bundle();
        // The key is YouTubeVideoModel.class.toString(), which is "class " followed by the fully
        // qualified name, so the receiving activity must read the extra with that same string.
        bundle.putSerializable(YouTubeVideoModel.class.toString(), (YouTubeVideoModel) v.getTag());
        intent.putExtras(bundle);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onScrollChanged() {
        // Updated on every scroll change, so the value saved is the offset at the moment the view
        // was last scrolled.
        positionToScroll = scrollView.getScrollY();

        if (onScrolledList != null) {
            onScrolledList.onScrolled(scrollView.getScrollY(), false);
        }
    }

    public void setOnScrolledList(onScrolledList onScrolledList) {
        this.onScrolledList = onScrolledList;
    }

    @Override
    public void onDestroyView() {
        // Removed before super.onDestroyView, while scrollView still refers to the view being
        // destroyed, so that the observer stops calling this fragment.
        scrollView.getViewTreeObserver().removeOnScrollChangedListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Dropping the activity reference on detach prevents onScrollChanged from reporting to an
        // activity the fragment no longer belongs to.
        setOnScrolledList(null);
        super.onDetach();
    }
}
