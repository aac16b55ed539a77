/*
 * Maps teams to their two colors, which are loaded from a raw JSON resource into a static map
 * keyed by team key. getTeamColor builds the key from the team's league and short name, calls
 * loadTeamColors on first use, and returns the matching entry or null. Instance methods unpack
 * each stored integer code into an Android color and combine them into a horizontal gradient.
 */
package com.renvanix.model;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvanix.R;
import com.renvanix.application.OnsideSports;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class TeamColor {

    private static final String TAG = "TeamColor";
    /**
     * Static cache shared by all lookups. It stays null until a load produces a list, so a failed
     * load is tried again on the next lookup.
     */
    private static Map<String, TeamColor> colors;

    String team_key;
    int color1, color2;

    public TeamColor() {}

    public String getTeamKey() {
        return team_key;
    }

    public int getPrimaryColor() {
        return color1 > 0? getColor(color1) : Color.BLACK;
    }

    public int getSecondaryColor() {
        return getColor(color2 <= 0? 16777215 : color2);
    }

    /**
     * Takes the red, green and blue bytes from the low 24 bits and builds an opaque color. For
     * example, 0x1E90FF gives red 30, green 144 and blue 255, and any higher bits are dropped.
     */
    private int getColor(int code) {
        return Color.rgb((code & 0x00FF0000) >> 16, (code & 0x0000FF00) >> 8, code & 0x000000FF);
    }

    /**
     * Does the same byte split as getColor, but on the raw color1 with alpha 185, so the middle
     * stop of the gradient is partly transparent.
     */
    private int getColorForGradient() {
        return Color.argb(185, (color1 & 0x00FF0000) >> 16, (color1 & 0x0000FF00) >> 8, color1 & 0x000000FF);
    }

    public GradientDrawable getGradient() {
        int color1 = getPrimaryColor();
        int color2 = getColorForGradient();

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {color1, color2, color1});
        gradientDrawable.setCornerRadius(0f);
        return gradientDrawable;
    }

    public static TeamColor getTeamColor(Team team) {
        // College leagues share one fixed prefix, and a team with no league gets an empty prefix.
        // Spaces are removed and the prefix is uppercased before the short name is appended, so
        // league "Big East" with team "X" gives the key "BIGEASTX".
        String leagueName = team.getLeague() == null? "" : team.getLeague().isCollege()? "NCAA" : team.getLeague().getShortName();
        String key = leagueName.replaceAll(" ", "").toUpperCase() + team.getShortName();

        if (colors == null) {
            loadTeamColors();
        }

        if (colors != null && colors.containsKey(key)) {
            return colors.get(key);
        }
        else {
            return null;
        }
    }

    public static void loadTeamColors() {
        InputStream inputStream = OnsideSports.instance.getResources().openRawResource(R.raw.colors);
        BufferedReader reader = null;
        Gson gson = new Gson();

        try {
            reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

            List<TeamColor> colors = gson.fromJson(reader, new TypeToken<List<TeamColor>>(){}.getType());
            if (colors != null) {
                TeamColor.colors = new HashMap<String, TeamColor>(colors.size());
                for (TeamColor color : colors) {
                    TeamColor.colors.put(color.getTeamKey(), color);
                }
            }
            Timber.d("colors loaded: " + TeamColor.colors.size());
        } catch (Exception e) {
            Timber.e("loadTeamColors", e);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                Timber.e("loadTeamColors", e);
            }
        }
    }
}
