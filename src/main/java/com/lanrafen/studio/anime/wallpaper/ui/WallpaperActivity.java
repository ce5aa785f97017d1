/*
 * Shows one wallpaper built from the launching intent's extras and offers its actions. onCreate
 * copies the extras into fields, then runs initViews, showDetails, setupListeners and the loaders
 * in that order. The lists get their adapters in initViews before the asynchronous loaders append
 * to those same list fields. Setting a wallpaper goes through chooseScreens, either with the full
 * image fetched on demand or with an edited bitmap that EditorActivity returns through
 * onActivityResult. Favourites are kept by SavedWallpapers as a Wallpaper object rebuilt from the
 * extras.
 */
package com.lanrafen.studio.anime.wallpaper.ui;

import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.lanrafen.studio.anime.wallpaper.ImageLoader;
import com.lanrafen.studio.anime.wallpaper.R;
import com.lanrafen.studio.anime.wallpaper.adapter.ColorAdapter;
import com.lanrafen.studio.anime.wallpaper.adapter.CommentAdapter;
import com.lanrafen.studio.anime.wallpaper.adapter.WallpaperCategoryAdapter;
import com.lanrafen.studio.anime.wallpaper.api.ApiClient;
import com.lanrafen.studio.anime.wallpaper.api.ApiService;
import com.lanrafen.studio.anime.wallpaper.model.Category;
import com.lanrafen.studio.anime.wallpaper.model.Comment;
import com.lanrafen.studio.anime.wallpaper.model.Tag;
import com.lanrafen.studio.anime.wallpaper.model.Wallpaper;
import com.lanrafen.studio.anime.wallpaper.storage.SavedWallpapers;

import de.hdodenhof.circleimageview.CircleImageView;
import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One wallpaper, opened from a grid with the 18 extras of WallpaperFeedAdapter: the picture and its
 * details, download, set as wallpaper, favourite, edit, and its categories, colours and comments.
 */
public class WallpaperActivity extends AppCompatActivity {

    /**
     * This request code is matched in onActivityResult to recognise EditorActivity's result.
     */
    private static final int EDIT_REQUEST = 1;

    /**
     * The bundle is kept whole because showDetails and toWallpaper read more keys than the fields
     * below hold.
     */
    private Bundle extras;
    private int id;
    private String title;
    private String wallpaperUrl;
    private String extension;
    private int userId;
    private String user;
    private String userImage;
    private boolean trusted;

    private ImageView wallpaperImage;
    private ImageView premiumIcon;
    private ImageView trustedIcon;
    private CircleImageView userImageView;
    private TextView titleText, userText, resolutionText, sizeText, downloadsText;
    private LinearLayout userLayout;
    private LinearLayout commentsLayout;
    private Button downloadButton, setButton, favouriteButton, editButton;
    private RecyclerView categoriesList, colorsList, commentsList;

    /**
     * These lists are handed to their adapters in initViews and filled in place by the loaders, so
     * they must not be replaced with new lists.
     */
    private List<Category> categories = new ArrayList<>();
    private List<Tag> colors = new ArrayList<>();
    private List<Comment> comments = new ArrayList<>();
    /**
     * The favourite store is checked by id to label the favourite button and is updated by that
     * button's click handler.
     */
    private SavedWallpapers savedWallpapers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);
        // The activity must be started with extras, which are read here without a null check.
        extras = getIntent().getExtras();
        id = extras.getInt("id");
        title = extras.getString("title");
        wallpaperUrl = extras.getString("wallpaper");
        extension = extras.getString("extension");
        userId = extras.getInt("userid");
        user = extras.getString("user");
        userImage = extras.getString("userimage");
        trusted = extras.getBoolean("trusted");
        savedWallpapers = new SavedWallpapers(getApplicationContext());

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(title);
        }
        initViews();
        showDetails();
        setupListeners();
        loadCategories();
        loadColors();
        // Comments are fetched only when the comment extra is true; otherwise this code never
        // makes their section visible.
        if (extras.getBoolean("comment")) {
            loadComments();
        }
    }

    private void initViews() {
        wallpaperImage = findViewById(R.id.image_view_wallpaper_activity);
        premiumIcon = findViewById(R.id.image_view_wallpaper_activity_premium);
        titleText = findViewById(R.id.text_view_wallpaper_activity_title);
        userLayout = findViewById(R.id.linear_layout_wallpaper_activity_user);
        userImageView = findViewById(R.id.image_view_wallpaper_activity_user);
        userText = findViewById(R.id.text_view_wallpaper_activity_user);
        trustedIcon = findViewById(R.id.image_view_wallpaper_activity_trusted);
        resolutionText = findViewById(R.id.text_view_wallpaper_activity_resolution);
        sizeText = findViewById(R.id.text_view_wallpaper_activity_size);
        downloadsText = findViewById(R.id.text_view_wallpaper_activity_downloads);
        downloadButton = findViewById(R.id.button_wallpaper_activity_download);
        setButton = findViewById(R.id.button_wallpaper_activity_set);
        favouriteButton = findViewById(R.id.button_wallpaper_activity_favourite);
        editButton = findViewById(R.id.button_wallpaper_activity_edit);
        commentsLayout = findViewById(R.id.linear_layout_wallpaper_activity_comments);
        categoriesList = findViewById(R.id.recycle_view_wallpaper_activity_categories);
        colorsList = findViewById(R.id.recycle_view_wallpaper_activity_colors);
        commentsList = findViewById(R.id.recycle_view_wallpaper_activity_comments);

        // Categories and colours scroll horizontally, and comments use a vertical list.
        categoriesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        categoriesList.setAdapter(new WallpaperCategoryAdapter(categories, this));
        colorsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        colorsList.setAdapter(new ColorAdapter(colors, this));
        commentsList.setLayoutManager(new LinearLayoutManager(this));
        commentsList.setAdapter(new CommentAdapter(comments, this));
    }

    private void showDetails() {
        // The thumbnail extra is shown first while the full image from the image extra loads.
        ImageLoader.withActivity(this)
                .load(extras.getString("image"))
                .thumbnail(ImageLoader.withActivity(this).load(extras.getString("thumbnail")))
                .placeholder(R.drawable.placeholder)
                .into(wallpaperImage);
        ImageLoader.withActivity(this).load(userImage).placeholder(R.drawable.profile).into(userImageView);
        titleText.setText(title);
        userText.setText(user);
        // The trusted badge and the premium icon show only when their boolean extras are true, and
        // a missing key reads as false.
        trustedIcon.setVisibility(trusted ? View.VISIBLE : View.GONE);
        premiumIcon.setVisibility(extras.getBoolean("premium") ? View.VISIBLE : View.GONE);
        resolutionText.setText(extras.getString("resolution"));
        sizeText.setText(extras.getString("size"));
        // downloads_count is a format string filled with the downloads extra, so a value of 42 is
        // inserted into that text.
        downloadsText.setText(getString(R.string.downloads_count, extras.getInt("downloads")));
        showFavourite();
    }

    private void showFavourite() {
        // The label follows the store: it reads remove when the wallpaper is saved and add
        // otherwise. It is set again after every toggle.
        favouriteButton.setText(savedWallpapers.isSaved(id) ? R.string.favourite_remove : R.string.favourite_add);
    }

    private void setupListeners() {
        // Opens the uploader's page with the four extras that UserActivity reads.
        userLayout.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), UserActivity.class);
            intent.putExtra("id", userId);
            intent.putExtra("image", userImage);
            intent.putExtra("name", user);
            intent.putExtra("trusted", trusted);
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        });
        downloadButton.setOnClickListener(v -> download());
        // Null means there is no edited image, so chooseScreens fetches the full image after a
        // screen is chosen.
        setButton.setOnClickListener(v -> chooseScreens(null));
        favouriteButton.setOnClickListener(v -> {
            // Toggles membership by id. Saving stores a Wallpaper rebuilt from the extras, while
            // removing needs only the id.
            if (savedWallpapers.isSaved(id)) {
                savedWallpapers.remove(id);
            } else {
                savedWallpapers.add(toWallpaper());
            }
            showFavourite();
        });
        editButton.setOnClickListener(v -> {
            Intent intent = new Intent(WallpaperActivity.this, EditorActivity.class);
            // Only the full image URL is passed to the editor; the edited result comes back
            // through onActivityResult.
            intent.putExtra("wallpaper", wallpaperUrl);
            startActivityForResult(intent, EDIT_REQUEST);
        });
    }

    /**
     * The extras carry the API's field names, so they read back as the Wallpaper they came from.
     */
    private Wallpaper toWallpaper() {
        // Every extra is copied into a map and round-tripped through JSON with Gson. Each
        // Wallpaper field whose name matches a key is filled, keys without a field are dropped,
        // and fields without a key keep their defaults.
        Map<String, Object> fields = new HashMap<>();
        for (String key : extras.keySet()) {
            fields.put(key, extras.get(key));
        }
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(fields), Wallpaper.class);
    }

    /**
     * Copies the full image, as downloaded, into DownloadFolder under external storage: the folder
     * that Settings and RefreshDataWorker pick wallpapers from.
     */
    private void download() {
        // Fetches the image as a file through the Glide-based loader, and the copy runs once the
        // file is delivered.
        ImageLoader.withActivity(this).asFile().load(wallpaperUrl).into(new CustomTarget<File>() {
            @Override
            public void onResourceReady(File resource, Transition<? super File> transition) {
                // The DownloadFolder string is appended directly to the external storage path, so
                // it needs its own leading separator. mkdirs does nothing when the folder exists,
                // and if the folder cannot be made, opening the output fails into the catch below.
                File folder = new File(Environment.getExternalStorageDirectory() + getString(R.string.DownloadFolder));
                folder.mkdirs();
                // The file is named from the title, id and extension, so title Sky, id 12 and
                // extension png give Sky_12.png. Downloading again overwrites the same file.
                File file = new File(folder, title + "_" + id + "." + extension);
                // Copies in 8192-byte chunks. Both streams close even when the copy fails, and any
                // IOException shows the download-failed toast.
                try (InputStream in = new FileInputStream(resource); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    Toasty.success(WallpaperActivity.this, getString(R.string.download_done), Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Toasty.error(WallpaperActivity.this, getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // The image could not be fetched, so no file is written.
                Toasty.error(WallpaperActivity.this, getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
            }

            // Nothing needs releasing, because the file was already copied when it was ready.
            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    /**
     * Asks for the screens of R.array.options, then sets the edited image or, when there is none,
     * the full image.
     */
    private void chooseScreens(final Bitmap edited) {
        // A tap on an item dismisses the list dialog and passes that item's index as option.
        new AlertDialog.Builder(this)
                .setTitle(R.string.set_wallpaper)
                .setItems(R.array.options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int option) {
                        // An edited bitmap is set at once. Otherwise the full image is loaded as a
                        // bitmap first, with the chosen option captured for the callback.
                        if (edited != null) {
                            setWallpaper(edited, option);
                            return;
                        }
                        ImageLoader.withActivity(WallpaperActivity.this).asBitmap().load(wallpaperUrl)
                                .into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        setWallpaper(resource, option);
                                    }

                                    @Override
                                    public void onLoadFailed(Drawable errorDrawable) {
                                        Toasty.error(WallpaperActivity.this, getString(R.string.wallpaper_not_set), Toast.LENGTH_SHORT).show();
                                    }

                                    // Nothing needs releasing, because the bitmap was handed to
                                    // setWallpaper when it was ready.
                                    @Override
                                    public void onLoadCleared(Drawable placeholder) {
                                    }
                                });
                    }
                })
                .show();
    }

    /**
     * Option 0 sets both screens, 1 the home screen, 2 the lock screen, as RefreshDataWorker does.
     */
    private void setWallpaper(Bitmap image, int option) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
        try {
            // Option 0 uses the single-argument setBitmap, which is available on every API level.
            if (option == 0) {
                wallpaperManager.setBitmap(image);
            } else if (option == 1) {
                // The setBitmap overload that takes screen flags exists from API 24 (Android N),
                // so it is called only behind this version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    wallpaperManager.setBitmap(image, null, true, WallpaperManager.FLAG_SYSTEM);
                }
            } else if (option == 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                wallpaperManager.setBitmap(image, null, true, WallpaperManager.FLAG_LOCK);
            }
            Toasty.success(this, getString(R.string.wallpaper_set), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toasty.error(this, getString(R.string.wallpaper_not_set), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // EditorActivity hands the edited image over in resultBytes, with "result" "ok".
        if (requestCode == EDIT_REQUEST && resultCode == RESULT_OK && data != null
                && "ok".equals(data.getStringExtra("result"))) {
            // Reads the bytes EditorActivity left in its static resultBytes, decodes them to a
            // bitmap and asks for the screens with that bitmap.
            byte[] bytes = EditorActivity.resultBytes;
            chooseScreens(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        }
    }

    private void loadCategories() {
        // Each loader appends to its list and refreshes its adapter, and a failure leaves the
        // section empty without a message.
        ApiClient.getClient().create(ApiService.class).getWallpaperCategories(id).enqueue(new Callback<List<Category>>() {
            @Override
            public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                ApiClient.checkResponse(WallpaperActivity.this, response);
                if (response.isSuccessful()) {
                    // The results are added to the list the adapter already holds, so
                    // notifyDataSetChanged is enough to show them.
                    categories.addAll(response.body());
                    categoriesList.getAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<List<Category>> call, Throwable t) {
            }
        });
    }

    private void loadColors() {
        ApiClient.getClient().create(ApiService.class).getWallpaperColors(id).enqueue(new Callback<List<Tag>>() {
            @Override
            public void onResponse(Call<List<Tag>> call, Response<List<Tag>> response) {
                ApiClient.checkResponse(WallpaperActivity.this, response);
                if (response.isSuccessful()) {
                    colors.addAll(response.body());
                    colorsList.getAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<List<Tag>> call, Throwable t) {
            }
        });
    }

    private void loadComments() {
        ApiClient.getClient().create(ApiService.class).getComments(id).enqueue(new Callback<List<Comment>>() {
            @Override
            public void onResponse(Call<List<Comment>> call, Response<List<Comment>> response) {
                ApiClient.checkResponse(WallpaperActivity.this, response);
                if (response.isSuccessful()) {
                    comments.addAll(response.body());
                    commentsList.getAdapter().notifyDataSetChanged();
                    // The comments section is shown only after comments load successfully, even
                    // when the list comes back empty.
                    commentsLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<List<Comment>> call, Throwable t) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Same exit as onBackPressed: super, then the slide animation.
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }
}
