package com.norrinex.mobilecommerce.Network.YouTube;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.norrinex.mobilecommerce.Models.YouTubeVideoModel;
import com.norrinex.mobilecommerce.R;
import com.norrinex.mobilecommerce.Utils.HelperText;
import com.norrinex.platformcommunication.Connection;
import com.norrinex.platformcommunication.enums.ConnectionType;
import com.norrinex.platformcommunication.interfaces.ConnectionListener;
import com.norrinex.platformcommunication.models.ConnectionReturns;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Busca os videos de uma playlist na API de dados do YouTube (v3):
 * primeiro os ids dos videos da playlist, depois os detalhes desses videos.
 * As requisicoes correm nas threads do Volley e o listener e chamado na thread principal.
 */
public class YouTubeConnection {

    /**
     * Retorno da busca de videos.
     */
    public interface ListVideosLoad {
        /**
         * Videos come in the order of the details response.
         */
        void onlistLoad(ArrayList<YouTubeVideoModel> videos);

        /**
         * Covers HTTP errors, connection failures and unexpected JSON. No detail is passed on.
         */
        void onError();
    }

    /**
     * Busca os 20 primeiros videos da playlist.
     *
     * @param playlistId id da playlist do canal
     * @param listener   fragmento que exibe os videos (dele vem o contexto)
     */
    public static void getAllVideosFromChannelIdentifier(String playlistId, final ListVideosLoad listener) {
        // The listener must be a support Fragment attached to an activity, or this cast or the
        // getString call below fails. The activity supplies the API key and the context for both
        // requests.
        final Activity activity = ((Fragment) listener).getActivity();
        // The system property can replace the base URL. It must end with "/" because the endpoint
        // names are appended directly to it.
        final String base = System.getProperty("youtube.api.url", "https://www.googleapis.com/youtube/v3/");
        // Encoded once and reused by both requests.
        final String key = Uri.encode(activity.getString(R.string.youtube_api_key));

        // maxResults=20 limits the search to the first 20 items of the playlist.
        getItems(activity, base + "playlistItems?part=snippet&playlistId=" + Uri.encode(playlistId) + "&maxResults=20&key=" + key, listener, new ItemsListener() {
            @Override
            public void onItems(JSONArray items) {
                String ids;
                try {
                    // If any item lacks snippet.resourceId.videoId, the whole search fails; no
                    // partial list is returned.
                    ids = convertVideoIds(items);
                } catch (Exception e) {
                    listener.onError();
                    return;
                }

                //playlist vazia: nada a detalhar
                if (ids.isEmpty()) {
                    listener.onlistLoad(new ArrayList<YouTubeVideoModel>());
                    return;
                }

                // All ids, up to 20, go in one request, e.g. "id=a,b,c".
                getItems(activity, base + "videos?part=snippet,contentDetails,statistics&id=" + ids + "&key=" + key, listener, new ItemsListener() {
                    @Override
                    public void onItems(JSONArray items) {
                        ArrayList<YouTubeVideoModel> videos;
                        try {
                            videos = convertVideos(items);
                        } catch (Exception e) {
                            listener.onError();
                            return;
                        }
                        listener.onlistLoad(videos);
                    }
                });
            }
        });
    }

    /**
     * Recebe os items de uma resposta valida.
     */
    private interface ItemsListener {
        void onItems(JSONArray items);
    }

    /**
     * GET que entrega os items da resposta; erro HTTP, falha de conexao ou JSON invalido vao para onError.
     */
    private static void getItems(Activity activity, String url, final ListVideosLoad listener, final ItemsListener itemsListener) {
        try {
            //true: devolve o JSON sem remover tags HTML
            new Connection(activity, url, ConnectionType.CONNECTION_TYPE_GET, new ConnectionListener() {
                @Override
                public void onConnectionFinnish(ConnectionReturns returns) {
                    JSONArray items;
                    try {
                        // Any status of 400 or above goes to onError before the body is parsed.
                        if (returns.getCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                            listener.onError();
                            return;
                        }
                        // A body that is not JSON or has no "items" array is treated as an error.
                        items = new JSONObject(returns.getMessage()).getJSONArray("items");
                    } catch (Exception e) {
                        listener.onError();
                        return;
                    }
                    // This call sits outside the try, so an exception thrown by the next step is
                    // not reported as a second onError.
                    itemsListener.onItems(items);
                }

                @Override
                public void onConnectionError(String error) {
                    listener.onError();
                }
            }, true).connect();
        } catch (Exception e) {
            listener.onError();
        }
    }

    /**
     * Ids dos videos da playlist (snippet.resourceId.videoId), separados por virgula.
     */
    private static String convertVideoIds(JSONArray items) throws Exception {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < items.length(); i++) {
            // Puts a comma before every id but the first, e.g. "a,b,c".
            if (i > 0) {
                ids.append(",");
            }
            ids.append(items.getJSONObject(i).getJSONObject("snippet").getJSONObject("resourceId").getString("videoId"));
        }
        return ids.toString();
    }

    /**
     * Converte os videos; duracao (ISO 8601) e visualizacoes ja formatadas para exibicao.
     */
    private static ArrayList<YouTubeVideoModel> convertVideos(JSONArray items) throws Exception {
        ArrayList<YouTubeVideoModel> videos = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject object = items.getJSONObject(i);
            JSONObject snippet = object.getJSONObject("snippet");

            YouTubeVideoModel video = new YouTubeVideoModel();
            video.setId(object.getString("id"));
            video.setName(snippet.getString("title"));
            video.setAuthor(snippet.getString("channelTitle"));
            video.setDescription(snippet.getString("description"));
            // A video with no "high" thumbnail makes the whole list fail.
            video.setThumb(snippet.getJSONObject("thumbnails").getJSONObject("high").getString("url"));
            video.setDuration(HelperText.convertTimeDuration(object.getJSONObject("contentDetails").getString("duration")));
            video.setViewCount(HelperText.convertValueToExtense(object.getJSONObject("statistics").getString("viewCount")));
            videos.add(video);
        }
        return videos;
    }
}
