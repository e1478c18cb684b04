/*
 * Loads the store, then its categories, and opens the home screen that matches the store's model,
 * passing the category list along. The two requests run in sequence: categories are fetched only
 * for an active store, and an inactive store stops on a message. A conversion or connection error
 * in either step opens a connection-error dialog, and its retry starts again from the store
 * request.
 */
package com.norrinex.mobilecommerce;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norrinex.mobilecommerce.Dialogs.Dialogs;
import com.norrinex.mobilecommerce.Utils.PlatformConnection;
import com.norrinex.platformmodels.Category;
import com.norrinex.platformmodels.Store;
import com.norrinex.platformmodels.enums.AppModel;
import com.norrinex.platformmodels.interfaces.ConvertListObjectListener;
import com.norrinex.platformmodels.interfaces.ConvertObjectListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * Tela inicial: carrega a loja e suas categorias e abre a home do modelo da loja.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Placed after super.onCreate but before setContentView, the last point at which window
        // features can be requested.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        // The image loader is a process-wide singleton, so it is initialised only once even if
        // this screen opens again.
        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        getStoreInformation();
    }

    private void getStoreInformation() {
        PlatformConnection.getStoreInformation(this, new ConvertObjectListener() {
            @Override
            public void onConversionSuccess(Object object) {
                Store store = (Store) object;
                if (store.isActive())
                    getCategories(store);
                else
                    showInactiveStore();
            }

            @Override
            public void onConversionError(String message) {
                connectionError();
            }

            @Override
            public void onConnectionError(String message) {
                connectionError();
            }
        });
    }

    private void getCategories(final Store store) {
        PlatformConnection.getCategories(this, new ConvertListObjectListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onConversionSuccess(ArrayList<?> list) {
                // Pseudo-categoria "todos os produtos", sempre a primeira
                Category explore = new Category();
                explore.setId("-1000");
                explore.setName(getString(R.string.explore));

                // A new list puts the pseudo-category at index 0, ahead of every fetched category.
                // If the fetch returns nothing, the list holds only that entry.
                ArrayList<Category> categories = new ArrayList<Category>();
                categories.add(explore);
                categories.addAll((ArrayList<Category>) list);

                // Enterprise stores open HomeActivityEnterprise; every other model opens
                // HomeActivityBusiness.
                Intent intent = new Intent(SplashActivity.this, store.getModel() == AppModel.ENTERPRISE ? HomeActivityEnterprise.class : HomeActivityBusiness.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable(Category.class.toString(), categories);
                intent.putExtras(bundle);
                startActivity(intent);
                // Finishing removes the splash from the back stack, so pressing back on the home
                // screen does not return here.
                finish();
            }

            @Override
            public void onConversionError(String message) {
                connectionError();
            }

            @Override
            public void onConnectionError(String message) {
                connectionError();
            }
        });
    }

    private void showInactiveStore() {
        findViewById(R.id.activity_splash_progress_bar).setVisibility(View.GONE);
        TextView message = (TextView) findViewById(R.id.activity_splash_message);
        message.setText(R.string.store_inactive);
        message.setVisibility(View.VISIBLE);
    }

    private void connectionError() {
        // The handler is bound to the main looper, so the retry runs on the UI thread. On any
        // message it restarts from the store request, even when only the categories failed.
        Dialogs.connectionError(this, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                getStoreInformation();
                super.handleMessage(msg);
            }
        });
    }
}
