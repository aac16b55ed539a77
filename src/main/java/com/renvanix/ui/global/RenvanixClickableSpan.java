/*
 * Abstract base for clickable text spans with a configurable colour, bold weight and underline.
 * Subclasses supply onClick. The no-argument form uses blue, bold and no underline. The
 * one-argument form is neither bold nor underlined.
 */
package com.renvanix.ui.global;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.renvanix.R;
import com.renvanix.application.OnsideSports;

public abstract class RenvanixClickableSpan extends ClickableSpan {
    int linkColor;
    boolean bold;
    boolean underline;

    public RenvanixClickableSpan() {
        this( ContextCompat.getColor( OnsideSports.instance, R.color.blue ), true, false );
    }

    public RenvanixClickableSpan( int linkColor ) {
        this( linkColor, false, false );
    }

    public RenvanixClickableSpan( int linkColor, boolean bold ) {
        this( linkColor, bold, false );
    }

    public RenvanixClickableSpan( int linkColor, boolean bold, boolean underline ) {
        this.linkColor = linkColor;
        this.bold = bold;
        this.underline = underline;
    }

    @Override
    public void updateDrawState( @NonNull TextPaint ds ) {
        // super is not called, so the colour and underline come only from these fields. A colour
        // of 0 keeps the paint's current colour.
        if( linkColor != 0 ) {
            ds.setColor( linkColor );
        }
        ds.setUnderlineText( underline );
        if( bold ) {
            ds.setTypeface( Typeface.create( Typeface.DEFAULT, Typeface.BOLD ) );
        }
    }
}
