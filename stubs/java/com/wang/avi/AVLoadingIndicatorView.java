// Stand-in for AVLoadingIndicatorView's com.wang.avi.AVLoadingIndicatorView (not served by any
// registry here): the platform's indeterminate spinner. setIndicator takes the name of one of the
// library's animations; the stand-in has only the spinner, so every name shows the same one.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {

    public AVLoadingIndicatorView(Context context) {
        super(context);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Any name gives the same spinner. */
    public void setIndicator(String indicatorName) {
    }
}
