/*
 * Lists the categories of one section, chosen by the "id" extra, in a single-column list titled by
 * the "title" extra. loadCategories is the only fetch path: onCreate calls it once, and both the
 * retry button and swipe-to-refresh call it again. Each call clears the shared categories list
 * before requesting it anew from the API. The response decides whether the list, the empty image
 * or the error layout is shown.
 */
package com.lanrafen.studio.anime.wallpaper.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanrafen.studio.anime.wallpaper.R;
import com.lanrafen.studio.anime.wallpaper.adapter.CategoryAdapter;
import com.lanrafen.studio.anime.wallpaper.api.ApiClient;
import com.lanrafen.studio.anime.wallpaper.api.ApiService;
import com.lanrafen.studio.anime.wallpaper.model.Category;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SectionActivity extends AppCompatActivity {

    private CategoryAdapter categoryAdapter;

    private SwipeRefreshLayout swipeRefreshLayout;

    private RecyclerView recyclerView;
    private Button retryButton;

    private GridLayoutManager layoutManager;

    private List<Category> categories = new ArrayList<>();

    private LinearLayout errorLayout;
    private ImageView emptyImage;

    /**
     * Read from the "id" extra, where getInt gives 0 if the key is absent, and sent as the only
     * argument of the category request.
     */
    private int sectionId;
    private String title;

    private boolean loaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section);

        Bundle bundle = getIntent().getExtras();

        sectionId = bundle.getInt("id");
        title = bundle.getString("title");
        bundle.getString("image");

        if( getSupportActionBar() != null ) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The action bar shows the section title taken from the intent.
        getSupportActionBar().setTitle(title);

        initViews();
        setupListeners();
        loadCategories();

    }

    private void initViews() {

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refreshl_section_activity);
        emptyImage = (ImageView) findViewById(R.id.image_view_empty);

        recyclerView = (RecyclerView) findViewById(R.id.recycle_view_section_activity);

        errorLayout = (LinearLayout) findViewById(R.id.linear_layout_page_error);
        retryButton = (Button) findViewById(R.id.button_try_again);

        // A GridLayoutManager with one span lays the categories out as a plain vertical list.
        layoutManager = new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.VERTICAL, false);

        // The adapter shares the categories list, so every change to it must be followed by
        // notifyDataSetChanged.
        categoryAdapter = new CategoryAdapter(categories, this);

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(categoryAdapter);
        recyclerView.setLayoutManager(layoutManager);

    }

    private void setupListeners() {

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loadCategories();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both refresh and retry go through loadCategories, which clears the list first, so
                // nothing is ever added twice.
                loadCategories();
            }
        });
    }

    public void loadCategories() {

        // The list is cleared and the adapter told before the request starts, so old categories
        // disappear at once while the spinner shows.
        categories.clear();
        categoryAdapter.notifyDataSetChanged();

        // During loading the list stays visible but empty, and the empty image and error layout
        // are hidden.
        recyclerView.setVisibility(View.VISIBLE);
        emptyImage.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);

        swipeRefreshLayout.setRefreshing(true);

        ApiService service = ApiClient.getClient().create(ApiService.class);

        service.getCategoriesBySection(
                sectionId
        ).enqueue(new Callback<List<Category>>() {
            @Override
            public void onFailure(Call<List<Category>> call, Throwable t) {

                // A network failure hides the list and shows only the error layout, whose retry
                // button calls this method again.
                recyclerView.setVisibility(View.GONE);
                emptyImage.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);

            }

            @Override
            public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {

                ApiClient.checkResponse(SectionActivity.this,response);

                if( response.isSuccessful() ) {

                    // A successful response with no categories shows the empty image rather than
                    // the error layout.
                    if (response.body().size() != 0) {

                        for (int i = 0; i < response.body().size(); i++) {

                            // Categories are appended in the order the API returned them.
                            categories.add(response.body().get(i));
                        }

                        categoryAdapter.notifyDataSetChanged();
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyImage.setVisibility(View.GONE);

                    } else {
                        recyclerView.setVisibility(View.GONE);
                        emptyImage.setVisibility(View.VISIBLE);
                    }

                    errorLayout.setVisibility(View.GONE);
                    loaded = true;

                } else {

                    // An unsuccessful HTTP status is handled like a network failure and shows the
                    // error layout.
                    recyclerView.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }

                // The spinner stops after every response.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up in the action bar acts like Back, with the same slide animation as
                // onBackPressed.
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

}
