/*
 * Sends a support message to the API from a two-field form and closes the screen once the message
 * is accepted. The send button runs sendMessage, which checks only that the trimmed message is
 * non-empty, then disables the button and enqueues one request. Both callbacks enable the button
 * again, so a refused or failed send can be retried. Up and back leave with the same slide
 * animation.
 */
package com.lanrafen.studio.anime.wallpaper.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrafen.studio.anime.wallpaper.R;
import com.lanrafen.studio.anime.wallpaper.api.ApiClient;
import com.lanrafen.studio.anime.wallpaper.api.ApiService;
import com.lanrafen.studio.anime.wallpaper.model.ApiResponse;

import es.dmoral.toasty.Toasty;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Contact us: sends an e-mail address and a message to the API. An empty message is refused on its
 * field; once the API has kept the message the screen closes.
 */
public class SupportActivity extends AppCompatActivity {

    private EditText emailInput;
    private EditText messageInput;
    private Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.contact_us));
        }

        emailInput = findViewById(R.id.edit_text_support_email);
        messageInput = findViewById(R.id.edit_text_support_message);
        sendButton = findViewById(R.id.button_support_send);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
    }

    private void sendMessage() {
        // The message is trimmed, so a message of only spaces counts as empty and is refused.
        String message = messageInput.getText().toString().trim();
        if (message.isEmpty()) {
            messageInput.setError(getResources().getString(R.string.support_message_empty));
            return;
        }
        // The button stays disabled until a callback runs, so repeated taps cannot enqueue
        // duplicate requests while one is in flight.
        sendButton.setEnabled(false);
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // The e-mail is sent trimmed but unchecked, so an empty field goes out as an empty string.
        apiService.sendSupport(emailInput.getText().toString().trim(), message).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                sendButton.setEnabled(true);
                // Any successful HTTP status counts as sent, and the response body is not read.
                if (response.isSuccessful()) {
                    Toasty.success(getApplicationContext(), getResources().getString(R.string.support_sent), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // checkResponse gets the activity and the refused response before the generic
                    // error toast is shown.
                    ApiClient.checkResponse(SupportActivity.this, response);
                    Toasty.error(getApplicationContext(), getResources().getString(R.string.page_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                sendButton.setEnabled(true);
                // onFailure covers cases where no HTTP response arrived, such as a network error,
                // and reports them as no connection.
                Toasty.error(getApplicationContext(), getResources().getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow goes through onBackPressed, so it gets the same exit animation
        // as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
