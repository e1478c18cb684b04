package com.norrinex.mobilecommerce.Network.Twitter;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.norrinex.mobilecommerce.Models.TweetsModel;
import com.norrinex.mobilecommerce.Models.TweetsUrls;
import com.norrinex.mobilecommerce.R;
import com.norrinex.platformcommunication.Connection;
import com.norrinex.platformcommunication.enums.ConnectionType;
import com.norrinex.platformcommunication.interfaces.ConnectionListener;
import com.norrinex.platformcommunication.models.ConnectionHeader;
import com.norrinex.platformcommunication.models.ConnectionReturns;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Busca os tweets de um usuario na API do Twitter (user_timeline).
 * A requisicao corre nas threads do Volley e o listener e chamado na thread principal.
 */
public class TwitterConnection {

    /**
     * Retorno da busca de tweets.
     */
    public interface ListTweetsLoad {
        void onlistLoad(ArrayList<TweetsModel> tweets);

        void onError(String message);
    }

    /**
     * Busca os ultimos 20 tweets do usuario.
     *
     * @param user     screen_name do usuario
     * @param listener fragmento que exibe o feed (dele vem o contexto)
     */
    public static void getAllTwittersFromHomeTimeLine(String user, final ListTweetsLoad listener) {
        Activity activity = ((Fragment) listener).getActivity();
        String url = System.getProperty("twitter.api.url", "https://api.twitter.com/1.1/")
                + "statuses/user_timeline.json?screen_name=" + Uri.encode(user) + "&count=20";

        ArrayList<ConnectionHeader> headers = new ArrayList<>();
        headers.add(new ConnectionHeader("Authorization", "Bearer " + activity.getString(R.string.twitter_bearer_token)));

        try {
            //true: devolve o JSON sem remover tags HTML
            new Connection(activity, url, ConnectionType.CONNECTION_TYPE_GET, new ConnectionListener() {
                @Override
                public void onConnectionFinnish(ConnectionReturns returns) {
                    ArrayList<TweetsModel> tweets;
                    try {
                        if (returns.getCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                            listener.onError(returns.getMessage());
                            return;
                        }
                        tweets = convertTweets(new JSONArray(returns.getMessage()));
                    } catch (Exception e) {
                        listener.onError(e.getMessage());
                        return;
                    }
                    listener.onlistLoad(tweets);
                }

                @Override
                public void onConnectionError(String error) {
                    listener.onError(error);
                }
            }, headers, true).connect();
        } catch (Exception e) {
            listener.onError(e.getMessage());
        }
    }

    /**
     * Converte a timeline: text, user{name, screen_name, profile_image_url}, entities.urls[{url, indices}].
     */
    private static ArrayList<TweetsModel> convertTweets(JSONArray array) throws Exception {
        ArrayList<TweetsModel> tweets = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            JSONObject user = object.getJSONObject("user");

            TweetsModel tweet = new TweetsModel();
            tweet.setText(object.getString("text"));
            tweet.setUserId(user.getString("screen_name"));
            tweet.setUserName(user.getString("name"));
            tweet.setUserImage(user.getString("profile_image_url"));

            JSONArray urls = object.getJSONObject("entities").getJSONArray("urls");
            for (int j = 0; j < urls.length(); j++) {
                JSONObject url = urls.getJSONObject(j);
                JSONArray indices = url.getJSONArray("indices");

                TweetsUrls tweetUrl = new TweetsUrls();
                tweetUrl.setUrl(url.getString("url"));
                // Twitter conta os índices em code points
                tweetUrl.setIndiceStart(tweet.getText().offsetByCodePoints(0, indices.getInt(0)));
                tweetUrl.setIndiceEnd(tweet.getText().offsetByCodePoints(0, indices.getInt(1)));
                tweet.getUrls().add(tweetUrl);
            }
            tweets.add(tweet);
        }
        return tweets;
    }
}
