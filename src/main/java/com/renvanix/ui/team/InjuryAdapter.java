/*
 * Feeds a list of Injury items to an AdapterView. Each row is an InjuryView inflated from
 * R.layout.view_injury, or the recycled one passed in, and is bound with InjuryView.update.
 * setItems replaces the list and notifies observers; until it is first called the count is zero.
 */
package com.renvanix.ui.team;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renvanix.R;
import com.renvanix.model.Injury;

import java.util.List;

public class InjuryAdapter extends BaseAdapter {

    Context context;
    List<Injury> injuries;

    public InjuryAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<Injury> injury) {
        this.injuries = injury;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (injuries == null) ? 0 : injuries.size();
    }

    @Override
    public Object getItem(int position) {
        return injuries.get(position);
    }

    @Override
    public long getItemId(int id) {
        // The row's position doubles as its id.
        return id;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        InjuryView iv;

        if (v == null) {
            iv = (InjuryView) LayoutInflater.from(context).inflate(R.layout.view_injury, null);
        } else {
            iv = (InjuryView) v;
        }

        iv.update(injuries.get(position));

        return iv;
    }
}
