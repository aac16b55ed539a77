/*
 * An image view showing a user's avatar. setUser loads the picture URL with Picasso and falls back
 * to a default drawable. Tapping the view hides the keyboard and opens that user's profile.
 * setImage loads any URL without changing the stored user.
 */
package com.renvanix.ui.global;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.renvanix.R;
import com.renvanix.extensions.ViewExtensionKt;
import com.renvanix.model.UserHandle;
import com.renvanix.ui.profile.ProfileActivity;
import com.squareup.picasso.Picasso;

public class UserIconFetchableImageView extends AppCompatImageView {
    public static final int default_icon_resource = R.drawable.user_profile_default;
    private UserHandle user;

    public UserIconFetchableImageView(Context context, UserHandle user) {
        // The click listener is attached in onFinishInflate, which runs only for inflated views. A
        // view built with this constructor therefore does not open the profile on tap.
        super( context, null );
        setUser( user );
    }

    public UserIconFetchableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUser( null );
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnClickListener( (view -> {
            if( user != null ) {
                ViewExtensionKt.hideKeyboard( view );
                ProfileActivity.open( getContext(), user );
            }
        }) );
    }

    public void setUser( UserHandle user ) {
        this.user = user;

        // The same default image covers loading and failure.
        if( user != null && user.getPicture() != null && !user.getPicture().isEmpty() ) {
            Picasso.get().load( user.getPicture() )
                    .placeholder( default_icon_resource )
                    .error( default_icon_resource )
                    .into( this );
        } else {
            // Cancelling first stops a pending load for an earlier user from replacing the default
            // image later.
            Picasso.get().cancelRequest( this );
            // This is so default profile image shows up.
            setImageResource( default_icon_resource );
        }
    }

    /**
     * The stored user stays the same, so a tap still opens that user's profile.
     */
    public void setImage( String url ) {
        if( ! TextUtils.isEmpty( url ) ) {
            Picasso.get().load( url )
                    .placeholder( default_icon_resource )
                    .error( default_icon_resource )
                    .into( this );
        } else {
            // This is so default profile image shows up.
            setImageResource( default_icon_resource );
        }
    }

    public UserHandle getUser() {
        return user;
    }
}
