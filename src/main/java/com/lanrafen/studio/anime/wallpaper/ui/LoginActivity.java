/*
 * Only the name is checked before any request; the e-mail is trimmed and sent even when empty. A
 * modal progress dialog covers the request, and on a usable answer the returned values are copied
 * into AppPreferences and the screen finishes, returning to the screen that opened it. Every
 * failure keeps the screen open with an error toast, so the user can retry.
 */
package com.lanrafen.studio.anime.wallpaper.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.lanrafen.studio.anime.wallpaper.R;
import com.lanrafen.studio.anime.wallpaper.api.ApiClient;
import com.lanrafen.studio.anime.wallpaper.api.ApiService;
import com.lanrafen.studio.anime.wallpaper.model.ApiResponse;
import com.lanrafen.studio.anime.wallpaper.util.AppPreferences;

import es.dmoral.toasty.Toasty;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-in with a name and an e-mail address: the API answers with the user of that e-mail or a new
 * one, which is stored as LOGGED, ID_USER, NAME_USER and IMAGE_USER before the screen closes.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText nameInput, emailInput;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle(R.string.login);
        nameInput = (EditText) findViewById(R.id.edit_text_login_name);
        emailInput = (EditText) findViewById(R.id.edit_text_login_email);
        Button loginButton = (Button) findViewById(R.id.button_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        String name = nameInput.getText().toString().trim();
        if (name.isEmpty()) {
            nameInput.setError(getString(R.string.name_required));
            return;
        }
        // The true argument makes the dialog indeterminate; both callbacks dismiss it before
        // anything else.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.operation_progress), true);
        ApiClient.getClient().create(ApiService.class).login(name, emailInput.getText().toString().trim()).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                progressDialog.dismiss();
                // This only logs answers outside the 2xx range; the check on the next line decides
                // what the user sees.
                ApiClient.checkResponse(LoginActivity.this, response);
                // An HTTP error and an empty body are handled alike: nothing is stored and the
                // screen stays open.
                if (!response.isSuccessful() || response.body() == null) {
                    Toasty.error(LoginActivity.this, getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
                    return;
                }
                AppPreferences preferences = new AppPreferences(getApplicationContext());
                // Values arrive as a name and value list rather than fields; names other than
                // these three are ignored, and a name missing from the answer leaves its stored
                // value as it was.
                for (ApiResponse.Value value : response.body().getValues()) {
                    if (value.getName().equals("id")) {
                        preferences.putString("ID_USER", value.getValue());
                    } else if (value.getName().equals("name")) {
                        preferences.putString("NAME_USER", value.getValue());
                    } else if (value.getName().equals("image")) {
                        preferences.putString("IMAGE_USER", value.getValue());
                    }
                }
                // Written after the loop; MainActivity compares this key with "TRUE" to choose
                // between the upload and login screens.
                preferences.putString("LOGGED", "TRUE");
                // Finishing returns to the caller; if that is MainActivity and it called
                // requestLogin, its onResume refreshes the Follow and Profile tabs.
                finish();
            }

            @Override
            public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                // Retrofit calls this on network or conversion errors; HTTP error codes come to
                // onResponse instead.
                Toasty.error(LoginActivity.this, getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
