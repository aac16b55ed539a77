/*
 * Backs a list that mixes three kinds of row in one untyped list. Team items use TeamListView,
 * String items are section headers, and anything else uses LeagueListItemView, bound as a League
 * or a Conference. The list starts as a new ArrayList of AppConfig's ordered leagues, and setData
 * swaps in a whole new list. getItemViewType and getViewTypeCount report three types, so the
 * recycler only hands getView a convertView of the kind it is about to cast.
 */
package com.renvanix.ui.team;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvanix.R;
import com.renvanix.model.Conference;
import com.renvanix.model.League;
import com.renvanix.model.Team;
import com.renvanix.ui.league.teams.LeagueListItemView;
import com.renvanix.ui.league.teams.TeamListView;
import com.renvanix.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class MyTeamsLeagueAdapter extends BaseAdapter {

    Context context;
    List<Team> localTeams;
    /**
     * Raw list in which each element's class picks its row kind; getView and getItemViewType must
     * test the classes in the same order to agree.
     */
    List data;

    public MyTeamsLeagueAdapter(Context context) {
        this.context = context;

        data = new ArrayList<>(AppConfig.getLeaguesOrdered());
    }

    public void setData(List data) {
        this.data = data;

        notifyDataSetChanged();
    }

    public List getData() {
        return this.data;
    }

   /**
    * Each cast of v relies on the platform passing back a view with the same type number as this
    * position, which getItemViewType supplies.
    */
   @Override
    public View getView(int position, View v, ViewGroup parent) {
        Object obj = getItem(position);

        if (obj instanceof Team) {
            // team item view
            TeamListView teamListView;

            if (v == null) {
                teamListView = (TeamListView) LayoutInflater.from(context).inflate(R.layout.view_teamlist, null);
            } else {
                teamListView = (TeamListView) v;
            }

            teamListView.update((Team) obj);

            return teamListView;
        } else if (obj instanceof String) {
            // section item view
            TextView textView;

            if (v == null) {
                textView = (TextView) LayoutInflater.from(context).inflate(R.layout.view_list_section, null);
            } else {
                textView = (TextView) v;
            }

            textView.setText((String) obj);

            return textView;
        } else {
            // league list item view
            LeagueListItemView itemView;

            if (v != null) {
                itemView = (LeagueListItemView) v;
            } else {
                itemView = (LeagueListItemView) LayoutInflater.from(context).inflate(R.layout.view_league_list_item, null);
            }

            // An item in this branch that is neither a League nor a Conference leaves the reused
            // view showing its previous content.
            if (data.get(position) instanceof League) {
                itemView.update((League) data.get(position));
            } else if (data.get(position) instanceof Conference) {
                itemView.update((Conference) data.get(position));
            }

            return itemView;
        }
    }

    @Override
    public int getCount() {
        // A null list passed to setData yields zero rows instead of failing.
        return (data == null) ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Type numbers must run from 0 to getViewTypeCount() - 1, here 0, 1 and 2, for the
        // adapter's view recycling to work.
        if(data.get(position) instanceof Team) {
            return 0;
        } else if (data.get(position) instanceof String) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }
}
