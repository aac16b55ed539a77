/*
 * A three-tab selector. onFinishInflate binds the tabs and routes their clicks here, initialize
 * sets the listener and selects tab1, and updateTabs sets each tab's label and Integer tag. A
 * click moves the selection and reports the clicked tab's tag. initialize must follow inflation,
 * and clicks before initialize are ignored.
 */
package com.renvanix.ui.tipsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvanix.R;

public class TipsheetTabs extends FrameLayout implements View.OnClickListener {

    TextView tab1, tab2, tab3;
    View selectedTab;

    TabClickListener listener;

    public TipsheetTabs(Context context) {
        super(context);
    }

    public TipsheetTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TipsheetTabs(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        tab1 = findViewById(R.id.tab1);
        tab2 = findViewById(R.id.tab2);
        tab3 = findViewById(R.id.tab3);

        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
    }

    public void initialize(TabClickListener listener) {
        this.listener = listener;

        // Set first tab selected
        tab1.setSelected(true);
        // The selected tab is tracked so the next click can deselect it.
        selectedTab = tab1;
    }

    public void updateTabs(String tab1Text, Integer tab1Tag,
                           String tab2Text, Integer tab2Tag,
                           String tab3Text, Integer tab3Tag
    ) {
        tab1.setText(tab1Text);
        tab1.setTag(tab1Tag);

        tab2.setText(tab2Text);
        tab2.setTag(tab2Tag);

        tab3.setText(tab3Text);
        tab3.setTag(tab3Tag);
    }

    @Override
    public void onClick(View view) {
        // Until initialize sets a listener, taps change neither the selection nor anything else.
        if (listener == null)
            return;

        if (selectedTab != null)
            selectedTab.setSelected(false);

        view.setSelected(true);
        selectedTab = view;

        // The tag set by updateTabs is cast to Integer; a tab whose tag was set to null reports
        // null.
        listener.tabClicked((Integer)view.getTag());
    }

    public interface TabClickListener {
        void tabClicked(Integer tab);
    }
}
