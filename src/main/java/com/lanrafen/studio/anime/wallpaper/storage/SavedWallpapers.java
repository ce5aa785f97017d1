package com.lanrafen.studio.anime.wallpaper.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrafen.studio.anime.wallpaper.model.Wallpaper;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's favourite wallpapers, kept as one JSON array in the "saved_wallpapers" preferences
 * file. Each call reads or writes the stored list, so every instance sees the same favourites.
 */
public class SavedWallpapers {

    private static final String KEY = "wallpapers";

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public SavedWallpapers(Context context) {
        preferences = context.getSharedPreferences("saved_wallpapers", Context.MODE_PRIVATE);
    }

    /**
     * The favourites in the order they were added; empty when there are none.
     */
    public List<Wallpaper> getWallpapers() {
        String json = preferences.getString(KEY, null);
        if (json == null) {
            return new ArrayList<>();
        }
        return gson.fromJson(json, new TypeToken<List<Wallpaper>>() {}.getType());
    }

    public boolean isSaved(int id) {
        for (Wallpaper wallpaper : getWallpapers()) {
            if (wallpaper.getId() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adding a wallpaper that is already saved changes nothing.
     */
    public void add(Wallpaper wallpaper) {
        if (isSaved(wallpaper.getId())) {
            return;
        }
        List<Wallpaper> wallpapers = getWallpapers();
        wallpapers.add(wallpaper);
        save(wallpapers);
    }

    public void remove(int id) {
        List<Wallpaper> wallpapers = getWallpapers();
        for (int i = wallpapers.size() - 1; i >= 0; i--) {
            if (wallpapers.get(i).getId() == id) {
                wallpapers.remove(i);
            }
        }
        save(wallpapers);
    }

    private void save(List<Wallpaper> wallpapers) {
        preferences.edit().putString(KEY, gson.toJson(wallpapers)).apply();
    }
}
