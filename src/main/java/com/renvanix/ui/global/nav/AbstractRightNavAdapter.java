/*
 * Base list adapter that handles its own item clicks, plus a callback reporting the selected
 * object.
 */
package com.renvanix.ui.global.nav;

import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.renvanix.util.Const;

public abstract class AbstractRightNavAdapter  extends BaseAdapter implements Const, AdapterView.OnItemClickListener {

    public interface RightNavClickListener {
        void rightNavClick(Object selected);
    }

}
