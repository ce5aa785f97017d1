package com.lanrafen.studio.anime.wallpaper.ui;

import com.lanrafen.studio.anime.wallpaper.R;

/**
 * Shows the terms of use from their string resource, on the same page as the policy.
 */
public class TermsActivity extends PolicyActivity {

    public TermsActivity() {
        titleRes = R.string.terms_of_use;
        textRes = R.string.terms_text;
    }
}
