/*
 * Plays a YouTube video inside a WebView. onCreate reads the serialized video model from the
 * launching intent, titles the screen with the video's name and loads the embed page for its id
 * with JavaScript on. The pause and resume overrides forward the lifecycle to the WebView, so
 * playback stops while the screen is hidden.
 */
package com.norrinex.mobilecommerce;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.norrinex.mobilecommerce.Models.YouTubeVideoModel;

/**
 * Reproduz um video do YouTube (extra YouTubeVideoModel) no player embutido de uma WebView.
 */
public class YouTubeVideoActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_you_tube_video);

        // The extra key is the class's toString() ("class " plus the full name), so the sender
        // must use that same key. A missing extra leaves video null, and the next line then
        // throws.
        YouTubeVideoModel video = (YouTubeVideoModel) getIntent().getSerializableExtra(YouTubeVideoModel.class.toString());
        setTitle(video.getName());

        webView = (WebView) findViewById(R.id.activity_you_tube_video_web_view);
        // JavaScript is enabled before loading, so the embed page's scripts can run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://www.youtube.com/embed/" + video.getId());
    }

    @Override
    protected void onPause() {
        //pausar o video ao sair da tela
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }
}
