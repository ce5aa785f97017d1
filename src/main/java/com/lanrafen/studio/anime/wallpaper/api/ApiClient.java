package com.lanrafen.studio.anime.wallpaper.api;

import android.app.Activity;

import com.lanrafen.studio.anime.wallpaper.App;
import com.lanrafen.studio.anime.wallpaper.R;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import timber.log.Timber;

/**
 * The one Retrofit instance of the app, on the base URL of the string resource api_url.
 */
public class ApiClient {

    private static Retrofit retrofit;

    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(App.getAppContext().getString(R.string.api_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    /**
     * Logs the code and URL of an unsuccessful response.
     */
    public static void checkResponse(Activity activity, Response<?> response) {
        if (!response.isSuccessful()) {
            Timber.e("API call failed with %d: %s", response.code(), response.raw().request().url());
        }
    }
}
