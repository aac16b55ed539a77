/*
 * Draws a horizontal football field with one drive laid over it. setDrive finds the offense in the
 * game, picks its team colors, works out which way the arrow points and which way the offense
 * moved, and loads an optional result icon. onDraw then reads that cached state to paint the
 * field, the yard numbers, the drive bar or arrow, and the icon. The width is split into twelve
 * equal parts: one for each endzone and ten for the hundred yards. Drive yards are counted from
 * the left goal line, and only the field is drawn until setDrive has run.
 */
package com.renvanix.ui.game.pbp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.renvanix.R;
import com.renvanix.extensions.BitmapExtensionKt;
import com.renvanix.model.Game;
import com.renvanix.model.PBPFootballDrive;
import com.renvanix.model.Team;
import com.renvanix.model.TeamColor;

public class PBPFootballFieldView extends View {

    /**
     * Sizes are in dp, and init multiplies each one by the display density; at density 2 the outer
     * bar is 20 px high and the arrowhead is 24 px high and 22 px long.
     */
    private static final int arrowHeightND = 12;
    private static final int lineHeightND = 10;
    private static final int arrowWidthND = 11;
    private static final int arrowInsetND = 3;
    private static final int lineInnerHeightND = 4;

    private int fieldColor;
    private int yardLineColor;
    private int yardLineTextColor;
    private int yardLineTextShadowColor;
    private int arrowStrokePositive;
    private int arrowStrokeNegative;
    private int teamPrimaryColor;
    private int teamSecondaryColor;

    private float density;
    private float lineHeight;
    private float lineInnerHeight;
    private float arrowHeight;
    private float arrowWidth;
    private float arrowInset;

    private Paint paint;
    private Path path;

    PBPFootballDrive drive;
    Game game;
    private Team offense;
    /**
     * True when the drive ended at or past its starting yard, so the arrow points right; equal
     * yards count as pointing right.
     */
    boolean arrowLR;
    /**
     * Equals arrowLR for zero or positive yardage and is its opposite when yards were lost. For
     * example, start 40, end 35 and gained -5 give arrowLR false and driveLR true.
     */
    boolean driveLR;
    /**
     * These flags are set from the drive result in setDrive and read in onDraw to choose an
     * endzone for the icon; alsoTouchdown adds a second touchdown icon.
     */
    boolean iconInEndzone;
    boolean alsoTouchdown;
    boolean iconInOppositeEndzone;
    /**
     * Holds the result icon, which may be mirrored; null means no icon is drawn.
     */
    Bitmap bitmap;

    public PBPFootballFieldView(Context context) {
        super(context);
        init();
    }

    public PBPFootballFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PBPFootballFieldView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        path = new Path();

        density = getResources().getDisplayMetrics().density;

        yardLineColor = getResources().getColor(R.color.pbp_football_yardline);
        fieldColor = getResources().getColor(R.color.pbp_football_field);
        yardLineTextColor = getResources().getColor(R.color.pbp_football_yardline_text);
        yardLineTextShadowColor = getResources().getColor(R.color.pbp_football_yardline_text_shadow);
        arrowStrokePositive = getResources().getColor(R.color.black);
        arrowStrokeNegative = getResources().getColor(R.color.red);

        // Converts the dp constants to pixels once here, so onDraw does no scaling.
        lineHeight = density * lineHeightND;
        lineInnerHeight = density * lineInnerHeightND;
        arrowHeight = density * arrowHeightND;
        arrowWidth = density * arrowWidthND;
        arrowInset = density * arrowInsetND;

    }

    public void setDrive(PBPFootballDrive drive, Game game) {
        this.drive = drive;
        this.game = game;
        // The home team is the offense when its short name equals the drive's offense short name,
        // and the away team is the offense in every other case, including no match. game, its home
        // team and that short name must be non-null.
        offense = (game.getHomeTeam().getShortName().equals(drive.getOffenseShortName())
            ? game.getHomeTeam() : game.getAwayTeam());

        TeamColor teamColor = TeamColor.getTeamColor(offense);
        // A team with no TeamColor entry falls back to a black bar with a white inner line.
        teamPrimaryColor = (teamColor == null) ? getResources().getColor(R.color.black) : teamColor.getPrimaryColor();
        teamSecondaryColor = (teamColor == null) ? getResources().getColor(R.color.white) : teamColor.getSecondaryColor();

        arrowLR = drive.getYardStarted() <= drive.getYardEnded();
        driveLR = (drive.getYardsGained() >= 0 ? arrowLR : !arrowLR);

        // With a null result the flags are cleared and no icon is drawn.
        if (drive.getResult() != null) {
            // Lowering the result makes every comparison below case-insensitive.
            String result = drive.getResult().toLowerCase();

            // indexOf also matches "blockedfieldgoal" and "missedfieldgoal", so those results put
            // their no-fieldgoal icon in the endzone as well.
            iconInEndzone = ("touchdown".equals(result) || result.indexOf("fieldgoal") != -1);
            iconInOppositeEndzone = ("safety".equals(result));
            // These defensive scores draw the turnover icon at the drive's end, and onDraw adds a
            // touchdown icon as well.
            alsoTouchdown = ("fumblesix".equals(result) || "picksix".equals(result));

            // The flip argument mirrors the icon. Most icons flip when the offense moved right to
            // left, the punt icon flips in the opposite case, and the touchdown, downs and safety
            // icons never flip.
            if ("fieldgoal".equals(result)) {
                setBitmap(R.drawable.nflpbp_icons_fieldgoal, !driveLR);
            } else if ("punt".equals(result)) {
                setBitmap(R.drawable.nflpbp_icons_punt, driveLR);
            } else if ("touchdown".equals(result)) {
                setBitmap(R.drawable.nflpbp_icons_touchdown, false);
            } else if ("picksix".equals(result) || "interception".equals(result)) {
                setBitmap(R.drawable.nflpbp_icons_pick, !driveLR);
            } else if ("timeended".equals(result)) {
                setBitmap(R.drawable.nflpbp_icons_timeout, !driveLR);
            } else if ("fumble".equals(result) || "fumblesix".equals(result)) {
                setBitmap(R.drawable.nflpbp_icons_fumble, !driveLR);
            } else if ("downs".equals(result) || "recoveredonsidekick".equals(result)) {
                setBitmap(R.drawable.nflpbp_icons_4th, false);
            } else if ("safety".equals(result)) {
                setBitmap(R.drawable.nflpbp_icons_safety, false);
            } else if ("blockedfieldgoal".equals(result) || "missedfieldgoal".equals(result)) {
                setBitmap(R.drawable.nflpbp_icons_nofieldgoal, !driveLR);
            } else {
                // An unrecognised result draws no icon, but the flags above keep the values this
                // result gave them.
                bitmap = null;
            }
        } else {
            iconInEndzone = false;
            iconInOppositeEndzone = false;
            alsoTouchdown = false;
            bitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With a 600 px wide view, each endzone is 50 px and each yard is 5 px.
        final float endzoneWidth = getWidth() / 12f;
        final float yardWidth = endzoneWidth / 10f;
        final float top = 1f;
        final float bottom = getHeight() - 1f;
        float x, yStart, yEnd, textMargin, left, right, arrowLeft, arrowRight;

        // draw background
        paint.setColor(fieldColor);
        paint.setStyle(Paint.Style.FILL);
        // Only the area between the goal lines is filled, so the endzones show whatever is behind
        // the view.
        canvas.drawRect(endzoneWidth, top, getWidth() - endzoneWidth, bottom, paint);

        // draw yard lines
        paint.setColor(yardLineColor);
        paint.setStrokeWidth(density);
        paint.setTextSize(12f * density);
        paint.setTextAlign(Paint.Align.CENTER);
        // The shadow applies to the lines and numbers in the loop and is cleared afterwards so the
        // drive shapes have none.
        paint.setShadowLayer(2f, 0, 0, yardLineTextShadowColor);
        // i = 1 and i = 11 are the goal lines, and the nine lines between them mark every ten
        // yards.
        for (int i = 1; i < 12; i++) {
            paint.setColor(yardLineColor);
            x = endzoneWidth * i;
            yStart = top + 1f;
            yEnd = bottom - 1f;
            canvas.drawLine(x, yStart, x, yEnd, paint);

            // draw text
            if (i > 1 && i < 11) {
                paint.setColor(yardLineTextColor);
                // The labels rise and then fall: i = 2 gives 10, i = 6 gives 50, i = 7 gives (11 -
                // 7) * 10 = 40, and i = 10 gives 10. The text baseline sits 14 dp from the top.
                canvas.drawText(((i<7) ? i-1 : 11 - i)*10 + "", x, 14f*density, paint);
            }
        }
        paint.setShadowLayer(0f, 0, 0, 0);

        // draw drive
        if (drive != null) {
            // The bar's top sits at three fifths of the height. yEnd centers the inner line in the
            // bar, so with a 20 px bar and an 8 px inner line it starts 6 px lower.
            yStart = 3f * bottom / 5f;
            yEnd = yStart + (lineHeight - lineInnerHeight) / 2f;
            // For a drive moving left, left is greater than right, and the same shapes are drawn
            // toward the end yard.
            left = endzoneWidth + drive.getYardStarted() * yardWidth;
            right = endzoneWidth + drive.getYardEnded() * yardWidth;
            // A zero-yard drive is still drawn one yard wide, extending to the right.
            if (left == right) right += yardWidth; // min 1 yard

            float diff = Math.abs(left - right);
            // For a right-pointing arrow, arrowRight is where the barbs sit, one arrowWidth behind
            // the tip, and arrowLeft is where the shaft meets the head, arrowInset closer to the
            // tip; both mirror for a left arrow. At density 2 with right = 300, arrowRight is 278
            // and arrowLeft is 284.
            arrowLeft = arrowLR ? right - arrowWidth + arrowInset : right + arrowWidth - arrowInset;
            arrowRight = arrowLR ? right - arrowWidth : right + arrowWidth;
            // By default the icon sits just past the tip: 2 dp beyond it for a right-pointing
            // arrow, or 22 dp before it for a left-pointing one, with its top 22 dp above the
            // bottom.
            float iconX = arrowLR ? right + 2f * density: right - 22f * density;
            float iconY = bottom - 22f * density;

            paint.setStrokeWidth(1);
            // The head needs at least arrowWidth of length, so shorter drives get plain nested
            // rectangles instead.
            if (diff >= arrowWidth) {
                paint.setColor(teamPrimaryColor);
                paint.setStyle(Paint.Style.FILL);
                // The outer bar stops at arrowLeft so the primary color does not show around the
                // head.
                canvas.drawRect(left, yStart, arrowLeft, yStart + lineHeight, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(teamSecondaryColor);

                path.reset();
                // The outline runs along the shaft top, out to the upper barb, to the tip at the
                // inner line's center, then back along the lower barb and shaft bottom. The same
                // path is filled and then stroked.
                path.moveTo(left, yEnd);
                path.lineTo(arrowLeft, yEnd);
                path.lineTo(arrowRight, yEnd - (arrowHeight - lineInnerHeight) / 2f);
                path.lineTo(right, yEnd + lineInnerHeight / 2f);
                path.lineTo(arrowRight, yEnd + lineInnerHeight + (arrowHeight - lineInnerHeight) / 2f);
                path.lineTo(arrowLeft, yEnd + lineInnerHeight);
                path.lineTo(left, yEnd + lineInnerHeight);
                path.close();
                canvas.drawPath(path, paint);

                paint.setStyle(Paint.Style.STROKE);
                // The outline is red when yards were lost and black otherwise.
                paint.setColor(drive.getYardsGained() < 0 ? arrowStrokeNegative : arrowStrokePositive);
                canvas.drawPath(path, paint);
            } else {
                paint.setColor(teamPrimaryColor);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(left, yStart, right, yStart + lineHeight, paint);

                paint.setColor(teamSecondaryColor);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(left, yEnd, right, yEnd + lineInnerHeight, paint);

                paint.setColor(drive.getYardsGained() < 0 ? arrowStrokeNegative : arrowStrokePositive);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(left, yEnd, right, yEnd + lineInnerHeight, paint);
            }

            if (bitmap != null) {
                // Endzone icons are centered in an endzone and shifted 10 dp left: scores go in
                // the endzone the offense drove toward, and safeties go in the one behind it.
                if (iconInEndzone) {
                    if (driveLR) {
                        iconX = getWidth()-endzoneWidth/2f-10f*density;
                    } else {
                        iconX = endzoneWidth/2f-10f*density;
                    }
                    canvas.drawBitmap(bitmap, iconX, iconY, paint);
                } else if (iconInOppositeEndzone) {
                    if (!driveLR) {
                        iconX = getWidth()-endzoneWidth/2f-10f*density;
                    } else {
                        iconX = endzoneWidth/2f-10f*density;
                    }
                    canvas.drawBitmap(bitmap, iconX, iconY, paint);
                } else {
                    canvas.drawBitmap(bitmap, iconX, iconY, paint);

                    // turnovers returned for a score also get a touchdown icon in the endzone
                    if (alsoTouchdown) {

                        // The added touchdown goes in the endzone behind the offense, the one the
                        // defense was returning toward.
                        if (!driveLR) {
                            iconX = getWidth() - endzoneWidth / 2f - 10f * density;
                        } else {
                            iconX = endzoneWidth / 2f - 10f * density;
                        }

                        // The touchdown bitmap is fetched from resources on each draw that reaches
                        // this branch.
                        BitmapDrawable td = (BitmapDrawable) getResources().getDrawable(R.drawable.nflpbp_icons_touchdown);
                        canvas.drawBitmap(td.getBitmap(), iconX, iconY, paint);
                    }
                }
            }

        }
    }

    /**
     * The resource must be a BitmapDrawable or the cast throws; when flip is true the bitmap is
     * replaced with a mirrored copy from getFlip.
     */
    private void setBitmap(int resid, boolean flip) {

        BitmapDrawable drawable = (BitmapDrawable)getResources().getDrawable(resid);
        bitmap = drawable.getBitmap();
        if (flip) bitmap = BitmapExtensionKt.getFlip(bitmap);
    }
}
