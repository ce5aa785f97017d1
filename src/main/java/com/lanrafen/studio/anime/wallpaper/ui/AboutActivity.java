/*
 * Shows an about screen that fills a version label from the package manager and wires two text
 * views that open PolicyActivity and TermsActivity with an enter/exit animation. Both the back key
 * and the toolbar up arrow go through onBackPressed, so either way out plays the same slide
 * animation.
 */
package com.lanrafen.studio.anime.wallpaper.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrafen.studio.anime.wallpaper.R;

public class AboutActivity extends AppCompatActivity {

    private TextView versionView;
    private TextView policyView, termsView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed so the slide pair replaces the default transition of the
        // activity being finished.
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setTitle(getResources().getString(R.string.about));

        // bind views
        versionView = findViewById(R.id.Version);
        policyView = findViewById(R.id.PV);
        termsView = findViewById(R.id.TV);

        // policy view click listener
        policyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), PolicyActivity.class);
                startActivity(i);
                // Must follow startActivity so the enter/exit pair applies to this launch instead
                // of the default transition.
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

        //terms view click listener
        termsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), TermsActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

        // load app version name
        try {
            // Flags 0 asks for no extra package data, since only versionName is read; on
            // NameNotFoundException the trace is printed and the label keeps whatever text the
            // layout gives it.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            // A versionName of 1.4 is shown as v1.4.
            versionView.setText("v" + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The up arrow reuses onBackPressed so it gets the same slide animation; other menu
            // items fall through to the superclass.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
