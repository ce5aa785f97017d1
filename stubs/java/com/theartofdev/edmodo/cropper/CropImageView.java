// Stand-in for Android-Image-Cropper's com.theartofdev.edmodo.cropper.CropImageView (not served by
// any registry here). The app never shows the cropping view itself; it uses this class only for
// the option enums it passes to CropImage.ActivityBuilder and for the crop result type.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public class CropImageView {

    private CropImageView() {
    }

    public enum Guidelines {
        ON
    }

    public enum ScaleType {
        FIT_CENTER
    }

    public enum CropShape {
        RECTANGLE
    }

    /** The outcome of a crop: the cropped image's Uri, or the error that stopped it. */
    public static class CropResult {

        private final Uri uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
