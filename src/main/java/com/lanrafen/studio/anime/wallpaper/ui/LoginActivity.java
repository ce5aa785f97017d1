package com.lanrafen.studio.anime.wallpaper.ui;

import androidx.appcompat.app.AppCompatActivity;

public class LoginActivity extends AppCompatActivity {
}
