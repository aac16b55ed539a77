/*
 * Shows a comment's text, optionally prefixed by its discussion's topic. The topic and each tagged
 * user name are in a medium font, tagged names are blue, links are clickable, and a tap on a tag
 * opens that user's profile. setComment and setDiscussion store the data and rebuild the text.
 * onTouch maps the touch to a character offset and compares it with the same tag ranges, shifted
 * past the topic.
 */
package com.renvanix.ui.global;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.emoji.widget.EmojiTextView;

import com.renvanix.R;
import com.renvanix.model.Comment;
import com.renvanix.model.Discussion;
import com.renvanix.ui.profile.ProfileActivity;

import java.util.List;

public class UserTagTextView extends EmojiTextView implements View.OnTouchListener {
    private Comment comment;
    private Discussion discussion;
    private List<Comment.UserTag> tags;
    private String topic;

    public UserTagTextView(Context context) {
        super( context );
    }

    public UserTagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserTagTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * The discussion field is not cleared, so a topic from an earlier setDiscussion still prefixes
     * this comment.
     */
    public void setComment( Comment comment ) {
        this.comment = comment;
        this.tags = comment.getUserTags();
        updateText();
    }

    public void setDiscussion( Discussion discussion ) {
        this.discussion = discussion;
        this.comment = discussion.getComment();
        this.tags = comment.getUserTags();
        updateText();
    }

    private void updateText() {
        topic = ( discussion == null || discussion.getTopic() == null ? "" : discussion.getTopic() );
        String text = comment.getText();

        if( ! TextUtils.isEmpty( topic ) ) {
            if( TextUtils.isEmpty( text ) ) {
                text = topic;
            } else {
                // Example: topic "Final" and text "great game" give "Final great game". Tag
                // offsets then shift by 6, the topic length plus the space.
                text = String.format( "%s %s", topic, text );
            }
        }

        Spannable span = Spannable.Factory.getInstance().newSpannable( text );

        if( ! TextUtils.isEmpty( topic ) ) {
            span.setSpan( new TypefaceSpan( "sans-serif-medium" ), 0, topic.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE );
        }

        if( ! TextUtils.isEmpty( text ) && tags != null ) {
            int startOffset = ( TextUtils.isEmpty( topic ) ? 0 : topic.length() + 1 );

            for( Comment.UserTag tag : tags ) {
                int start = tag.getTextStartIndex() + startOffset;
                int end = start + tag.getTextLength();

                // Only the end is clamped. With a span length of 20, a tag at 15 with length 10
                // ends at 20.
                if( end > span.length() ) {
                    end = span.length();
                }

                span.setSpan( new TypefaceSpan( "sans-serif-medium" ), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE );
                span.setSpan( new ForegroundColorSpan( getResources().getColor( R.color.darker_blue ) ), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE );
            }
        }

        if( span.length() == 0 ) {
            // Empty text hides the view entirely.
            setVisibility( View.GONE );
        } else {
            setVisibility( VISIBLE );
            super.setText( span );

            // Runs after setText, so the URL spans are added to the text that was just set.
            Linkify.addLinks( this, Linkify.ALL );

            if( tags != null ) {
                // The listener is added only when tags exist and is never removed by later
                // updates.
                setOnTouchListener( this );
            }
        }
    }

    @Override
    public boolean onTouch( View view, MotionEvent event ) {
        boolean returnValue = false;

        // Tags are read from the comment again rather than from the tags field.
        if( comment.getUserTags() != null ) {
            TextView textView = (TextView)view;
            Layout layout = textView.getLayout();
            int startOffset = ( TextUtils.isEmpty( topic ) ? 0 : topic.length() + 1 );

            int x = (int)event.getX();
            int y = (int)event.getY();

            if( layout != null ) {
                int line = layout.getLineForVertical(y);
                int offset = layout.getOffsetForHorizontal(line, x);

                for( Comment.UserTag tag : comment.getUserTags() ) {
                    int start = tag.getTextStartIndex() + startOffset;
                    int end = start + tag.getTextLength();

                    // The end is inclusive, so a touch just after the last character of a tag
                    // still counts. Action 1 is ACTION_UP.
                    if( offset >= start && offset <= end ) {
                        if( 1 == event.getAction() ) {
                            // The app user's own tag is consumed but does not open a profile.
                            if( ! tag.getUser().isAppUser() ) {
                                ProfileActivity.open( getContext(), tag.getUser() );
                            }
                        }
                        // Every event over a tag is consumed, including down and move, so other
                        // touch handling does not run on tag text.
                        returnValue = true;
                        break;
                    }
                }
            }
        }

        return returnValue;
    }
}
