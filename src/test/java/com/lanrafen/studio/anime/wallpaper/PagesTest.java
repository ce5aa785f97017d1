/*
 * Robolectric tests that drive the app's secondary pages by building activities, clicking views or
 * menu items, and following each started intent into the next activity. They then check the texts,
 * toasts, finishing state and log lines that result. The @Before hook boots the host and reads the
 * application context, and the @After hook restarts the local API server so that a test which
 * stops it cannot leave the next test offline. The notification tests feed JSON payloads through
 * OneSignal and read the intent the application started. The last two tests call classes from the
 * com.onesignal packages directly.
 */
package com.lanrafen.studio.anime.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lanrafen.studio.anime.wallpaper.ui.AboutActivity;
import com.lanrafen.studio.anime.wallpaper.ui.CategoryActivity;
import com.lanrafen.studio.anime.wallpaper.ui.MainActivity;
import com.lanrafen.studio.anime.wallpaper.ui.PermissionActivity;
import com.lanrafen.studio.anime.wallpaper.ui.PolicyActivity;
import com.lanrafen.studio.anime.wallpaper.ui.SettingsActivity;
import com.lanrafen.studio.anime.wallpaper.ui.SupportActivity;
import com.lanrafen.studio.anime.wallpaper.ui.TermsActivity;
import com.onesignal.OneSignal;
import com.onesignal.f3.k.c_2;
import com.onesignal.f3.k.d_2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    private Context app;

    @Before
    public void startApp() {
        Host.boot();
        // app is used to read expected strings from resources, so the assertions follow the
        // resource values rather than copies of them; it is also the context handed to the
        // package-manager test.
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void restoreServer() {
        // ApiServer.start() returns at once while the server is still up, so this matters only
        // after a test has called stop(). A restart reloads data.json, which drops anything posted
        // during the test, such as support messages.
        apiserver.ApiServer.start();
    }

    /**
     * Takes the next started intent off from's queue, so a later call sees only what was started
     * after it. It checks the target class, then builds expected with that same intent so its
     * extras arrive, and runs create, start and resume. If from started nothing, next is null and
     * this throws a NullPointerException.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /**
     * The policy and terms pages both put their body in text_view_page, so one helper reads either
     * page.
     */
    private static String shown(Activity activity) {
        return ((TextView) activity.findViewById(R.id.text_view_page)).getText().toString();
    }

    /**
     * Throws if no toast has been shown, because getLatestToast is then null, or if the toast's
     * view is not a TextView.
     */
    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void aboutFromTheMenuShowsTheVersionAndOpensPolicyAndTerms() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu click must start AboutActivity, and follow() consumes that intent from main's
        // queue.
        shadowOf(main).clickMenuItem(R.id.action_about);
        AboutActivity about = follow(main, AboutActivity.class);
        assertEquals("v1.0", ((TextView) about.findViewById(R.id.Version)).getText().toString());

        about.findViewById(R.id.PV).performClick();
        PolicyActivity policy = follow(about, PolicyActivity.class);
        assertEquals(app.getString(R.string.policy_text), shown(policy));
        // Pressing up finishes only the policy page; about stays live, so its other link can still
        // be clicked below.
        shadowOf(policy).clickMenuItem(android.R.id.home);
        assertTrue(policy.isFinishing());

        about.findViewById(R.id.TV).performClick();
        assertEquals(app.getString(R.string.terms_text), shown(follow(about, TermsActivity.class)));
    }

    @Test
    public void supportRefusesAnEmptyMessageAndSendsOneToTheApi() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.linearLayout_contact_us).performClick();
        SupportActivity support = follow(settings, SupportActivity.class);
        EditText email = support.findViewById(R.id.edit_text_support_email);
        EditText message = support.findViewById(R.id.edit_text_support_message);
        View send = support.findViewById(R.id.button_support_send);

        // A message of spaces only must be refused locally: the field shows the empty-message
        // error and the send button stays enabled, which means no request is in flight.
        email.setText("mika@example.com");
        message.setText("   ");
        send.performClick();
        assertEquals(app.getString(R.string.support_message_empty), message.getError().toString());
        assertTrue(send.isEnabled());

        // With the server down the request fails. The button becoming enabled again marks the end
        // of that attempt, and only then are the no-connection toast and the still-open page
        // checked.
        apiserver.ApiServer.stop();
        message.setText("The lock screen option does nothing on my phone.");
        send.performClick();
        Host.waitFor(send::isEnabled);
        assertEquals(app.getString(R.string.no_connexion), toastText());
        assertFalse(support.isFinishing());

        // The same text is sent again once the server is back. The stub trims the message, answers
        // 400 if it is empty, and otherwise stores it and answers 200, after which the page is
        // expected to finish with the sent toast.
        apiserver.ApiServer.start();
        send.performClick();
        Host.waitFor(support::isFinishing);
        assertEquals(app.getString(R.string.support_sent), toastText());
    }

    @Test
    public void aTappedCategoryNotificationOpensItWithBackAndUpToMain() throws Exception {
        // A payload of type category must become a CategoryActivity intent, started from the
        // application context, whose int extra id and string extra title come from the payload's
        // id and title.
        OneSignal.deliverOpenedNotification(new JSONObject("{\"type\":\"category\",\"id\":6,\"title\":\"Night\"}"));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(6, opened.getIntExtra("id", 0));
        assertEquals("Night", opened.getStringExtra("title"));

        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, opened).setup().get();
        assertEquals("Night", category.getSupportActionBar().getTitle());
        // Back starts MainActivity and finishes the page. A second activity is built from the same
        // intent because the first one is already finishing when up is tested.
        category.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(category).getNextStartedActivity().getComponent().getClassName());
        assertTrue(category.isFinishing());

        CategoryActivity again = Robolectric.buildActivity(CategoryActivity.class, opened).setup().get();
        shadowOf(again).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void otherNotificationsOpenMainAndReceivedOnesAreLogged() throws Exception {
        // A type other than category (here section) and a null payload each open MainActivity.
        OneSignal.deliverOpenedNotification(new JSONObject("{\"type\":\"section\",\"id\":2}"));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        OneSignal.deliverOpenedNotification(null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // A received notification is logged at INFO under the Notification tag with its payload
        // text; only the first log line for that tag is checked.
        OneSignal.deliverReceivedNotification(new JSONObject("{\"note\":\"new wallpapers\"}"));
        ShadowLog.LogItem logged = ShadowLog.getLogsForTag("Notification").get(0);
        assertEquals(Log.INFO, logged.type);
        assertTrue(logged.msg.contains("new wallpapers"));
    }

    @Test
    public void theLauncherShowsTheFourSlidesAboveTheAllowCard() {
        PermissionActivity launcher = Robolectric.setupActivity(PermissionActivity.class);
        ViewPager slides = launcher.findViewById(R.id.view_pager_slides);
        assertEquals(4, slides.getAdapter().getCount());
        assertTrue(Host.texts(slides).contains(app.getString(R.string.slide_title_1)));
        // A ViewPager keeps only pages near the current one, so the loop steps through slides 1 to
        // 3 without smooth scrolling, calling Host.waitFor after each step. Only then is slide 4's
        // title searched among the pager's texts.
        for (int i = 1; i < 4; i++) {
            slides.setCurrentItem(i, false);
            Host.waitFor(() -> true);
        }
        assertTrue(Host.texts(slides).contains(app.getString(R.string.slide_title_4)));

        // Global visible rects compare the layout on screen: the pager must have some height and
        // end at or above the top of the allow card, so the two never overlap.
        Rect pager = new Rect();
        Rect card = new Rect();
        slides.getGlobalVisibleRect(pager);
        launcher.findViewById(R.id.card_view_allow_permission).getGlobalVisibleRect(card);
        assertTrue(pager.height() > 0 && pager.bottom <= card.top);
    }

    @Test
    public void onAPhoneBeforeAndroid6TheAllowCardOpensMainAtOnce() {
        PermissionActivity launcher = Robolectric.setupActivity(PermissionActivity.class);
        // SDK_INT is a static final field, so it is overwritten through reflection and restored in
        // finally. Only the click runs at API 22; the assertions and any later test see the real
        // level.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            launcher.findViewById(R.id.card_view_allow_permission).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Below API 23 permissions are granted at install time, so no runtime request may be made,
        // and MainActivity starts at once while the launcher finishes.
        assertNull(shadowOf(launcher).getLastRequestedPermission());
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void outcomeSourceAndBodyWriteTheirJson() throws Exception {
        d_2 empty = new d_2();
        assertEquals("{\"notification_ids\":[],\"in_app_message_ids\":[]}", empty.e().toString());

        d_2 body = new d_2(new JSONArray("[\"n1\"]"), new JSONArray("[\"m1\"]"));
        assertEquals("[\"m1\"]", body.a().toString());
        assertEquals("[\"n1\"]", body.b().toString());
        body.d(null);
        assertEquals("{\"in_app_message_ids\":[\"m1\"]}", body.e().toString());

        c_2 source = new c_2(null, null);
        assertEquals("{}", source.e().toString());
        assertSame(source, source.c(body).d(empty));
        JSONObject json = source.e();
        assertEquals(body.e().toString(), json.getJSONObject("direct").toString());
        assertEquals(empty.e().toString(), json.getJSONObject("indirect").toString());
        assertNull(source.d(null).e().opt("indirect"));
    }

    @Test
    public void broadcastReceiverCheckFindsOnlyRegisteredReceivers() {
        Intent intent = new Intent("com.example.PUSH");
        assertFalse(com.onesignal.g3.d.a.a(app, intent));

        // The receiver is added to the shadow package manager with a filter for the PUSH action
        // only, so the OTHER intent has no matching filter.
        ComponentName receiver = new ComponentName(app.getPackageName(), "com.example.PushReceiver");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(receiver);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(receiver, new IntentFilter("com.example.PUSH"));
        assertTrue(com.onesignal.g3.d.a.a(app, intent));
        assertFalse(com.onesignal.g3.d.a.a(app, new Intent("com.example.OTHER")));
    }
}
