/*
 * Shows one static text page whose title and body come from two string resource ids held in
 * protected fields. onCreate reads those fields, so a subclass must set them in its constructor,
 * before onCreate runs. The up arrow and the back key both leave with the same slide animation.
 */
package com.lanrafen.studio.anime.wallpaper.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrafen.studio.anime.wallpaper.R;

/**
 * Shows the privacy policy from its string resource.
 */
public class PolicyActivity extends AppCompatActivity {

    /** The page's title and text; TermsActivity shows its own. */
    protected int titleRes = R.string.privacy_policy;
    protected int textRes = R.string.policy_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // titleRes is resolved to text here, while textRes below is passed as an id to
            // setText, which resolves it itself.
            getSupportActionBar().setTitle(getResources().getString(titleRes));
        }
        ((TextView) findViewById(R.id.text_view_page)).setText(textRes);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
