/*
 * Holds one weather observation for a game's venue. Most readings are kept as strings in both
 * imperial and metric forms, and some wind and pressure figures are numbers. The class nests a
 * list of Weather entries for the hourly breakdown, so an hourly item has the same shape as its
 * parent. Apart from getters, it supplies a default venue name and builds an icon image address
 * from the icon code.
 */
package com.renvanix.model;

import java.util.List;

public class Weather {
    private Integer game_id;
    private String game_time;
    private Integer venue_id;
    /**
     * These readings are strings, so any parsing or unit conversion happens outside this class.
     * Each one is null when not set.
     */
    private String observation_time, overall, temp_f, temp_c, relative_humidity, wind_text, wind_dir,
            precip_1hr_string, precip_1hr_in, precip_1hr_mm, precip_today_text, precip_today_in, precip_today_mm,
            precip_chance, heat_index_text, heat_index_f, heat_index_c, windchill_text, windchill_f, windchill_c,
            feelslike_string, feelslike_f, feelslike_c, icon, hour_time, wind_gust_mph, wind_gust_kph,
            pressure_trend;
    /**
     * Boxed types, so a missing numeric reading is null rather than 0.
     */
    private Double air_density_index, pressure_in, pressure_mb, wind_kph, wind_mph;
    private Integer wind_degrees, park_orientation;
    private String venue_name;

    /**
     * Entries are Weather objects themselves, so each carries its own hourly field as well.
     */
    private List<Weather> hourly;

    public Integer getGameId() {
        return game_id;
    }

    public String getGameTime() {
        return game_time;
    }

    public Integer getVenueId() {
        return venue_id;
    }

    public String getObservationTime() {
        return observation_time;
    }

    public String getOverall() {
        return overall;
    }

    public String getTempF() {
        return temp_f;
    }

    public String getTempC() {
        return temp_c;
    }

    public String getRelativeHumidity() {
        return relative_humidity;
    }

    public String getWindText() {
        return wind_text;
    }

    public String getWindDir() {
        return wind_dir;
    }

    public Integer getWindDegrees() {
        return wind_degrees;
    }

    public Double getWindMph() {
        return wind_mph;
    }

    public String getWindGustMph() {
        return wind_gust_mph;
    }

    public Double getWindKph() {
        return wind_kph;
    }

    /**
     * Unlike its neighbours, this getter and getPrecip_1hr_string keep the snake-case field name.
     */
    public String getWind_gust_kph() {
        return wind_gust_kph;
    }

    public Double getPressureMb() {
        return pressure_mb;
    }

    public Double getPressureIn() {
        return pressure_in;
    }

    public String getPressureTrend() {
        return pressure_trend;
    }

    public String getPrecip_1hr_string() {
        return precip_1hr_string;
    }

    public String getPrecip1hrIn() {
        return precip_1hr_in;
    }

    public String getPrecip1hrMm() {
        return precip_1hr_mm;
    }

    public String getPrecipTodayText() {
        return precip_today_text;
    }

    public String getPrecipTodayIn() {
        return precip_today_in;
    }

    public String getPrecipTodayMm() {
        return precip_today_mm;
    }

    public String getPrecipChance() {
        return precip_chance;
    }

    public String getHeatIndexText() {
        return heat_index_text;
    }

    public String getHeatIndexF() {
        return heat_index_f;
    }

    public String getHeatIndexC() {
        return heat_index_c;
    }

    public String getWindchillText() {
        return windchill_text;
    }

    public String getWindchillF() {
        return windchill_f;
    }

    public String getWindchillC() {
        return windchill_c;
    }

    public String getFeelslikeString() {
        return feelslike_string;
    }

    public String getFeelslikeF() {
        return feelslike_f;
    }

    public String getFeelslikeC() {
        return feelslike_c;
    }

    public Double getAirDensityIndex() {
        return air_density_index;
    }

    public String getIcon() {
        return icon;
    }

    public String getHourTime() {
        return hour_time;
    }

    public List<Weather> getHourly() {
        return hourly;
    }

    public Integer getParkOrientation() {
        return park_orientation;
    }

    public String getVenueName() {
        // Substitutes a fixed generic name only when the venue name is null; an empty string is
        // returned as it is.
        return venue_name != null? venue_name : "Ballpark";
    }

    public String getIconUrl() {
        // Joins a fixed base path, the icon code unchanged and ".png" into one address string.
        return "https://app.sportsfeed.example/_w/" +icon + ".png";
    }
}
