package com.norrinex.mobilecommerce.Network.Instagram;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.norrinex.mobilecommerce.Models.InstagramMediaModel;
import com.norrinex.mobilecommerce.R;
import com.norrinex.platformcommunication.Connection;
import com.norrinex.platformcommunication.enums.ConnectionType;
import com.norrinex.platformcommunication.interfaces.ConnectionListener;
import com.norrinex.platformcommunication.models.ConnectionReturns;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Busca as midias recentes de um perfil ou de uma hashtag na API do Instagram.
 * A requisicao corre nas threads do Volley e o listener e chamado na thread principal.
 */
public class InstagramConnection {

    /**
     * Retorno da busca de midias.
     */
    public interface ListMidiasLoad {
        void onlistLoad(ArrayList<InstagramMediaModel> medias);

        void onError(String message);
    }

    /**
     * Midias recentes do perfil.
     *
     * @param user     nome do usuario
     * @param listener fragmento que exibe o feed (dele vem o contexto)
     */
    public static void getAllMediaFromUser(String user, ListMidiasLoad listener) {
        getMedias("users/" + Uri.encode(user) + "/media/recent", listener);
    }

    /**
     * Midias recentes da hashtag.
     *
     * @param tag      hashtag sem o #
     * @param listener fragmento que exibe o feed (dele vem o contexto)
     */
    public static void getAllMediasFromTag(String tag, ListMidiasLoad listener) {
        getMedias("tags/" + Uri.encode(tag) + "/media/recent", listener);
    }

    private static void getMedias(String path, final ListMidiasLoad listener) {
        Activity activity = ((Fragment) listener).getActivity();
        String url = System.getProperty("instagram.api.url", "https://api.instagram.com/v1/")
                + path + "?access_token=" + Uri.encode(activity.getString(R.string.instagram_access_token));

        try {
            //true: devolve o JSON sem remover tags HTML
            new Connection(activity, url, ConnectionType.CONNECTION_TYPE_GET, new ConnectionListener() {
                @Override
                public void onConnectionFinnish(ConnectionReturns returns) {
                    ArrayList<InstagramMediaModel> medias;
                    try {
                        if (returns.getCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                            listener.onError(returns.getMessage());
                            return;
                        }
                        medias = convertMedias(new JSONObject(returns.getMessage()).getJSONArray("data"));
                    } catch (Exception e) {
                        listener.onError(e.getMessage());
                        return;
                    }
                    listener.onlistLoad(medias);
                }

                @Override
                public void onConnectionError(String error) {
                    listener.onError(error);
                }
            }, true).connect();
        } catch (Exception e) {
            listener.onError(e.getMessage());
        }
    }

    /**
     * Converte data[{type, images, videos, likes, caption, user}]; caption pode ser null.
     */
    private static ArrayList<InstagramMediaModel> convertMedias(JSONArray data) throws Exception {
        ArrayList<InstagramMediaModel> medias = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject object = data.getJSONObject(i);
            JSONObject user = object.getJSONObject("user");

            InstagramMediaModel media = new InstagramMediaModel();
            media.setUrlImage(object.getJSONObject("images").getJSONObject("standard_resolution").getString("url"));
            if (object.getString("type").equals("video")) {
                media.setType(InstagramMediaModel.InstagramMediaType.MIDIA_VIDEO);
                media.setUrlVideo(object.getJSONObject("videos").getJSONObject("standard_resolution").getString("url"));
            } else {
                media.setType(InstagramMediaModel.InstagramMediaType.MIDIA_IMAGE);
            }
            media.setLikeCount(object.getJSONObject("likes").getInt("count"));
            JSONObject caption = object.optJSONObject("caption");
            if (caption != null) {
                media.setDescription(caption.getString("text"));
            }
            media.setUrlOwnerName(user.getString("username"));
            media.setUrlOwnerImage(user.getString("profile_picture"));
            medias.add(media);
        }
        return medias;
    }
}
