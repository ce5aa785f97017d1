/*
 * Onboarding screen that shows slides and a card asking for read and write access to external
 * storage. Tapping the card requests both permissions at runtime, or on older Android goes
 * straight to MainActivity. The answer comes back through onRequestPermissionsResult, which opens
 * MainActivity and finishes this activity only when both were granted. After a denial the user
 * stays here and can tap the card again.
 */
package com.lanrafen.studio.anime.wallpaper.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.lanrafen.studio.anime.wallpaper.R;
import com.lanrafen.studio.anime.wallpaper.adapter.SlidePagerAdapter;
import com.lanrafen.studio.anime.wallpaper.util.AppPreferences;

import java.util.Arrays;

public class PermissionActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private CardView allowPermissionCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);

        new AppPreferences(getApplicationContext());

        // The four onboarding slides above the allow card.
        ViewPager slidesPager = (ViewPager) findViewById(R.id.view_pager_slides);
        slidesPager.setAdapter(new SlidePagerAdapter(this, Arrays.asList(1, 2, 3, 4)));

        allowPermissionCard = (CardView) findViewById(R.id.card_view_allow_permission);

        allowPermissionCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestStoragePermissions();
            }
        });

    }

    private void requestStoragePermissions() {

        // Below API 23 the permissions come with the install, so the card opens MainActivity at
        // once.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {

            // Both permissions go into one dialog in this order, and onRequestPermissionsResult
            // reads grantResults by index, so index 0 is read and index 1 is write.
            String[] permissions = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

            // This request code must equal the case label in onRequestPermissionsResult, or the
            // answer is ignored.
            ActivityCompat.requestPermissions(this,
                    permissions,
                    786);
        } else {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            overridePendingTransition(R.anim.enter, R.anim.exit);
            // Finishing removes this screen from the back stack, so Back from MainActivity does
            // not return to the onboarding.
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        switch( requestCode ) {

            case 786: {

                // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when
                // both results are granted; one denial gives -1 and the user stays on this screen.
                if( (grantResults.length > 0) && (grantResults[0] + grantResults[1]) == PackageManager.PERMISSION_GRANTED ) {
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                    finish();
                }
            }
            break;
        }
    }
}
