/*
 * Builds the five tab fragments once per activity instance and serves them from a fixed array
 * through a FragmentPagerAdapter, with tab titles taken from a parallel resource array at the same
 * indexes. A flag ties login to the tabs: the path that sends the user to LoginActivity sets it,
 * and the next onResume clears it and tells the Follow and Profile tabs to re-read their login
 * state. The toolbar's search view hands each submitted query to SearchActivity, and the menu
 * opens the upload, settings and about screens.
 */
package com.lanrafen.studio.anime.wallpaper.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lanrafen.studio.anime.wallpaper.R;
import com.lanrafen.studio.anime.wallpaper.ui.follow.FollowFragment;
import com.lanrafen.studio.anime.wallpaper.ui.follow.HomeFragment;
import com.lanrafen.studio.anime.wallpaper.ui.follow.PopularFragment;
import com.lanrafen.studio.anime.wallpaper.ui.follow.ProfileFragment;
import com.lanrafen.studio.anime.wallpaper.ui.follow.RandomFragment;
import com.lanrafen.studio.anime.wallpaper.util.AppPreferences;

/**
 * Main screen: the five tabs in a ViewPager, all kept alive, and the options menu.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Order matters: onResume casts index 3 to FollowFragment and index 4 to ProfileFragment, and
     * titles must name the same tabs at the same positions.
     */
    private final Fragment[] fragments = {new HomeFragment(), new PopularFragment(), new RandomFragment(),
            new FollowFragment(), new ProfileFragment()};
    private final int[] titles = {R.string.tab_home, R.string.tab_popular, R.string.tab_random,
            R.string.tab_follow, R.string.tab_profile};
    /**
     * A plain field, not kept in the saved state bundle: set just before LoginActivity starts and
     * read on the next onResume.
     */
    private boolean loginRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Popular, Random, Follow and Profile load from setUserVisibleHint, which needs their
        // views, so every page is kept alive.
        viewPager.setOffscreenPageLimit(fragments.length - 1);
        // FragmentPagerAdapter keeps the instances of pages it has shown in the fragment manager
        // and asks getItem only for a position that has no fragment there yet.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
    }

    /**
     * Called by the fragments before they open LoginActivity, so that they refresh on return.
     */
    public void requestLogin() {
        loginRequested = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the refresh, so a later return from another screen, such as
        // settings, does not refresh the tabs again.
        if (loginRequested) {
            loginRequested = false;
            ((FollowFragment) fragments[3]).refreshLoginState();
            ((ProfileFragment) fragments[4]).refreshLoginState();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The cast relies on menu_main giving the search item a SearchView as its action view.
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setQueryHint(getString(R.string.search_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                intent.putExtra("query", query);
                startActivity(intent);
                // Returning true marks the submit as handled, so the SearchView does not start its
                // own search intent.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // False leaves typing to the SearchView's default handling; nothing is searched
                // until submit.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_upload) {
            // The stored string is compared directly, so this needs AppPreferences.getString to
            // return a non-null value for a missing key; any value other than "TRUE" counts as
            // signed out.
            boolean logged = new AppPreferences(this).getString("LOGGED").equals("TRUE");
            if (!logged) {
                // Only the login path sets the flag, so coming back from the upload screen does
                // not refresh the tabs.
                requestLogin();
            }
            startActivity(new Intent(this, logged ? UploadActivity.class : LoginActivity.class));
            return true;
        } else if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        } else if (id == R.id.action_about) {
            startActivity(new Intent(this, AboutActivity.class));
            return true;
        }
        // Other item ids fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
