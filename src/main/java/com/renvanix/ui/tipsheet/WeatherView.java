/*
 * Custom RelativeLayout that renders a game's weather panel: a conditions line with an icon, the
 * ballpark name with a roof note, and a grid of labeled stat boxes. Child views are looked up once
 * in onFinishInflate, so update works only after inflation has finished. For baseball games update
 * shows a park image and four boxes, plus either a dome image or a wind arrow whose rotation
 * follows the park's orientation and whose size follows the wind speed. For other games it hides
 * the park image, shows the bottom data layout and fills all six boxes.
 */
package com.renvanix.ui.tipsheet;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.R;
import com.renvanix.extensions.AnyExtensionKt;
import com.renvanix.extensions.TextViewExtensionKt;
import com.renvanix.model.Game;
import com.renvanix.model.Team;
import com.renvanix.model.Weather;
import com.renvanix.util.Measure;
import com.renvanix.util.Utils;
import com.squareup.picasso.Picasso;

public class WeatherView extends RelativeLayout {

	// bindings
	private TextView conditionsView;
	private TextView ballparkNameView;
	private ImageView ballparkView;
	private ImageView windImageView;
	private TextView windTextView;
	/**
	 * Stat cells filled through updateBox; box5 and box6 are written only in the non-baseball
	 * branch of update.
	 */
	private TextView box1;
	private TextView box2;
	private TextView box3;
	private TextView box4;
	private TextView box5;
	private TextView box6;
	
	// fields
	private Weather weather;
	private Game game;

	public WeatherView(Context context) {
		super(context);
	}

	public WeatherView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WeatherView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}	

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Until this runs, every binding field is null, so update called before inflation
		// completes would throw a NullPointerException.
		conditionsView = findViewById(R.id.conditions);
		ballparkNameView = findViewById(R.id.ballpark_name);
		ballparkView = findViewById(R.id.ballpark_img);
		windImageView = findViewById(R.id.wind_img);
		windTextView = findViewById(R.id.wind_text);
		box1 = findViewById(R.id.box1);
		box2 = findViewById(R.id.box2);
		box3 = findViewById(R.id.box3);
		box4 = findViewById(R.id.box4);
		box5 = findViewById(R.id.box5);
		box6 = findViewById(R.id.box6);
	}

	public void update(Weather w, Weather dummyWeatherForHomeTeam, Game game) {
		this.weather = w;
		this.game = game;

		Team homeTeam = game.getHomeTeam();
		String overall = w.getOverall();

		// break long conditions text before its last word
		if (overall != null && overall.length() > 15) {
			int index = overall.lastIndexOf(" ");
			if (index >= 0) {
				overall = new StringBuilder(overall).replace(index, index+1, "\n").toString();
			}
		}
		
		conditionsView.setText(overall);
		// The icon is loaded from the weather's icon URL at a size of 40 density-independent
		// units.
		TextViewExtensionKt.addImageFor(conditionsView, w.getIconUrl(), Measure.densityInt(40), 2);


		// The venue name comes from the second Weather argument, not from w. The dome check runs
		// first, so a team flagged as both dome and retractable gets only "(DOME)".
		String parkName = dummyWeatherForHomeTeam.getVenueName();
		if (homeTeam.getHasDomeStadium()) {
			parkName += "\n(DOME)";
		} else  if (homeTeam.getHasRetractableStadium()) {
			parkName += "\n(RETRACTABLE ROOF)";
		}
		ballparkNameView.setText(parkName);

		if (game.isBaseball()) {
			Picasso.get().load(homeTeam.getMLBParkUrl()).into(ballparkView);

			// Domed parks show a dome image in place of the wind arrow and hide the speed text.
			if (homeTeam.getHasDomeStadium()) {
				windImageView.setImageResource(R.drawable.dome);
				windImageView.setVisibility(VISIBLE);
				windTextView.setVisibility(GONE);
			} else {
				// Wind speed, wind direction and park orientation are converted through the
				// extension helpers, with 0 passed as the fallback value.
				double windSpeed = AnyExtensionKt.toDouble(w.getWindMph(), 0.0);
				double windDir = AnyExtensionKt.toInt(w.getWindDegrees(), 0);
				double orientation = AnyExtensionKt.toInt(w.getParkOrientation(), 0);
				// Arrow scale is speed / 13 clamped to [0.4, 1]: 6.5 mph gives 0.5, 2 mph gives
				// 0.15 which is raised to 0.4, and 20 mph is capped at 1.
				float scale = (float) (windSpeed / 13.0);
				if (scale > 1) scale = 1;
				if (scale < 0.4f) scale = 0.4f;

				// Rotation is measured relative to the park: wind from 270 degrees in a park
				// oriented at 45 gives 270 - 45 - 180 = 45 degrees.
				float rot = (float) (windDir - orientation - 180.0);
				windImageView.setImageResource(R.drawable.wind);
				windImageView.setRotation(rot);
				windImageView.setScaleX(scale);
				windImageView.setScaleY(scale);

				// The number keeps at most one decimal, so 12.0 mph shows "12MPH" with "MPH" drawn
				// at half size by the span starting after the digits.
				String windNum = Utils.formatDecOptional.format(windSpeed);
				SpannableString ss = new SpannableString(windNum + "MPH");
				ss.setSpan(new RelativeSizeSpan(0.5f), windNum.length(), ss.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				windTextView.setText(ss);

				windImageView.setVisibility(VISIBLE);
				windTextView.setVisibility(VISIBLE);
			}

			// Each missing value shows "--" instead of a number.
			updateBox(box1, "TEMP", w.getTempF() == null ? "--" : w.getTempF() + "°F");
			updateBox(box2, "RAIN %", w.getPrecipChance() == null ? "--" : w.getPrecipChance() + "%");
			updateBox(box3, "HUMIDITY", w.getRelativeHumidity() == null ? "--" : w.getRelativeHumidity() + "%");
			// Air density is rounded to a whole number.
			updateBox(box4, "AIR DENSITY", w.getAirDensityIndex() == null ? "--" : Utils.formatInt.format(w.getAirDensityIndex()));
		} else {
			// Non-baseball games hide the park image and reveal the bottom data layout so all six
			// boxes are shown.
			ballparkView.setVisibility(GONE);
			findViewById(R.id.weather_data_layout_bot).setVisibility(VISIBLE);
			updateBox(box1, "TEMP", w.getTempF() == null ? "--" : w.getTempF() + "°F");
			updateBox(box2, "PRECIP %", w.getPrecipChance() == null ? "--" : w.getPrecipChance() + "%");
			updateBox(box3, "FEELS LIKE", w.getFeelslikeF() == null ? "--" : w.getFeelslikeF() + "°F");
			updateBox(box4, "HUMIDITY", w.getRelativeHumidity() == null ? "--" : w.getRelativeHumidity() + "%");
			// Wind speed is shown as a whole number with " mph" appended; direction is displayed
			// as the raw string.
			updateBox(box5, "WIND SPEED", w.getWindMph() == null ? "--" : Utils.formatInt.format(w.getWindMph()) + " mph");
			updateBox(box6, "DIRECTION", w.getWindDir() == null ? "--" : w.getWindDir());
		}
	}

	/**
	 * Puts the title on the first line at half size and the value below it, so "TEMP" and "72°F"
	 * become "TEMP\n72°F" with the span covering characters 0 to 4.
	 */
	private void updateBox(TextView box, CharSequence title, CharSequence value) {
		SpannableStringBuilder bb = new SpannableStringBuilder(title).append("\n").append(value);
		bb.setSpan(new RelativeSizeSpan(.5f), 0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		box.setText(bb);
	}
}
