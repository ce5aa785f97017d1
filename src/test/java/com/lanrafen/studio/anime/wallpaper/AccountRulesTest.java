/*
 * Checks four account-screen rules on Robolectric: how ProfileFragment.formatCount shortens
 * counts, how SelectableCategoryAdapter marks rows in single and multi mode, and how
 * WrappedSpinnerAdapter puts a nothing-selected row before the entries it wraps. The last test
 * signs in through MainActivity and LoginActivity, reads the keys AppPreferences stored, then
 * starts a fresh MainActivity to see the Follow and Profile tabs rebuilt from those keys alone.
 * The list tests share the list and told fields: showCategories fills them, and tap and checks
 * read them.
 */
package com.lanrafen.studio.anime.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lanrafen.studio.anime.wallpaper.adapter.SelectableCategoryAdapter;
import com.lanrafen.studio.anime.wallpaper.adapter.WrappedSpinnerAdapter;
import com.lanrafen.studio.anime.wallpaper.model.Category;
import com.lanrafen.studio.anime.wallpaper.ui.LoginActivity;
import com.lanrafen.studio.anime.wallpaper.ui.MainActivity;
import com.lanrafen.studio.anime.wallpaper.ui.follow.ProfileFragment;
import com.lanrafen.studio.anime.wallpaper.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the account screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Test
    public void formatCountShortensWithOneDecimalBelowTenUnits() {
        // Values under one thousand stay whole; from one thousand on they are given in units with
        // one decimal while the quotient is below ten, so 1234 is 1.234 thousand and reads "1.2k".
        assertEquals("999", ProfileFragment.formatCount(999));
        // A whole quotient drops its decimal: 1000 gives "1k", not "1.0k".
        assertEquals("1k", ProfileFragment.formatCount(1000));
        assertEquals("1.2k", ProfileFragment.formatCount(1234));
        // At ten units or more the decimal goes: 15000 is 15 thousand and reads "15k".
        assertEquals("15k", ProfileFragment.formatCount(15000));
        // 999999 is 999.999 thousand, and the expected "999k" shows the part past the unit is cut
        // off rather than rounded up to "1000k" or "1M".
        assertEquals("999k", ProfileFragment.formatCount(999999));
        assertEquals("1M", ProfileFragment.formatCount(1000000));
        // Negative counts keep their sign and otherwise follow the rule for their absolute value.
        assertEquals("-1.2k", ProfileFragment.formatCount(-1234));
        // Long.MIN_VALUE, about -9.22 times ten to the eighteenth, has no positive long of the
        // same size, yet it must still come out as one decimal of the exa unit.
        assertEquals("-9.2E", ProfileFragment.formatCount(Long.MIN_VALUE));
    }

    /**
     * JUnit makes a new instance for each test, so each test starts with its own list and an empty
     * told.
     */
    private RecyclerView list;
    /**
     * Collects the title handed to the adapter's listener on each tap, in tap order, including
     * taps that clear a selection.
     */
    private final List<String> told = new ArrayList<>();

    private SelectableCategoryAdapter showCategories(boolean multiSelect) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // Gson builds three categories with ids 1 to 3 from inline JSON, so the rows need no
        // server.
        Category[] items = new Gson().fromJson("[{\"id\":1,\"title\":\"Heroes\"},{\"id\":2,\"title\":\"Mecha\"},{\"id\":3,\"title\":\"Skies\"}]", Category[].class);
        SelectableCategoryAdapter adapter = new SelectableCategoryAdapter(item -> told.add(item.getTitle()), Arrays.asList(items), multiSelect, activity);
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Waits until all three rows are laid out; tap and checks index children directly, which
        // matches adapter positions only while every row is on screen.
        Host.waitFor(() -> list.getChildCount() == 3);
        return adapter;
    }

    private void tap(int row) {
        list.getChildAt(row).performClick();
        // The condition already holds, so this returns after a single Host.waitFor call, and the
        // caller's assertions follow it.
        Host.waitFor(() -> true);
    }

    private List<Boolean> checks() {
        List<Boolean> checks = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Reads each row's check mark from its CheckedTextView, giving one boolean per row in
            // row order.
            checks.add(((CheckedTextView) list.getChildAt(i).findViewById(R.id.checked_text_view_item_category_select)).isChecked());
        }
        return checks;
    }

    private List<String> titles(List<Category> categories) {
        List<String> titles = new ArrayList<>();
        for (Category category : categories) {
            titles.add(category.getTitle());
        }
        return titles;
    }

    @Test
    public void singleModeKeepsOnlyTheLastTappedCategoryAndATapAgainClearsIt() {
        SelectableCategoryAdapter adapter = showCategories(false);
        tap(0);
        tap(2);
        // Single mode: tapping row 2 after row 0 unchecks row 0, so at most one row is checked.
        assertEquals(List.of(false, false, true), checks());
        assertEquals(List.of("Skies"), titles(adapter.getSelectedItems()));
        // Tapping the checked row again leaves nothing selected instead of keeping it.
        tap(2);
        assertEquals(List.of(false, false, false), checks());
        assertTrue(adapter.getSelectedItems().isEmpty());
        // The listener hears every tap, the clearing tap included, so Skies appears twice.
        assertEquals(List.of("Heroes", "Skies", "Skies"), told);
    }

    @Test
    public void multiModeTogglesEachCategoryOnItsOwn() {
        SelectableCategoryAdapter adapter = showCategories(true);
        tap(0);
        tap(2);
        tap(1);
        // Row 0 is tapped twice and ends unchecked, while rows 1 and 2 stay checked whatever the
        // order of taps.
        tap(0);
        assertEquals(List.of(false, true, true), checks());
        // Selected items come back in list order, Mecha before Skies, although Skies was tapped
        // first.
        assertEquals(List.of("Mecha", "Skies"), titles(adapter.getSelectedItems()));
        assertEquals(List.of("Heroes", "Skies", "Mecha", "Heroes"), told);
    }

    @Test
    public void wrappedSpinnerPutsItsNothingSelectedRowAtZeroAndShiftsTheRest() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ArrayAdapter<String> types = new ArrayAdapter<>(activity, R.layout.simple_spinner_item, new String[]{"image", "gif"});
        WrappedSpinnerAdapter wrapped = new WrappedSpinnerAdapter(types, R.layout.spinner_nothing_selected, activity);
        FrameLayout parent = new FrameLayout(activity);
        // The count is the wrapped count plus one: two types give three rows.
        assertEquals(3, wrapped.getCount());
        // Position 0 is the nothing-selected row, with no item, id -1 and no enabled state, so it
        // cannot be picked; position n maps to wrapped entry n-1, so position 2 has item gif and
        // id 1.
        assertNull(wrapped.getItem(0));
        assertEquals("image", wrapped.getItem(1));
        assertEquals("gif", wrapped.getItem(2));
        assertEquals(-1, wrapped.getItemId(0));
        assertEquals(1, wrapped.getItemId(2));
        assertFalse(wrapped.isEnabled(0));
        assertTrue(wrapped.isEnabled(1));
        // Closed, row 0 shows the choose_type text, while its drop-down view is not a TextView and
        // real rows show their entry text.
        assertEquals(activity.getString(R.string.choose_type), ((TextView) wrapped.getView(0, null, parent)).getText().toString());
        assertEquals("gif", ((TextView) wrapped.getView(2, null, parent)).getText().toString());
        assertFalse(wrapped.getDropDownView(0, null, parent) instanceof TextView);
        assertEquals("image", ((TextView) wrapped.getDropDownView(1, null, parent)).getText().toString());
        // An empty wrapped adapter gives a count of 0, not 1, so no lone nothing-selected row
        // appears.
        assertEquals(0, new WrappedSpinnerAdapter(new ArrayAdapter<String>(activity, R.layout.simple_spinner_item),
                R.layout.spinner_nothing_selected, activity).getCount());
    }

    @Test
    public void theStoredKeysHoldTheServersAnswerAndANewStartReadsThem() {
        Host.boot();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AccountsTest.openTab(controller.get(), AccountsTest.PROFILE);
        controller.get().findViewById(R.id.button_login_nav_me_fragment).performClick();
        // an existing e-mail in other case: the seeded user, under the server's name
        AccountsTest.signIn(controller, shadowOf(controller.get()).getNextStartedActivity(), "Someone", "AIKO@Example.com");
        AppPreferences preferences = new AppPreferences(controller.get());
        // The stored values are the server's: id 1 and its own name, not the typed Someone, so the
        // e-mail was matched regardless of case.
        assertEquals("TRUE", preferences.getString("LOGGED"));
        assertEquals("1", preferences.getString("ID_USER"));
        assertEquals("Aiko Tanaka", preferences.getString("NAME_USER"));
        assertEquals("http://localhost:18089/image/user/1.png", preferences.getString("IMAGE_USER"));
        // The first activity is taken fully down, so the next one can only learn of the session
        // from the stored preferences.
        controller.pause().stop().destroy();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AccountsTest.openTab(main, AccountsTest.PROFILE);
        // Fragments are looked up by tab index, which relies on the fragment manager holding them
        // in tab order.
        View profile = main.getSupportFragmentManager().getFragments().get(AccountsTest.PROFILE).getView();
        View follow = main.getSupportFragmentManager().getFragments().get(AccountsTest.FOLLOW).getView();
        // Signed in from stored keys alone: the Follow content shows and the Profile sign-in block
        // is hidden.
        assertEquals(View.VISIBLE, follow.findViewById(R.id.relative_layout_follow_fragment).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.linear_layout_me_fragment_me).getVisibility());
        assertEquals("Aiko Tanaka", ((TextView) profile.findViewById(R.id.text_view_profile_me_fragment)).getText().toString());
        View trusted = profile.findViewById(R.id.image_view_me_fragement_trusted);
        // The badge is awaited before the follower and wallpaper counts are read, since those show
        // 0 until the stats answer arrives.
        Host.waitFor(() -> trusted.getVisibility() == View.VISIBLE);
        assertEquals("4", ((TextView) profile.findViewById(R.id.text_view_followers_count_fragmenet_me)).getText().toString());
        assertEquals("12", ((TextView) profile.findViewById(R.id.text_view_wallpaper_count_fragmenet_me)).getText().toString());
    }
}
