/*
 * Pages through the children of an inner LinearLayout, which onFinishInflate looks up by id, and
 * snaps each scroll to a whole page. There are two layout modes. In equal-width mode page i starts
 * at i*width. In offset mode each page starts at the x that was passed to the two-argument
 * addPagerView. Touches go to a fling detector first. On finger-up or cancel, the nearest page is
 * worked out and scrolled to. scrollToPosition keeps the current page index and tells the listener
 * only when that index changes. onFinishInflate must run before any add, reset or touch, because
 * itemLayout and gestureDetector are null until then.
 */
package com.renvanix.ui.global;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.R;

import java.util.ArrayList;
import java.util.List;

public class HorizontalPager extends HorizontalScrollView implements View.OnTouchListener {
    private int position;
    private LinearLayout itemLayout;
    private GestureDetector gestureDetector;
    /**
     * Start x of each page, indexed by page number. Read only in offset mode.
     */
    private List<Integer> scrollPositions = new ArrayList<>();
    /**
     * Selects the mode. The two-argument addPagerView turns it off, and setPagerWidth sets it from
     * its argument.
     */
    private boolean childViewsSameWidth;
    private boolean showCoachMarks;
    private Paint paint;
    private OnPageChangeListener listener;

    /**
     * Page width in pixels and the divisor used in onTouch. It comes from the layout params or the
     * screen on inflate, and setPagerWidth or updateAllChildViewsToPagerWidth can replace it.
     */
    private int width;

    public HorizontalPager( Context ctx ) {
        super( ctx );
    }

    public HorizontalPager( Context ctx, AttributeSet attrs ) {
        super( ctx, attrs );
    }

    public HorizontalPager( Context ctx, AttributeSet attrs, int style ) {
        super( ctx, attrs, style );
    }

    public LinearLayout getItemLayout() {
        return itemLayout;
    }

    public void setOnPageChangeListener( OnPageChangeListener listener ) {
        this.listener = listener;
    }

    public void setAllChildViewsToPagerWidth() {
        childViewsSameWidth = true;
    }

    /**
     * Changes the width of children that were already added and also switches on equal-width mode.
     */
    public void updateAllChildViewsToPagerWidth( int width ) {
        this.width = width;
        childViewsSameWidth = true;
        for( int i = 0; i < itemLayout.getChildCount(); i++ ) {
            itemLayout.getChildAt( i ).getLayoutParams().width = width;
        }
    }

    /**
     * The pager's own params change only when params already exist. Otherwise only the internal
     * width is stored.
     */
    public void setPagerWidth( int width, boolean setChildViews ) {
        this.width = width;
        childViewsSameWidth = setChildViews;
        if( getLayoutParams() != null ) {
            getLayoutParams().width = width;
        }
    }

    /**
     * In equal-width mode each new child gets the pager width. A child with no params gets new
     * params with WRAP_CONTENT height.
     */
    public void addPagerView( View item ) {
        itemLayout.addView( item );
        if( childViewsSameWidth ) {
            if( item.getLayoutParams() != null ) {
                item.getLayoutParams().width = width;
            } else {
                item.setLayoutParams( new ViewGroup.LayoutParams( width, ViewGroup.LayoutParams.WRAP_CONTENT ) );
            }
        }
    }

    /**
     * Clears the pages, the offsets and the index, then jumps to x 0 without calling the listener.
     */
    public void reset() {
        itemLayout.removeAllViews();
        position = 0;
        scrollPositions = new ArrayList<>();
        scrollTo( 0, 0 );
    }

    /**
     * Switches every page to offset mode. Offsets have to be added in the same order as their
     * pages, because getXForPosition reads them by index.
     */
    public void addPagerView( View item, int position ) {
        childViewsSameWidth = false;
        itemLayout.addView( item );
        scrollPositions.add( position );
    }

    /**
     * Creates the Paint used by dispatchDraw and clears the will-not-draw flag so the overlay gets
     * painted.
     */
    public void showCoachMarks() {
        paint = new Paint();
        setWillNotDraw( false );
        showCoachMarks = true;
    }

    public void hideCoachMarks() {
        showCoachMarks = false;
        invalidate();
    }

    public boolean hasChildren() {
        return itemLayout.getChildCount() > 0;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        itemLayout = (LinearLayout)findViewById( R.id.layout );

        // A width of 0 or less, for example MATCH_PARENT (-1), falls back to the screen width.
        width = getLayoutParams() == null ? 0 : getLayoutParams().width;

        if( width <= 0 ) {
            Point size = new Point();
            ( (Activity)getContext() ).getWindowManager().getDefaultDisplay().getSize( size );
            width = size.x;
            if( getLayoutParams() instanceof ViewGroup.MarginLayoutParams ) {
                // Example: a 1080-pixel screen with 16-pixel margins on each side gives a width of
                // 1048.
                width -= ( (MarginLayoutParams)getLayoutParams() ).leftMargin + ( (MarginLayoutParams)getLayoutParams() ).rightMargin;
            }
        }

        gestureDetector = new GestureDetector( getContext(), new PageGestureDetector() );
        setOnTouchListener( this );
    }

    @Override
    public boolean onTouch( View view, MotionEvent event ) {
        // A handled fling has already scrolled, so the snap step below is skipped.
        if( gestureDetector.onTouchEvent( event ) ) {
            return true;
        } else if( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ) {
            int scrollPosition;
            if( childViewsSameWidth ) {
                // Rounds to the nearest page. With width 1000, scrollX 1499 gives (1499+500)/1000
                // = 1 and scrollX 1500 gives 2. The result is not clamped to the number of
                // children.
                scrollPosition = ( getScrollX() + ( width / 2 ) ) / width;
            } else {
                if( scrollPositions.isEmpty() ) {
                    // With no offsets the event is left to the scroll view's own handling.
                    return false;
                }
                // Only the pages next to the current one are considered. The snap moves to a
                // neighbour once the drag passes half the gap between start offsets. Example:
                // offsets 0, 800, 1400 at position 1 with scrollX 300. The gap is 800 and
                // 800-300=500 is more than 400, so the pager snaps to page 0.
                int xForPosition = getXForPosition( position );
                if( getScrollX() < xForPosition && position > 0 ) {
                    int prevX = getXForPosition( position - 1 );
                    int itemWidth = xForPosition - prevX;

                    if( xForPosition - getScrollX() > ( itemWidth / 2 ) ) {
                        scrollPosition = position - 1;
                    } else {
                        scrollPosition = position;
                    }
                } else if( getScrollX() > xForPosition && position < itemLayout.getChildCount() - 1 ) {
                    int nextX = getXForPosition( position + 1 );
                    int itemWidth = nextX - xForPosition;

                    if( ( getScrollX() - xForPosition ) > ( itemWidth / 2 ) ) {
                        scrollPosition = position + 1;
                    } else {
                        scrollPosition = position;
                    }
                } else {
                    scrollPosition = position;
                }
            }

            scrollToPosition( scrollPosition );

            // Returning true keeps this up event away from the scroll view's own onTouchEvent, so
            // only the snap scroll runs.
            return true;
        }

        return false;
    }

    public void scrollToPosition( int position ) {
        scrollToPosition( position, true );
    }

    private int getXForPosition( int position ) {
        int x;
        if( childViewsSameWidth ) {
            x = position * width;
        } else {
            // In offset mode a position beyond the recorded offsets makes get throw
            // IndexOutOfBoundsException.
            x = scrollPositions.get( position );
        }
        return x;
    }

    public void scrollToPosition( int position, boolean smooth ) {
        int x = getXForPosition( position );

        if( smooth ) {
            smoothScrollTo( x, 0 );
        } else {
            scrollTo( x, 0 );
        }

        // The listener sees the new index before the field is updated. Repeating the same position
        // does not notify it.
        if( listener != null && this.position != position ) {
            listener.onPageChanged( position );
        }

        this.position = position;
    }

    @Override
    public void removeAllViews() {
        // Clears only the pages and keeps the inner layout attached as the scroll view's child.
        itemLayout.removeAllViews();
    }

    class PageGestureDetector extends GestureDetector.SimpleOnGestureListener {
        /**
         * Distance is in pixels and velocity is in pixels per second, as GestureDetector reports
         * it. A fling slower than 170 is ignored whatever its distance.
         */
        private final int SWIPE_MIN_DISTANCE = 30;
        private final int SWIPE_THRESHOLD_VELOCITY = 170;

        @Override
        public boolean onFling( MotionEvent event1, MotionEvent event2, float velocityX, float velocityY ) {
            if( Math.abs( velocityX ) < SWIPE_THRESHOLD_VELOCITY ) {
                return false;
            }

            if( event1 != null && event2 != null ) {
                if( event1.getX() - event2.getX() > SWIPE_MIN_DISTANCE ) {
                    // we're swiping right to left, so we go forwards
                    int scrollPosition = ( position < itemLayout.getChildCount() - 1 ? position + 1 : itemLayout.getChildCount() - 1 );
                    scrollToPosition( scrollPosition );
                    return true;
                } else if( event2.getX() - event1.getX() > SWIPE_MIN_DISTANCE ) {
                    // we're swiping left to right, so we go backwards
                    int scrollPosition = ( position > 0 ? position - 1 : 0 );
                    scrollToPosition( scrollPosition );
                    return true;
                }
            }

            return false;
        }

    }

    @Override
    protected void dispatchDraw( Canvas canvas ) {
        super.dispatchDraw( canvas );
        if( showCoachMarks ) {
            // The overlay is loaded on every draw and drawn centred over the children. For a
            // 1000x400 view and a 200x100 bitmap it is drawn at (400,150).
            BitmapDrawable bitmap = (BitmapDrawable)getResources().getDrawable( com.renvanix.R.drawable.coachmarks_gamerow2 );
            Bitmap b = bitmap.getBitmap();
            int x = ( getWidth() - b.getWidth() ) / 2;
            int y = ( getHeight() - b.getHeight() ) / 2;
            canvas.drawBitmap( bitmap.getBitmap(), x, y, paint );
        }
    }

    public interface OnPageChangeListener {
        void onPageChanged( int whichPage );
    }
}
