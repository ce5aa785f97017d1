// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.MediaView: the slot a native
// ad's main image or video goes in. The stand-in ads have no media, so it stays empty.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
