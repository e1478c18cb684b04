/*
 * Robolectric tests drive the Enterprise home through its left menu against a StubServer on the
 * enterprise data set and check what the Twitter, Instagram and video screens show and do. Each
 * test starts a fresh server and app in start, and stop shuts down whichever server is current
 * afterwards. When a test needs refused tokens or an empty playlist, restartWith swaps in a server
 * on an edited copy of the data set written into the temporary folder. The helpers tap and choose
 * reach screens the way a user would, and page polls the Instagram child fragments. Every wait
 * goes through settle, waitForText or waitUntil, so assertions run only after the asynchronous
 * loading has landed.
 */
package com.norrinex.mobilecommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.AppLauncher.dataSetWith;
import static stubserver.AppLauncher.follow;
import static stubserver.AppLauncher.screenTexts;
import static stubserver.AppLauncher.settle;
import static stubserver.AppLauncher.startApp;
import static stubserver.AppLauncher.waitForText;
import static stubserver.AppLauncher.waitUntil;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.norrinex.mobilecommerce.Enums.MenusTag;
import com.norrinex.mobilecommerce.Fragments.InstagramMediaViewFragment;

import org.json.JSONArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import stubserver.AppLauncher.DataEdit;
import stubserver.StubServer;

/** The Enterprise home's social feeds (data set enterprise.json), reached through its left menu. */
@RunWith(RobolectricTestRunner.class)
public class SocialFeedsTest {

    /**
     * Holds the edited data set copies that restartWith writes; JUnit deletes the folder after
     * each test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Replaced by restartWith, so stop always stops the server the app currently points at.
     */
    private StubServer server;
    /**
     * Reassigned by restartWith and by the rotation test, because after either one the screen on
     * show is a different activity from the one start launched.
     */
    private HomeActivityEnterprise home;

    @Before
    public void start() throws Exception {
        // The server must point the app at itself before startApp, so the app's first requests
        // already reach this data set.
        server = new StubServer("enterprise");
        server.pointAppHere();
        home = (HomeActivityEnterprise) startApp();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Taps the text as the user would: the row holding it gets the click. */
    private void tap(String text) throws Exception {
        // waitForText hands back the view showing the text, which is often a label inside a row;
        // the loop climbs through the parents until it reaches one that has a click listener.
        View view = waitForText(home.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        // performClick returns true only when a listener ran, so the assertion proves that the row
        // took the tap.
        assertTrue(view.performClick());
        // Gives the work started by the click time to run before the next step looks at the
        // screen.
        settle(100);
    }

    /** Opens the left menu with the action bar's menu button and taps the rows in turn. */
    private void choose(String... rows) throws Exception {
        // The menu button lives in the action bar's custom view, not in the activity's own layout.
        home.getActionBar().getCustomView().findViewById(R.id.view_action_bar_menu).performClick();
        settle(100);
        // Rows are tapped in the given order, so ("Redes sociais", "Twitter") first opens the
        // social submenu and then picks its entry.
        for (String row : rows)
            tap(row);
    }

    @Test
    public void twitterListsTheStoreTweetsNewestFirstAndALinkOpensTheBrowser() throws Exception {
        choose("Redes sociais", "Twitter");
        // The newest tweet is expected first; its t.co address is the link checked below.
        String newest = "Calça Jeans Reta por R$ 129,90 só esta semana 🔥: https://t.co/Jr4Cq0x110 Corra!";
        TextView tweet = waitForText(home.getWindow().getDecorView(), newest);

        // screenTexts joins the texts under the view, each one followed by a newline: three tweets
        // of name, handle and text, newest first.
        assertEquals("Casa Boreal\ncasaboreal\n" + newest + "\n"
                + "Casa Boreal\ncasaboreal\nA loja da Rua XV agora abre aos domingos, das 11h às 17h.\n"
                + "Casa Boreal\ncasaboreal\nFrio chegando em Curitiba? Veja a camiseta de manga longa: https://t.co/Mg7Lk2p106\n",
                screenTexts(home.findViewById(R.id.view_twitter_layout_content)));
        // The link inside the tweet is marked with a ForegroundColorSpan; the first such span must
        // cover exactly the URL and no surrounding words.
        Spanned text = (Spanned) tweet.getText();
        ForegroundColorSpan link = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals("https://t.co/Jr4Cq0x110", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());

        // The package manager is given an activity for this exact view intent, so the intent
        // resolves when the tweet is tapped.
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.co/Jr4Cq0x110"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(browse, browser);
        assertTrue(tweet.performClick());
        // getNextStartedActivity removes the intent it returns, so a later check would not see
        // this one again.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertNotNull("the link started nothing", started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://t.co/Jr4Cq0x110", started.getDataString());
    }

    /** The page of the Instagram view pager that shows the given type (profile or tag), once it is there. */
    private static View page(Fragment instagram, int type) throws Exception {
        // Polls for up to 15 seconds, settling 50 ms between passes, because the pager creates its
        // pages asynchronously.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Entries can be null, and a fragment has no view until it is created; the page type
            // is read from the "type" argument of the fragment.
            for (Fragment child : instagram.getChildFragmentManager().getFragments())
                if (child != null && child.getView() != null && child.getArguments().getInt("type") == type)
                    return child.getView();
            settle(50);
        }
        throw new AssertionError("no page of type " + type);
    }

    @Test
    public void instagramShowsTheProfileAndTheHashtagAndPlaysAVideo() throws Exception {
        choose("Redes sociais", "Instagram");
        // The center view holds whichever fragment the menu last chose, here the Instagram one.
        Fragment instagram = home.getSupportFragmentManager().findFragmentById(R.id.activity_home_center_view);
        waitForText(home.getWindow().getDecorView(), "@CASABOREAL");
        View profile = page(instagram, InstagramMediaViewFragment.TYPE_PROFILE);
        waitForText(profile, "Bastidores da sessão de fotos da coleção de inverno.");
        // The profile page lists two posts; the second one, with "1 Like", is the video used
        // below.
        assertEquals("@casaboreal\n128 Likes\nSala pronta para o inverno. #casaborealdecor\n"
                + "@casaboreal\n1 Like\nBastidores da sessão de fotos da coleção de inverno.\n",
                screenTexts(profile.findViewById(R.id.view_instagram_media_layout_content)));

        // Tapping the hashtag must move the pager to its second page, item 1.
        tap("#CASABOREALDECOR");
        assertEquals(1, ((ViewPager) home.findViewById(R.id.view_instagram_media_view_pager)).getCurrentItem());
        View tag = page(instagram, InstagramMediaViewFragment.TYPE_TAG);
        waitForText(tag, "Minha manta nova da @casaboreal #CasaBorealDecor #inverno");
        // The tag page lists three posts, including the store's own post, which carries the tag
        // too.
        assertEquals("@lar.do.joao\n7 Likes\nCantinho de leitura montado #casaborealdecor\n"
                + "@casaboreal\n128 Likes\nSala pronta para o inverno. #casaborealdecor\n"
                + "@marina.interiores\n42 Likes\nMinha manta nova da @casaboreal #CasaBorealDecor #inverno\n",
                screenTexts(tag.findViewById(R.id.view_instagram_media_layout_content)));

        // Child 1 of the profile content is the second post, the video; its media layout is what
        // takes the tap.
        ViewGroup video = (ViewGroup) ((ViewGroup) profile.findViewById(R.id.view_instagram_media_layout_content))
                .getChildAt(1).findViewById(R.id.view_instagram_media_item_layout_media);
        assertTrue(video.performClick());
        // After the tap, the player is the second child of the media layout.
        VideoView player = (VideoView) video.getChildAt(1);
        // The video address is built from the server's base URL, so it changes with every server.
        assertEquals(server.getBaseUrl() + "media/ig-boreal-bastidores.mp4", shadowOf(player).getVideoURIString());
        // START means that start() was called on the player.
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
        View image = ((ViewGroup) profile.findViewById(R.id.view_instagram_media_layout_content))
                .getChildAt(0).findViewById(R.id.view_instagram_media_item_layout_media);
        // Child 0 is the image post; it has no click listener, so only videos react to taps.
        assertFalse("an image is no video", image.hasOnClickListeners());
    }

    @Test
    public void videosListTheirNamesDurationsAndViewsAndOneOpensItsPlayer() throws Exception {
        choose("Vídeos");
        waitForText(home.getWindow().getDecorView(), "Como dobrar camisetas");
        View list = home.findViewById(R.id.view_videos_layout_content);
        // Durations of an hour or more gain an hour field, as in 01:02:05, and view counts of
        // thousands read "mil".
        assertEquals("04:13\nColeção Inverno Casa Boreal\nCasa Boreal\n1 mil views\nAs peças da nova coleção de inverno.\n"
                + "01:02:05\nTour pela loja de Curitiba\nCasa Boreal\n48 mil views\nUma visita completa à loja da Rua XV de Novembro.\n"
                + "00:58\nComo dobrar camisetas\nCasa Boreal\n312 views\nTrês jeitos de guardar camisetas sem amassar.\n",
                screenTexts(list));

        tap("Tour pela loja de Curitiba");
        // The activity returned by follow must be the YouTube player, whose web view loads the
        // embed address of the tapped video.
        Activity player = follow(home);
        assertTrue(player instanceof YouTubeVideoActivity);
        WebView webView = player.findViewById(R.id.activity_you_tube_video_web_view);
        assertEquals("https://www.youtube.com/embed/Tz2Hq6yN1fA", shadowOf(webView).getLastLoadedUrl());
    }

    /** Twitter refuses the app's bearer token: the app runs against a copy of enterprise.json with another one. */
    @Test
    public void aRefusedTwitterTokenShowsTheFeedError() throws Exception {
        restartWith("other-twitter-token", set -> set.getJSONObject("twitter").put("bearer_token", "another-bearer-token"));

        choose("Redes sociais", "Twitter");
        // The refused token surfaces only as a toast, so the test waits for one to appear before
        // reading its text.
        waitUntil("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(home.getString(R.string.feed_loading_error), ShadowToast.getTextOfLatestToast());
        // An empty string shows that no tweet rows were added after the error.
        assertEquals("", screenTexts(home.findViewById(R.id.view_twitter_layout_content)));
    }

    /** Runs the app again against a copy of enterprise.json edited so. */
    private void restartWith(String copy, DataEdit edit) throws Exception {
        // dataSetWith writes the edited copy of enterprise.json into the new file and returns the
        // name that the new StubServer is given.
        String dataSet = dataSetWith("enterprise", temp.newFile(copy + ".json"), edit);
        // The old server is stopped before the new one takes over, and the app is then pointed at
        // the new one and started again.
        server.stop();
        server = new StubServer(dataSet);
        server.pointAppHere();
        home = (HomeActivityEnterprise) startApp();
    }

    /** Twitter and Instagram refuse the app's tokens: each feed tries again until the user leaves it. */
    @Test
    public void aRefusedFeedStopsTryingAgainOnceTheUserLeavesIt() throws Exception {
        restartWith("other-feed-tokens", set -> {
            set.getJSONObject("twitter").put("bearer_token", "another-bearer-token");
            set.getJSONObject("instagram").put("access_token", "another-access-token");
        });
        choose("Redes sociais", "Twitter");
        // Each refused feed shows one toast, so the count tells the Twitter error from the
        // Instagram one.
        waitUntil("the Twitter toast", () -> ShadowToast.shownToastCount() > 0);
        choose("Instagram");
        // The count is taken before waiting, so only a toast shown after it satisfies the
        // Instagram wait.
        int twitterToasts = ShadowToast.shownToastCount();
        waitUntil("the Instagram toast", () -> ShadowToast.shownToastCount() > twitterToasts);

        // Leaving both feeds for the videos screen; the feeds should no longer act once left.
        choose("Redes sociais", "Vídeos");
        waitForText(home.getWindow().getDecorView(), "Como dobrar camisetas");
        // The count is read once the video list is on screen, so any later toast could only come
        // from a feed trying again.
        int toasts = ShadowToast.shownToastCount();
        settle(2000); // the feeds would try again 4 s after their error
        // An unchanged count shows that no feed showed its error again after the user left it.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    /** A rotation recreates the screen; the Instagram fragment is kept and sets up its new layout. */
    @Test
    public void instagramWorksAfterARotation() throws Exception {
        choose("Redes sociais", "Instagram");
        Fragment instagram = home.getSupportFragmentManager().findFragmentById(R.id.activity_home_center_view);
        waitForText(home.getWindow().getDecorView(), "@CASABOREAL");

        // recreate replaces the activity; the Instagram fragment object held by the test survives
        // and is attached to the new one.
        home.recreate();
        // The wait ends once the fragment reports an activity other than the old home, which means
        // it is attached to the recreated screen.
        waitUntil("the new screen", () -> instagram.getActivity() != null && instagram.getActivity() != home);
        // From here on, lookups and taps must use the new window, so home is repointed.
        home = (HomeActivityEnterprise) instagram.getActivity();
        waitForText(home.getWindow().getDecorView(), "@CASABOREAL");
        tap("#CASABOREALDECOR");
        assertEquals(1, ((ViewPager) home.findViewById(R.id.view_instagram_media_view_pager)).getCurrentItem());
        // The same fragment object is searched for its tag page, which shows that it set up its
        // pager again in the new layout.
        waitForText(page(instagram, InstagramMediaViewFragment.TYPE_TAG), "Minha manta nova da @casaboreal #CasaBorealDecor #inverno");
    }

    /** The user opens the videos and goes back to the categories before the answer to their list comes. */
    private void leaveTheVideosAtOnce() throws Exception {
        // Calling onMenuChoiced directly skips the menu taps, so both screen changes happen back
        // to back.
        home.onMenuChoiced(MenusTag.MENU_VIDEOS, null);
        // idle runs every queued main-looper task, so the request for the list is sent before the
        // user leaves.
        shadowOf(Looper.getMainLooper()).idle(); // the videos screen asks for its list
        home.onMenuChoiced(MenusTag.MENU_EXPLORE, null);
        // The explore screen shows its categories; the one second of settling then lets the late
        // answer arrive and be handled.
        waitForText(home.getWindow().getDecorView(), "ACESSÓRIOS");
        settle(1000);
    }

    @Test
    public void aRefusedVideoListAfterTheUserLeftShowsNoError() throws Exception {
        restartWith("other-youtube-key", set -> set.getJSONObject("youtube").put("api_key", "another-api-key"));
        leaveTheVideosAtOnce();
        // No alert dialog may appear for a video list that the user has already left.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anEmptyVideoListAfterTheUserLeftLeavesTheCategoriesOnScreen() throws Exception {
        // Empties the video list of the first playlist.
        restartWith("empty-playlist", set -> set.getJSONObject("youtube").getJSONArray("playlists").getJSONObject(0).put("videos", new JSONArray()));
        leaveTheVideosAtOnce();
        // The late empty answer must not replace the categories: exactly the three category labels
        // remain in the center view.
        assertEquals("EXPLORAR\nROUPAS\nACESSÓRIOS\n", screenTexts(home.findViewById(R.id.activity_home_center_view)));
    }
}
