/*
 * A bold span that carries a user handle and paints its text green. The colour is looked up from
 * the application resources on every draw.
 */
package com.renvanix.ui.global;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.StyleSpan;

import androidx.annotation.NonNull;

import com.renvanix.R;
import com.renvanix.application.OnsideSports;
import com.renvanix.model.UserHandle;

public class UserSpan extends StyleSpan {
    private UserHandle user;

    public UserSpan( UserHandle user ) {
        super( Typeface.BOLD );
        this.user = user;
    }

    @Override
    public void updateDrawState( @NonNull TextPaint ds ) {
        super.updateDrawState( ds );
        ds.setColor( OnsideSports.instance.getResources().getColor( R.color.green ) );
    }

    public UserHandle getUser() {
        return user;
    }
}
