// Stand-in for Android-Image-Cropper's com.theartofdev.edmodo.cropper.CropImageActivity (not
// served by any registry here). Without showing a screen it decodes the source image, cuts the
// largest centred rectangle of the asked aspect ratio (the whole image when the ratio is not
// fixed), writes it as a JPEG into the cache folder and finishes with RESULT_OK and the file's
// Uri; when that fails it finishes with CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE and the
// exception. It must be declared in the app's manifest.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        try {
            result.putExtra(CropImage.EXTRA_RESULT_URI, crop(getIntent()));
            setResult(RESULT_OK, result);
        } catch (IOException | RuntimeException e) {
            result.putExtra(CropImage.EXTRA_RESULT_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }

    private Uri crop(Intent request) throws IOException {
        Uri source = request.getParcelableExtra(CropImage.EXTRA_SOURCE);
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode the image at " + source);
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        if (request.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT_RATIO, false)) {
            long ratioX = request.getIntExtra(CropImage.EXTRA_ASPECT_RATIO_X, 1);
            long ratioY = request.getIntExtra(CropImage.EXTRA_ASPECT_RATIO_Y, 1);
            if (width * ratioY > height * ratioX) {
                // Wider than the ratio: full height, narrower width.
                cropWidth = (int) Math.max(1, height * ratioX / ratioY);
            } else {
                // Taller than (or exactly) the ratio: full width, lower height.
                cropHeight = (int) Math.max(1, width * ratioY / ratioX);
            }
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2,
                cropWidth, cropHeight);

        File file = File.createTempFile("cropped", ".jpg", getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }
}
