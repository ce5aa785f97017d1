/*
 * Shows an uploader's profile from the launching intent's extras and pages through their
 * wallpapers in a grid. page counts the pages loaded so far, and hasMore acts as a gate. It is
 * cleared before each loadPage call and set again when the request fails or brings a non-empty
 * page, so at most one request runs at a time and an empty page ends the paging. The scroll
 * listener starts the next page once the last item is visible.
 */
package com.lanrafen.studio.anime.wallpaper.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrafen.studio.anime.wallpaper.ImageLoader;
import com.lanrafen.studio.anime.wallpaper.R;
import com.lanrafen.studio.anime.wallpaper.adapter.WallpaperFeedAdapter;
import com.lanrafen.studio.anime.wallpaper.api.ApiClient;
import com.lanrafen.studio.anime.wallpaper.api.ApiService;
import com.lanrafen.studio.anime.wallpaper.model.Wallpaper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * An uploader, opened with "id", "image", "name" and "trusted" (false when absent): their avatar,
 * name and badge, and their wallpapers in a grid that loads the next page when scrolled to its end.
 */
public class UserActivity extends AppCompatActivity {

    private int userId;
    /**
     * Zero-based page index sent to the API; it advances only after a non-empty page.
     */
    private Integer page = 0;
    private boolean hasMore = true;
    /**
     * This list is shared with the adapter, which displays it, and new pages are appended to it in
     * place.
     */
    private List<Wallpaper> items = new ArrayList<>();
    private WallpaperFeedAdapter adapter;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private RelativeLayout loadMoreLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras, and id selects whose wallpapers are fetched.
        userId = extras.getInt("id");
        String name = extras.getString("name");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(name);
        }
        ImageLoader.withActivity(this).load(extras.getString("image")).placeholder(R.drawable.profile)
                .into((CircleImageView) findViewById(R.id.image_view_user_activity));
        ((TextView) findViewById(R.id.text_view_user_activity_name)).setText(name);
        ((ImageView) findViewById(R.id.image_view_user_activity_trusted))
                .setVisibility(extras.getBoolean("trusted") ? View.VISIBLE : View.GONE);

        recyclerView = findViewById(R.id.recycle_view_user_activity);
        loadMoreLayout = findViewById(R.id.relative_layout_load_more);
        // The grid has four columns when the isTablet resource is true, otherwise two.
        layoutManager = new GridLayoutManager(this, getResources().getBoolean(R.bool.isTablet) ? 4 : 2);
        adapter = new WallpaperFeedAdapter(items, null, this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Cleared while a page loads; a non-empty or failed page sets it again.
                if (dy > 0 && hasMore && layoutManager.findLastVisibleItemPosition() >= items.size() - 1) {
                    hasMore = false;
                    loadPage();
                }
            }
        });
        // The gate is closed before the first page, so a scroll during the first load cannot start
        // a second request.
        hasMore = false;
        loadPage();
    }

    private void loadPage() {
        loadMoreLayout.setVisibility(View.VISIBLE);
        ApiClient.getClient().create(ApiService.class).getWallpapers(page, userId).enqueue(new Callback<List<Wallpaper>>() {
            @Override
            public void onResponse(Call<List<Wallpaper>> call, Response<List<Wallpaper>> response) {
                ApiClient.checkResponse(UserActivity.this, response);
                // An error status reopens the gate without advancing page, so the next scroll
                // retries the same page.
                if (!response.isSuccessful()) {
                    hasMore = true;
                } else if (!response.body().isEmpty()) {
                    items.addAll(response.body());
                    adapter.notifyDataSetChanged();
                    page++;
                    hasMore = true;
                }
                // The loading row is hidden whatever the outcome.
                loadMoreLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<Wallpaper>> call, Throwable t) {
                loadMoreLayout.setVisibility(View.GONE);
                hasMore = true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Calls super directly, then plays the slide animation, as onBackPressed below does.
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
