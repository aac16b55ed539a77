/*
 * A title bar that finds its title text, two text buttons and two image buttons among its inflated
 * children, and offers setters to fill them in. onFinishInflate must run before any setter or
 * getter, because the child fields stay null until then. Each button setter sets the content and
 * click listener, then makes the view visible. The title setters switch between a one-line plain
 * title and a two-line title with a smaller description.
 */
package com.renvanix.ui.global.toolbar;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.renvanix.R;

public class TitlebarView extends FrameLayout {

    /**
     * These are looked up by id in onFinishInflate, so the layout must supply views of these
     * types.
     */
    protected TextView buttonLeft;
    protected TextView buttonRight;
    protected AppCompatTextView titlebarText;
    protected ImageView imageLeft;
    protected ImageView imageRight;

    public TitlebarView(Context context) {
        super(context);
    }

    public TitlebarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitlebarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titlebarText = (AppCompatTextView) findViewById(R.id.titlebar_text);
        buttonRight = (TextView) findViewById(R.id.button_right);
        buttonLeft = (TextView) findViewById(R.id.button_left);

        imageRight = (ImageView) findViewById(R.id.image_right);
        imageLeft = (ImageView) findViewById(R.id.image_left);
    }

    /**
     * Sets the drawable and handler, then shows the view; the other three button setters follow
     * the same pattern.
     */
    public void setLeftImage(int resourceId, OnClickListener listener) {
        imageLeft.setImageResource(resourceId);
        imageLeft.setOnClickListener(listener);
        imageLeft.setVisibility(VISIBLE);
    }
    public void setRightImage(int resourceId, OnClickListener listener) {
        imageRight.setImageResource(resourceId);
        imageRight.setOnClickListener(listener);
        imageRight.setVisibility(VISIBLE);
    }

    public void setLeftButton(String buttonText, OnClickListener listener) {
        buttonLeft.setText(buttonText);
        buttonLeft.setOnClickListener(listener);
        buttonLeft.setVisibility(VISIBLE);
    }

    public void setRightButton(String buttonText, OnClickListener listener) {
        buttonRight.setText(buttonText);
        buttonRight.setOnClickListener(listener);
        buttonRight.setVisibility(VISIBLE);
    }

    /**
     * Going back to a single line undoes the two-line mode set by the description overload.
     */
    public void setTitle(int titleResourceId) {
        titlebarText.setText(titleResourceId);
        titlebarText.setSingleLine();
    }

    public void setTitle(CharSequence text) {
        titlebarText.setText(text);
        titlebarText.setSingleLine();
    }

    public void setTitle(CharSequence text, CharSequence descriptionText) {
        setTitle(text, descriptionText, false);
    }

    /**
     * Builds "title\ndescription" as one spannable, with the first len characters at 0.9 size and
     * everything from the newline on at 0.6. For "Week 3" and "Round", len is 6, so the spans
     * cover 0..6 and 6..12.
     */
    public void setTitle(CharSequence text, CharSequence descriptionText, boolean highlightText) {
        titlebarText.setSingleLine(false);
        titlebarText.setMaxLines(2);
        int len = text.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(text)
                .append("\n")
                .append(descriptionText);
        builder.setSpan(new RelativeSizeSpan(.9f), 0, len, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new RelativeSizeSpan(.6f), len, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // Colors only the title part and leaves the description in the view's own color.
        if (highlightText)
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_dark)), 0, len, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        titlebarText.setText(builder);
    }

    public TextView getTitlebarText() {
        return titlebarText;
    }
    public TextView getLeftButton() { return buttonLeft; }
    public TextView getRightButton() { return buttonRight; }

    public ImageView getRightImage() {
        return imageRight;
    }

    public ImageView getLeftImage() {
        return imageLeft;
    }

    /**
     * The click casts the view's context to Activity, so this bar must live in an Activity or the
     * click throws.
     */
    public void setLeftImageBack() {
        setLeftImage(R.drawable.topbar_backicon, new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).onBackPressed();
            }
        });
    }
}
