/*
 * A horizontally scrolling row of text tabs, each identified by the tag given to addNavItem. The
 * inner LinearLayout is created on inflate if none exists, so tabs can be added only after that. A
 * tap selects the tab by its tag, scrolls it toward the middle of the screen after a delay, and
 * then calls the listener. checkSpaceEvenly stretches the tabs across the screen when they fit
 * without scrolling.
 */
package com.renvanix.ui.global;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvanix.R;
import com.renvanix.util.Measure;
import com.renvanix.util.Utils;

public class HorizontalSubnavView extends HorizontalScrollView implements View.OnClickListener {
    private LinearLayout layout;
    private boolean white;
    private View selectedView;
    private SubnavClickListener listener;

    public HorizontalSubnavView(Context context) {
        super( context );
    }

    public HorizontalSubnavView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalSubnavView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if( layout == null ) {
            layout = new LinearLayout( getContext() );
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT );
            layout.setLayoutParams( params );
            layout.setOrientation( LinearLayout.HORIZONTAL );
            addView( layout );
        }
    }

    public void setWhite() {
        white = true;
    }

    @Override
    public void onClick( View v ) {
        // Selection runs before the listener, so getSelectedNavItem already returns the tapped tag
        // inside subnavClick.
        setSelectNavItem( v.getTag() );
        if( listener != null ) {
            listener.subnavClick( v, v.getTag() );
        }
    }

    public void setListener( SubnavClickListener listener ) {
        this.listener = listener;
    }

    public void removeNavItems() {
        layout.removeAllViews();
    }

    public void addNavItem( String itemText, Object tag ) {
        // Inflating with a root attaches the new view as the last child, which is why the last
        // child is read back. The item layout's root has to be a TextView.
        LayoutInflater.from( getContext() ).inflate( R.layout.view_horizontalnav_item, layout );
        TextView itemView = (TextView)layout.getChildAt( layout.getChildCount() - 1 );
        itemView.setText( itemText );
        itemView.setTag( tag );
        itemView.setOnClickListener( this );
    }

    /**
     * The old selection is always cleared first. If no tab carries the tag, nothing is highlighted
     * and no scroll happens.
     */
    public void setSelectNavItem( Object tag ) {
        if( selectedView != null ) {
            selectedView.setSelected( false );
        }
        View view = layout.findViewWithTag( tag );
        if( view == null ) {
            return;
        }
        view.setSelected( true );
        selectedView = view;

        // Runs with a delay of 150 through the Activity, so the context must be an Activity.
        // Example: screen width 1080, tab left 900, tab width 200 gives 900-540+100 = 460.
        Utils.runOnUiThread( (Activity)getContext(), () -> {
            int iXDest = view.getLeft() - Measure.screen_width / 2 + (int)( view.getWidth() / 2 );
            smoothScrollTo( iXDest, 0 );
        }, 150 );
    }

    public Object getSelectedNavItem() {
        return ( selectedView == null ? null : selectedView.getTag() );
    }

    public void checkSpaceEvenly() {
        // Mode 0 is UNSPECIFIED, so the measured width is the tabs' natural total width.
        layout.measure( View.MeasureSpec.makeMeasureSpec( Measure.screen_width, 0 ), View.MeasureSpec.makeMeasureSpec( Measure.screen_height, View.MeasureSpec.AT_MOST ) );
        if( layout.getMeasuredWidth() < Measure.screen_width ) {
            // When the tabs fit, every touch is consumed so the row cannot scroll. Each tab gets
            // weight 1 so they share the screen width equally. The cast needs LinearLayout params
            // on every child.
            setOnTouchListener( (v, event) -> true );
            setFillViewport( true );
            layout.getLayoutParams().width = Measure.screen_width;
            for( int i = 0; i < layout.getChildCount(); i++ ) {
                ( (LinearLayout.LayoutParams)layout.getChildAt( i ).getLayoutParams() ).weight = 1;
            }
            layout.invalidate();
        }
    }

    public interface SubnavClickListener {
        void subnavClick( View view, Object tag );
    }
}
