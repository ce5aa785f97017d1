/*
 * Collects one wallpaper upload and posts it as a multipart request. onCreate wires the views and
 * starts loadChoices, which fetches categories and colours in two independent calls and builds a
 * selectable grid adapter for each call that succeeds. Picking an image stores its Uri through
 * onActivityResult and shows a preview. upload then validates the input, reads the whole image
 * into memory and turns the selections into comma-joined id lists. It sends them with the stored
 * user id under a progress dialog that both callbacks dismiss, and a successful response closes
 * the screen.
 */
package com.lanrafen.studio.anime.wallpaper.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrafen.studio.anime.wallpaper.ImageLoader;
import com.lanrafen.studio.anime.wallpaper.R;
import com.lanrafen.studio.anime.wallpaper.adapter.SelectableCategoryAdapter;
import com.lanrafen.studio.anime.wallpaper.adapter.SelectableCategoryViewHolder;
import com.lanrafen.studio.anime.wallpaper.adapter.SelectableColorAdapter;
import com.lanrafen.studio.anime.wallpaper.adapter.SelectableColorViewHolder;
import com.lanrafen.studio.anime.wallpaper.adapter.WrappedSpinnerAdapter;
import com.lanrafen.studio.anime.wallpaper.api.ApiClient;
import com.lanrafen.studio.anime.wallpaper.api.ApiService;
import com.lanrafen.studio.anime.wallpaper.model.ApiResponse;
import com.lanrafen.studio.anime.wallpaper.model.Category;
import com.lanrafen.studio.anime.wallpaper.model.Tag;
import com.lanrafen.studio.anime.wallpaper.util.AppPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import es.dmoral.toasty.Toasty;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Upload of a wallpaper by the signed-in user: an image from the picker, a title, categories and
 * colours (several of each) and a type. The server keeps it under review.
 */
public class UploadActivity extends AppCompatActivity implements SelectableCategoryViewHolder.Listener, SelectableColorViewHolder.Listener {

    /**
     * This request code is matched in onActivityResult to recognise the image picker's result.
     */
    private static final int PICK_IMAGE = 1;

    private ImageView imageView;
    private EditText titleInput;
    private Spinner typeSpinner;
    private RecyclerView categoriesList, colorsList;
    private SelectableCategoryAdapter categoryAdapter;
    private SelectableColorAdapter colorAdapter;
    /**
     * Null until an image has been picked; upload refuses to run while it is null.
     */
    private Uri imageUri;
    /**
     * Shown in upload and dismissed by whichever request callback runs.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        setTitle(R.string.upload_title);
        imageView = (ImageView) findViewById(R.id.image_view_upload);
        titleInput = (EditText) findViewById(R.id.edit_text_upload_title);
        typeSpinner = (Spinner) findViewById(R.id.spinner_upload_type);
        categoriesList = (RecyclerView) findViewById(R.id.recycle_view_upload_categories);
        colorsList = (RecyclerView) findViewById(R.id.recycle_view_upload_colors);
        // Both selection grids show two columns.
        categoriesList.setLayoutManager(new GridLayoutManager(this, 2));
        colorsList.setLayoutManager(new GridLayoutManager(this, 2));

        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item, getResources().getStringArray(R.array.upload_types));
        typeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        // The type adapter is wrapped so the spinner opens on a placeholder row from
        // spinner_nothing_selected instead of on the first upload type.
        typeSpinner.setAdapter(new WrappedSpinnerAdapter(typeAdapter, R.layout.spinner_nothing_selected, this));

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });
        ((Button) findViewById(R.id.button_upload)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
            }
        });
        loadChoices();
    }

    private void loadChoices() {
        ApiService service = ApiClient.getClient().create(ApiService.class);
        // The two requests run independently. When one fails, its grid keeps no adapter, and
        // upload then sends that list as an empty string.
        service.getCategories().enqueue(new Callback<List<Category>>() {
            @Override
            public void onResponse(@NonNull Call<List<Category>> call, @NonNull Response<List<Category>> response) {
                // checkResponse sees every response, successful or not, before the success check.
                ApiClient.checkResponse(UploadActivity.this, response);
                if (response.isSuccessful()) {
                    // Selection state lives in the adapter and is read back from it in upload; the
                    // listener callbacks below do nothing.
                    categoryAdapter = new SelectableCategoryAdapter(UploadActivity.this, response.body(), true, UploadActivity.this);
                    categoriesList.setAdapter(categoryAdapter);
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Category>> call, @NonNull Throwable t) {
                Toasty.error(UploadActivity.this, getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
            }
        });
        service.getColors().enqueue(new Callback<List<Tag>>() {
            @Override
            public void onResponse(@NonNull Call<List<Tag>> call, @NonNull Response<List<Tag>> response) {
                ApiClient.checkResponse(UploadActivity.this, response);
                if (response.isSuccessful()) {
                    colorAdapter = new SelectableColorAdapter(UploadActivity.this, response.body(), true, UploadActivity.this);
                    colorsList.setAdapter(colorAdapter);
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Tag>> call, @NonNull Throwable t) {
                Toasty.error(UploadActivity.this, getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a result without a Uri leaves any earlier choice and preview in
        // place.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            imageUri = data.getData();
            ImageLoader.withActivity(this).load(imageUri).into(imageView);
        }
    }

    /**
     * Required by the listener interfaces. Selections are read from the adapters at upload time,
     * so a tap needs no handling here.
     */
    @Override
    public void onCategorySelected(Category item) {
    }

    @Override
    public void onColorSelected(Tag item) {
    }

    /**
     * The checks run in this order and stop at the first failure: an image is picked, the trimmed
     * title is non-empty, a type is chosen.
     */
    private void upload() {
        String title = titleInput.getText().toString().trim();
        if (imageUri == null) {
            Toasty.warning(this, getString(R.string.image_required), Toast.LENGTH_SHORT, true).show();
            return;
        }
        if (title.isEmpty()) {
            titleInput.setError(getString(R.string.title_required));
            return;
        }
        // Position 0 is the wrapped adapter's "nothing selected" row.
        if (typeSpinner.getSelectedItemPosition() == 0) {
            Toasty.warning(this, getString(R.string.choose_type), Toast.LENGTH_SHORT, true).show();
            return;
        }
        byte[] bytes;
        // The whole image is copied into a byte array in 8192-byte chunks before the request is
        // built, so the request body holds the full file in memory. A read error aborts with the
        // upload-failed toast and sends nothing.
        try (InputStream in = getContentResolver().openInputStream(imageUri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            bytes = out.toByteArray();
        } catch (IOException e) {
            Toasty.error(this, getString(R.string.upload_failed), Toast.LENGTH_SHORT).show();
            return;
        }
        String mime = getContentResolver().getType(imageUri);
        // The last path segment of the Uri becomes the file name of the "image" form part.
        MultipartBody.Part image = MultipartBody.Part.createFormData("image", imageUri.getLastPathSegment(),
                RequestBody.create(MediaType.parse(mime == null ? "image/*" : mime), bytes));
        // Ids are collected as strings and joined with commas, so selected categories 3 and 7 go
        // out as "3,7". No selection, or no adapter, gives an empty string.
        List<String> categories = new ArrayList<>();
        if (categoryAdapter != null) {
            for (Category category : categoryAdapter.getSelectedItems()) {
                categories.add(String.valueOf(category.getId()));
            }
        }
        List<String> colors = new ArrayList<>();
        if (colorAdapter != null) {
            for (Tag color : colorAdapter.getSelectedColors()) {
                colors.add(String.valueOf(color.getId()));
            }
        }
        // The signed-in user's id is read from preferences under ID_USER and sent as a text part.
        String user = new AppPreferences(this).getString("ID_USER");

        // Indeterminate progress dialog, kept in the field so either callback can dismiss it.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.operation_progress), true);
        ApiClient.getClient().create(ApiService.class).uploadWallpaper(image, text(title), text(TextUtils.join(",", categories)),
                text(TextUtils.join(",", colors)), text((String) typeSpinner.getSelectedItem()), text(user)).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                // The dialog is dismissed before anything else, so it never outlives the request
                // whatever the status.
                progressDialog.dismiss();
                ApiClient.checkResponse(UploadActivity.this, response);
                if (response.isSuccessful()) {
                    Toasty.success(UploadActivity.this, getString(R.string.upload_done), Toast.LENGTH_LONG).show();
                    // Only a successful status closes the screen; on an error status the form
                    // keeps its input for another try.
                    finish();
                } else {
                    Toasty.error(UploadActivity.this, getString(R.string.upload_failed), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                Toasty.error(UploadActivity.this, getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Wraps a value as a text/plain part for the multipart request.
     */
    private static RequestBody text(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }
}
