package com.lanrafen.studio.anime.wallpaper.api;

import com.lanrafen.studio.anime.wallpaper.model.ApiResponse;
import com.lanrafen.studio.anime.wallpaper.model.Category;
import com.lanrafen.studio.anime.wallpaper.model.Comment;
import com.lanrafen.studio.anime.wallpaper.model.Highlight;
import com.lanrafen.studio.anime.wallpaper.model.Tag;
import com.lanrafen.studio.anime.wallpaper.model.Uploader;
import com.lanrafen.studio.anime.wallpaper.model.Wallpaper;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The calls of the app's API. Pages count from 0; public lists leave out wallpapers under review.
 */
public interface ApiService {

    @GET("highlights")
    Call<List<Highlight>> getHighlights();

    @GET("categories")
    Call<List<Category>> getCategories();

    @GET("colors")
    Call<List<Tag>> getColors();

    @GET("section/{id}/categories")
    Call<List<Category>> getCategoriesBySection(@Path("id") Integer section);

    /** order: "created" (newest first) or "downloads" (most downloaded first). */
    @GET("wallpapers/{order}/{page}")
    Call<List<Wallpaper>> getSortedWallpapers(@Path("order") String order, @Path("page") Integer page);

    /** A new random order starts with page 0 and holds for the following pages. */
    @GET("wallpapers/random/{page}")
    Call<List<Wallpaper>> getRandomWallpapers(@Path("page") Integer page);

    @GET("category/{id}/wallpapers/{page}")
    Call<List<Wallpaper>> getWallpapersByCategory(@Path("page") Integer page, @Path("id") Integer category);

    @GET("color/{id}/wallpapers/{page}")
    Call<List<Wallpaper>> getWallpapersByColor(@Path("page") Integer page, @Path("id") Integer color);

    /** Matches the query in titles and tags. */
    @GET("search/{page}")
    Call<List<Wallpaper>> searchWallpapers(@Path("page") Integer page, @Query("q") String query);

    /** The user's own wallpapers, those under review included. */
    @GET("user/{id}/wallpapers/{page}")
    Call<List<Wallpaper>> getWallpapers(@Path("page") Integer page, @Path("id") Integer user);

    /** Wallpapers of the users that the user follows. */
    @GET("user/{id}/feed/{page}")
    Call<List<Wallpaper>> getFollowingWallpapers(@Path("page") Integer page, @Path("id") Integer user);

    @GET("user/{id}/followers")
    Call<List<Uploader>> getFollowers(@Path("id") Integer user);

    @GET("user/{id}/followings")
    Call<List<Uploader>> getFollowings(@Path("id") Integer user);

    /**
     * Values "followers", "followings", "wallpapers" and "trusted"; with a viewer other than -1
     * also "follow", whether the viewer follows the user.
     */
    @GET("user/{id}/stats")
    Call<ApiResponse> getUserStats(@Path("id") Integer user, @Query("me") Integer me);

    /** Signs in the user of that e-mail, or a new one. Values "id", "name", "image". */
    @FormUrlEncoded
    @POST("user/login")
    Call<ApiResponse> login(@Field("name") String name, @Field("email") String email);

    @GET("wallpaper/{id}/categories")
    Call<List<Category>> getWallpaperCategories(@Path("id") Integer wallpaper);

    @GET("wallpaper/{id}/colors")
    Call<List<Tag>> getWallpaperColors(@Path("id") Integer wallpaper);

    @GET("wallpaper/{id}/comments")
    Call<List<Comment>> getComments(@Path("id") Integer wallpaper);

    /**
     * The image part is named "image". Categories and colors are comma-separated ids; user is the
     * uploader's id. The new wallpaper is under review; value "id" is its id.
     */
    @Multipart
    @POST("wallpaper/upload")
    Call<ApiResponse> uploadWallpaper(@Part MultipartBody.Part image, @Part("title") RequestBody title,
                                      @Part("categories") RequestBody categories, @Part("colors") RequestBody colors,
                                      @Part("type") RequestBody type, @Part("user") RequestBody user);

    @FormUrlEncoded
    @POST("support")
    Call<ApiResponse> sendSupport(@Field("email") String email, @Field("message") String message);
}
