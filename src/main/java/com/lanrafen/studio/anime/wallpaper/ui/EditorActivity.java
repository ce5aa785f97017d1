/*
 * Lets the user adjust a downloaded wallpaper image and hand the result back to the calling
 * activity. onCreate builds the GPU filter chain, binds views, starts a Glide load of the URL
 * passed in the "wallpaper" extra and wires the controls. The load callback fills the three bitmap
 * fields that the blur, crop and save paths share. Blur and crop put new bitmaps in currentBitmap,
 * which photoView shows, while saturation, contrast and brightness only change the filters drawn
 * by gpuImageView. The done button encodes currentBitmap as JPEG into the static resultBytes and
 * finishes with RESULT_OK.
 */
package com.lanrafen.studio.anime.wallpaper.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.jackandphantom.blurimage.BlurImage;
import com.lanrafen.studio.anime.wallpaper.ImageLoader;
import com.lanrafen.studio.anime.wallpaper.R;
import com.lanrafen.studio.anime.wallpaper.progress.ProgressListener;
import com.lanrafen.studio.anime.wallpaper.progress.ProgressManager;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

public class EditorActivity extends AppCompatActivity {
    /**
     * Holds the JPEG of the last saved result. saveResult sets it before finish, and it is static
     * so it outlives this instance. The result Intent carries only a flag, so a reader takes the
     * image from here.
     */
    public static byte[] resultBytes;
    private String wallpaperUrl;
    /**
     * Base image that the blur is computed from. It starts as the downloaded bitmap and each crop
     * result replaces it, so blurring after a crop blurs the cropped image. It is null until the
     * load finishes, which the blur handler checks.
     */
    private Bitmap originalBitmap = null;
    /**
     * Image that saveResult encodes: the base image, or its blur when blurAmount is above zero.
     */
    private Bitmap currentBitmap;
    private PhotoView photoView;
    private LinearLayout blurButton, contrastButton, brightnessButton, saturationButton, doneButton, cropButton;
    private ImageView blurIcon, contrastIcon, brightnessIcon, saturationIcon;
    private TextView blurLabel, contrastLabel, brightnessLabel, saturationLabel;

    private AppCompatSeekBar blurSeekBar, contrastSeekBar, brightnessSeekBar, saturationSeekBar;
    private RelativeLayout blurLayout, contrastLayout, brightnessLayout, saturationLayout;
    private RelativeLayout closeLayout;
    private ImageView checkImage;

    private TextView contrastProgressText, brightnessProgressText, saturationProgressText, blurProgressText;
    private GPUImageView gpuImageView;
    private GPUImageFilterGroup filterGroup;
    private GPUImageSaturationFilter saturationFilter;
    private GPUImageContrastFilter contrastFilter;
    private GPUImageBrightnessFilter brightnessFilter;
    private GPUImageRGBFilter extraFilter;

    /**
     * Raw blur seek bar progress, not scaled. Zero means no blur, which both onActivityResult and
     * the blur handler test.
     */
    private float blurAmount = 0.0F;
    /**
     * Scaled filter values as the seek bar handlers set them. They start at zero, but the filters
     * keep their own defaults until a bar is moved.
     */
    private float contrastAmount = 0.0F;
    private float brightnessAmount = 0.0F;
    private float saturationAmount = 0.0F;
    LinearLayout progressLayout;
    AVLoadingIndicatorView loadingIndicator;
    /**
     * One of these names is picked at random for the loading indicator each time the activity is
     * created.
     */
    String[] indicatorNames = {"BallClipRotateIndicator", "BallClipRotatePulseIndicator", "SquareSpinIndicator",
            "BallClipRotateMultipleIndicator", "BallZigZagDeflectIndicator", "LineScalePulseOutIndicator",
            "TriangleSkewSpinIndicator"};
    TextView percentageText;

    /**
     * Downloaded bitmap as first loaded. Only cropImage reads it, so every crop starts from the
     * full download rather than from an earlier crop.
     */
    private Bitmap sourceBitmap = null;


    /**
     * Wires every control. The handlers dereference the views and filters, so initViews and
     * initFilters must run first.
     */
    private void setupClickListeners() {
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the download finishes, sourceBitmap is null. cropImage does not catch the
                // NullPointerException from compressing it, so it lands here and shows the loading
                // message.
                try {
                    cropImage(1);
                } catch (Exception e) {
                    Toast.makeText(EditorActivity.this, "Image is Loading", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Tool codes are 0 blur, 1 brightness, 2 contrast and 3 saturation. The close button
        // passes 19, which matches no tool, so selectTool only hides every panel and the close
        // button.
        blurButton.setOnClickListener(v -> selectTool(0));
        contrastButton.setOnClickListener(v -> selectTool(2));
        brightnessButton.setOnClickListener(v -> selectTool(1));
        saturationButton.setOnClickListener(v -> selectTool(3));
        closeLayout.setOnClickListener(v -> selectTool(19));

        doneButton.setOnClickListener(v -> {
            saveResult();
        });

        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are handled, and nothing happens before the image is loaded.
                if (!fromUser) return;
                if (originalBitmap == null) return;

                blurAmount = progress;
                blurProgressText.setText(progress + " %");


                // Blur always starts from originalBitmap, so moving the bar back down lowers the
                // blur instead of stacking it. At zero the unblurred base is shown again.
                if (blurAmount == 0) {
                    currentBitmap = originalBitmap;
                    photoView.setImageBitmap(currentBitmap);
                } else {
                    // Two blur jobs run on the same input: this one yields the bitmap kept in
                    // currentBitmap for saving, and the next draws into photoView.
                    BlurImage bitmapBlur = BlurImage.with(EditorActivity.this.getApplicationContext());
                    bitmapBlur.load(EditorActivity.this.originalBitmap);
                    bitmapBlur.intensity(EditorActivity.this.blurAmount);
                    bitmapBlur.Async(true);
                    currentBitmap = bitmapBlur.getImageBlur();

                    // Blur the original bitmap again, straight into photoView
                    BlurImage viewBlur = BlurImage.with(EditorActivity.this.getApplicationContext());
                    viewBlur.load(EditorActivity.this.originalBitmap);
                    viewBlur.intensity(EditorActivity.this.blurAmount);
                    viewBlur.Async(true);
                    viewBlur.into(photoView);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        saturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) return;

                // Progress 15 gives saturation 1.5. Only the filter drawn by gpuImageView changes;
                // currentBitmap stays as it was.
                saturationAmount = progress / 10.0f;
                saturationProgressText.setText(progress + " °");
                // The same filter object is changed in place, and the group is set on gpuImageView
                // again so it draws with the new value.
                saturationFilter.setSaturation(saturationAmount);
                gpuImageView.setFilter(filterGroup);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) return;
                // Progress 10 gives contrast 1.0; the shown percentage is the raw progress.
                contrastAmount = progress / 10.0f;
                contrastProgressText.setText(progress + " %");
                contrastFilter.setContrast(contrastAmount);
                gpuImageView.setFilter(filterGroup);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) return;
                // This divides by 100, unlike the other two: progress 25 gives brightness 0.25.
                brightnessAmount = progress / 100.0f;
                brightnessProgressText.setText(progress + " %");
                brightnessFilter.setBrightness(brightnessAmount);
                gpuImageView.setFilter(filterGroup);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Builds the one filter chain used for the activity's lifetime; the seek bar handlers mutate
     * these filter objects rather than replacing them. A group runs its filters in the order
     * added, so saturation is applied first and the RGB filter last.
     */
    private void initFilters() {
        filterGroup = new GPUImageFilterGroup();
        saturationFilter = new GPUImageSaturationFilter();
        contrastFilter = new GPUImageContrastFilter();
        brightnessFilter = new GPUImageBrightnessFilter();
        extraFilter = new GPUImageRGBFilter();
        filterGroup.addFilter(saturationFilter);
        filterGroup.addFilter(contrastFilter);
        filterGroup.addFilter(brightnessFilter);
        filterGroup.addFilter(extraFilter);
    }

    private void loadImage() {
        // The listener is registered before the request starts so download progress updates the
        // percentage text. Both callbacks remove it so it is not kept after the load ends.
        final LoadingProgressListener progressListener = new LoadingProgressListener();
        ProgressManager.addListener(progressListener);
        ImageLoader.withActivity(this).asBitmap().load(wallpaperUrl).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException exception, Object model, Target<Bitmap> target,
                                        boolean isFirstResource) {
                ProgressManager.removeListener(progressListener);
                // Returning false leaves failure handling to Glide, and the progress layout stays
                // visible.
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target,
                                           DataSource dataSource, boolean isFirstResource) {
                // All three bitmap fields point at the same downloaded object until a crop or blur
                // replaces one of them.
                gpuImageView.setImage(bitmap);
                originalBitmap = bitmap;
                sourceBitmap = bitmap;
                currentBitmap = bitmap;
                ProgressManager.removeListener(progressListener);
                progressLayout.setVisibility(View.GONE);
                photoView.setImageBitmap(bitmap);
                // Returning false lets Glide go on to deliver the bitmap to the
                // BitmapImageViewTarget as well.
                return false;
            }
        }).into(new BitmapImageViewTarget(photoView));
    }

    private void initViews() {
        gpuImageView = (GPUImageView) findViewById(R.id.gpu_image_view_editor_activity);
        checkImage = (ImageView) findViewById(R.id.image_view_editor_activity_check);
        photoView = (PhotoView) findViewById(R.id.photo_view_edit_activity);
        brightnessSeekBar = (AppCompatSeekBar) findViewById(R.id.seek_bar_editor_activity_brightness);
        blurSeekBar = (AppCompatSeekBar) findViewById(R.id.seek_bar_editor_activity_blur);
        contrastSeekBar = (AppCompatSeekBar) findViewById(R.id.seek_bar_editor_activity_contrast);
        saturationSeekBar = (AppCompatSeekBar) findViewById(R.id.seek_bar_editor_activity_saturation);
        contrastLayout = (RelativeLayout) findViewById(R.id.relative_layout_editor_activity_contrast);
        brightnessLayout = (RelativeLayout) findViewById(R.id.relative_layout_editor_activity_brightness);
        blurLayout = (RelativeLayout) findViewById(R.id.relative_layout_editor_activity_blur);
        saturationLayout = (RelativeLayout) findViewById(R.id.relative_layout_editor_activity_saturation);
        blurLabel = (TextView) findViewById(R.id.text_view_editor_activity_blur);
        blurIcon = (ImageView) findViewById(R.id.image_view_editor_activity_blur);
        blurButton = (LinearLayout) findViewById(R.id.linear_layout_editor_activity_blur);
        contrastLabel = (TextView) findViewById(R.id.text_view_editor_activity_contrast);
        contrastIcon = (ImageView) findViewById(R.id.image_view_editor_activity_contrast);
        contrastButton = (LinearLayout) findViewById(R.id.linear_layout_editor_activity_contrast);
        saturationButton = (LinearLayout) findViewById(R.id.linear_layout_editor_activity_saturation);
        brightnessLabel = (TextView) findViewById(R.id.text_view_editor_activity_brightness);
        brightnessIcon = (ImageView) findViewById(R.id.image_view_editor_activity_brightness);
        brightnessButton = (LinearLayout) findViewById(R.id.linear_layout_editor_activity_brightness);
        brightnessProgressText = (TextView) findViewById(R.id.text_view_progress_editor_activity_brightness);
        blurProgressText = (TextView) findViewById(R.id.text_view_progress_editor_activity_blur);
        contrastProgressText = (TextView) findViewById(R.id.text_view_progress_editor_activity_contrast);
        saturationLabel = (TextView) findViewById(R.id.text_view_editor_activity_saturation);
        saturationProgressText = (TextView) findViewById(R.id.text_view_progress_editor_activity_saturation);
        saturationIcon = (ImageView) findViewById(R.id.image_view_editor_activity_saturation);
        closeLayout = (RelativeLayout) findViewById(R.id.relative_layout_editor_activity_close);
        cropButton = (LinearLayout) findViewById(R.id.linear_layout_editor_activity_crop);
        doneButton = (LinearLayout) findViewById(R.id.linear_layout_editor_activity_done);
    }

    private void initProgressView() {
        percentageText = (TextView) findViewById(R.id.percentage);
        // The font file must be present in assets, or createFromAsset throws.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Pattaya-Regular.ttf");
        percentageText.setTypeface(typeface);
        progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.avloading);
        Random random = new Random();
        // nextInt(length) returns 0 to length - 1, so any of the seven names can be chosen.
        String indicator = indicatorNames[random.nextInt(indicatorNames.length)];
        Log.e("Anim", "is " + indicator);
        loadingIndicator.setIndicator(indicator);
    }

    /**
     * Writes the downloaded image to a file, offers it to the cropper with a fixed 9:16 frame and
     * starts it with requestCode. onActivityResult handles the outcome only when the code is 1,
     * the value the crop button passes.
     */
    public void cropImage(int requestCode) {
        // Without storage write permission, this only asks for it with request code 0 and returns.
        // The crop starts on a later call once the permission is held.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        } else {
            // The cropper works on a file, so the loaded bitmap is written out first
            String directory = Environment.getExternalStorageDirectory().toString();
            // The name is fixed, so each crop overwrites the previous file in the storage root.
            File file = new File(directory, "FitnessGirl.jpg");
            // The stream is closed whatever happens; a file that could not be written is not
            // handed to the cropper.
            try (OutputStream stream = new FileOutputStream(file)) {
                sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                stream.flush();
                stream.close();
                // This also adds the written image to the device's media store, so each crop adds
                // a gallery entry.
                MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), file.getName(),
                        file.getName());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            // FileProvider needs a provider declared with the package name plus ".provider" as its
            // authority, or getUriForFile throws.
            CropImage.ActivityBuilder builder = CropImage.activity(
                    FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file));
            builder.setGuidelines(CropImageView.Guidelines.ON);
            builder.setActivityTitle("");
            builder.setGuidelinesColor(Color.WHITE);
            builder.setAllowRotation(true);
            builder.setScaleType(CropImageView.ScaleType.FIT_CENTER);
            builder.setCropShape(CropImageView.CropShape.RECTANGLE);
            builder.setActivityMenuIconColor(Color.WHITE);
            // With a fixed ratio the frame cannot be resized out of 9:16, a portrait shape.
            builder.setFixAspectRatio(true);
            builder.setAspectRatio(9, 16);
            builder.setCropMenuCropButtonIcon(R.drawable.ic_check_white_48dp);
            startActivityForResult(builder.getIntent(this), requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1 is the request code the crop button passes to cropImage.
        if (requestCode == 1) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            String message;
            String tag;
            if (resultCode == RESULT_OK) {
                Uri uri = result.getUri();
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    // The crop replaces the base image, and the current blur level is applied to
                    // it again so the view keeps the same look. sourceBitmap is left as the
                    // download.
                    originalBitmap = bitmap;
                    if (blurAmount == 0.0F) {
                        currentBitmap = bitmap;
                        photoView.setImageBitmap(bitmap);
                        return;
                    }
                    BlurImage bitmapBlur = BlurImage.with(getApplicationContext());
                    bitmapBlur.load(originalBitmap);
                    bitmapBlur.intensity(blurAmount);
                    bitmapBlur.Async(true);
                    currentBitmap = bitmapBlur.getImageBlur();
                    BlurImage viewBlur = BlurImage.with(getApplicationContext());
                    viewBlur.load(originalBitmap);
                    viewBlur.intensity(blurAmount);
                    viewBlur.Async(true);
                    viewBlur.into(photoView);
                    return;
                } catch (Exception exception) {
                    exception.printStackTrace();
                    message = exception.getMessage();
                    tag = "Error";
                }
            } else {
                // Any non-OK result other than the cropper's error code, such as a cancel, leaves
                // the image unchanged.
                if (resultCode != CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    return;
                }
                message = result.getError().getMessage();
                tag = "Crop Error";
            }
            Log.e(tag, message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        // The starting activity must supply the image URL as the "wallpaper" extra. With no
        // extras, getExtras returns null and this line throws.
        wallpaperUrl = getIntent().getExtras().getString("wallpaper");
        // Filters and views are set up before setupClickListeners, whose handlers use both.
        initFilters();
        initViews();
        // The progress views are bound before loadImage, whose ready callback can run at once
        // for a cached image and hides them.
        initProgressView();
        loadImage();
        setupClickListeners();
    }

    /**
     * Encodes currentBitmap at JPEG quality 100. That bitmap holds the crop and blur; the filter
     * values set on gpuImageView are not part of it.
     */
    public void saveResult() {
        Bitmap bitmap = currentBitmap;
        if (bitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            resultBytes = stream.toByteArray();
            Intent intent = new Intent();
            intent.putExtra("result", "ok");
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // Before the image is loaded, nothing is saved and the activity stays open.
            Log.e("Error", "Null");
        }
    }

    /**
     * Highlights the chosen tool and shows only its panel. Every icon and label is first reset to
     * the primary color and every panel hidden, so at most one panel is open afterward. A code
     * outside 0 to 3 returns after the reset with nothing shown.
     */
    public void selectTool(int tool) {
        blurIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.primary_text),
                PorterDuff.Mode.SRC_IN);
        blurLabel.setTextColor(getResources().getColor(R.color.primary_text));
        contrastIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.primary_text),
                PorterDuff.Mode.SRC_IN);
        contrastLabel.setTextColor(getResources().getColor(R.color.primary_text));
        brightnessIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.primary_text),
                PorterDuff.Mode.SRC_IN);
        brightnessLabel.setTextColor(getResources().getColor(R.color.primary_text));
        saturationIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.primary_text),
                PorterDuff.Mode.SRC_IN);
        saturationLabel.setTextColor(getResources().getColor(R.color.primary_text));
        brightnessLayout.setVisibility(View.GONE);
        contrastLayout.setVisibility(View.GONE);
        blurLayout.setVisibility(View.GONE);
        saturationLayout.setVisibility(View.GONE);
        closeLayout.setVisibility(View.GONE);
        RelativeLayout layout;
        if (tool != 0) {
            if (tool != 1) {
                if (tool != 2) {
                    if (tool != 3) {
                        return;
                    }
                    saturationIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                            R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                    saturationLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                    layout = saturationLayout;
                } else {
                    contrastIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                            R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                    contrastLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                    layout = contrastLayout;
                }
            } else {
                brightnessIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                        R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                brightnessLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                layout = brightnessLayout;
            }
        } else {
            blurIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                    R.color.colorAccent), PorterDuff.Mode.SRC_IN);
            blurLabel.setTextColor(getResources().getColor(R.color.colorAccent));
            layout = blurLayout;
        }
        // The close button appears with any panel, and through code 19 it hides that panel again.
        layout.setVisibility(View.VISIBLE);
        closeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Receives download progress for the image request and mirrors it in the percentage text.
     */
    class LoadingProgressListener implements ProgressListener {
        @Override
        public void onProgress(long bytesRead, long totalBytes, boolean done, GlideException exception) {
            // For example, 512 of 2048 bytes gives 25. With totalBytes 0, the float division
            // yields NaN or Infinity, which the cast turns into 0 or Integer.MAX_VALUE.
            int percent = (int) ((float) bytesRead / totalBytes * 100.0F);
            Log.e("TAG", "Progress " + percent);
            // View updates are posted to the main looper so they run on the UI thread, whichever
            // thread reports progress.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    percentageText.setText(percent + "%");
                    // The layout is hidden at exactly 100; onResourceReady also hides it.
                    if (percent == 100) {
                        progressLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

}
