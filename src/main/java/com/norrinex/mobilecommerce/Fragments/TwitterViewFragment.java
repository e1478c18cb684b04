/*
 * Shows a tweet feed for the store's configured Twitter user. onCreateView inflates the layout and
 * starts a request through TwitterConnection, which answers through onlistLoad or onError.
 * onlistLoad keeps the list in tweets, and setupView builds one row per tweet in the vertical
 * container. A failed load shows a toast and retries after four seconds. Tapping a tweet that
 * carries a link opens that link in any app able to view it.
 */
package com.norrinex.mobilecommerce.Fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrinex.mobilecommerce.Models.TweetsModel;
import com.norrinex.mobilecommerce.Models.TweetsUrls;
import com.norrinex.mobilecommerce.Network.Twitter.TwitterConnection;
import com.norrinex.mobilecommerce.R;
import com.norrinex.mobilecommerce.Resources.StoreConfig;
import com.norrinex.mobilecommerce.Utils.HelperAnimations;
import com.norrinex.mobilecommerce.Utils.HelperFonts;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TwitterViewFragment extends Fragment implements TwitterConnection.ListTweetsLoad, View.OnClickListener {
    private View              rootView;
    private LinearLayout      layoutContent;
    /**
     * Written by onlistLoad just before setupView runs, and read later inside the task that
     * setupView queues.
     */
    private ArrayList<TweetsModel> tweets;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView      = inflater.inflate(R.layout.view_twitter, container, false);
        layoutContent = (LinearLayout) rootView.findViewById(R.id.view_twitter_layout_content);

        // Runs each time the view is created, so a recreated view always starts a fresh request
        // instead of reusing an earlier list.
        getFeed();
        return rootView;
    }

    private void getFeed() {
        // Posting to the main looper defers the request until after onCreateView has returned, and
        // runs it on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TwitterConnection.getAllTwittersFromHomeTimeLine(StoreConfig.getTwitterUser(getActivity()), TwitterViewFragment.this);
            }
        });
    }

    private void setupView() {

        // Rows are built in a task queued on the container, so they are inflated and added after
        // the current UI pass rather than inside the callback.
        layoutContent.post(new Runnable() {
            @Override
            public void run() {
                for (TweetsModel tweet : tweets) {
                    View    convertView    = getActivity().getLayoutInflater().inflate(R.layout.view_twitter_item, layoutContent, false);
                    ImageView imageProfile   = (ImageView) convertView.findViewById(R.id.view_twitter_item_layout_image_view);
                    TextView  userName       = (TextView) convertView.findViewById(R.id.view_twitter_item_layout_user_text);
                    TextView  userUserName   = (TextView) convertView.findViewById(R.id.view_twitter_item_layout_username_text);
                    TextView  textDescription = (TextView) convertView.findViewById(R.id.view_twitter_item_layout_text);

                    userName.setTypeface(HelperFonts.getAppTypeFace(getActivity()));
                    userUserName.setTypeface(HelperFonts.getAppTypeFace(getActivity()));
                    textDescription.setTypeface(HelperFonts.getAppTypeFace(getActivity()));

                    userUserName.setText(tweet.getUserId());
                    userName.setText(tweet.getUserName());
                    textDescription.setText(tweet.getText());

                    // Only the first URL entity is coloured and made clickable, and any further
                    // links stay plain text. The indices are used as character offsets into the
                    // tweet text, so start 4 and end 11 on "See t.co/ab" colour characters 4 to
                    // 10.
                    if (tweet.getUrls().size() > 0) {
                        TweetsUrls url = tweet.getUrls().get(0);
                        Spannable wordtoSpan = new SpannableString(tweet.getText());

                        wordtoSpan.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.TWITTER_LINK_COLOR)),
                                url.getIndiceStart(), url.getIndiceEnd(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        textDescription.setText(wordtoSpan);
                        // The link is stored as the view's tag so that the single shared onClick
                        // can read it back from whichever row was tapped.
                        textDescription.setTag(url.getUrl());
                        textDescription.setOnClickListener(TwitterViewFragment.this);
                    }


                    ImageLoader.getInstance().displayImage(tweet.getUserImage(), imageProfile);
                    layoutContent.addView(convertView);
                }
            }
        });

        // Runs at once, not inside the queued task, so the loading overlay may start fading before
        // the rows are added.
        HelperAnimations.removeLoadScreen(rootView, R.id.view_twitter_layout_load);
    }

    @Override
    public void onlistLoad(ArrayList<TweetsModel> tweets) {
        this.tweets = tweets;
        // The response can arrive after the fragment has left its activity, where getActivity
        // would return null, so the view is built only while the fragment is added.
        if (isAdded()) {
            setupView();
        }
    }

    @Override
    public void onError(String message) {
        if (!isAdded()) {
            return;
        }
        Toast.makeText(getActivity(), getString(R.string.feed_loading_error), Toast.LENGTH_SHORT).show();
        // Each failure schedules exactly one retry after 4000 ms. The fragment is checked again
        // because it may have been detached during the wait, so retries continue every four
        // seconds only while the fragment stays added.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    getFeed();
                }
            }
        },4000);
    }

    @Override
    public void onClick(View v) {
        String url = (String) v.getTag();
        Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        PackageManager packageManager = getActivity().getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(linkIntent, 0);
        // startActivity throws ActivityNotFoundException when no app handles the intent, so the
        // link is opened only when at least one activity resolves it.
        boolean isIntentSafe = activities.size() > 0;

        if (isIntentSafe) {
            startActivity(linkIntent);
        }
    }
}
