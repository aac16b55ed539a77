/*
 * A clickable span that carries a user handle and draws its text green and underlined. onClick has
 * no body, so the span is useful as a marker whose user can be read back with getUser.
 */
package com.renvanix.ui.global;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.renvanix.R;
import com.renvanix.application.OnsideSports;
import com.renvanix.model.UserHandle;

public class MessageToSpan extends ClickableSpan {
    private UserHandle user;
    /**
     * Resolved once at class load from the application instance, so that instance must already
     * exist when the class is first used.
     */
    private static final int green = OnsideSports.instance.getResources().getColor( R.color.green );
    private static final int light_green = OnsideSports.instance.getResources().getColor( R.color.nav_top_border_highlighted );
    boolean highlight;

    public MessageToSpan( UserHandle user ) {
        this.user = user;
    }

    @Override
    public void onClick( @NonNull View view ) {
    }

    @Override
    public void updateDrawState( @NonNull TextPaint ds ) {
        super.updateDrawState( ds );
        ds.setColor( green );
        ds.setUnderlineText( true );
    }

    public UserHandle getUser() {
        return user;
    }

    public void highlight( boolean highlight ) {
        this.highlight = highlight;
    }
}
