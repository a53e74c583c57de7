/*
 * Lists matched posts for a ListView: each row inflates the ridesnow_list layout and fills only
 * its time text from the PostMatchlistObject at that position.
 */
package com.jalsaro.ride.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsaro.ride.R;

import java.util.ArrayList;

public class MatchedPostsListViewAdapter extends BaseAdapter {
    /**
     * The adapter keeps the caller's list itself, so the count and rows follow later changes to it
     * whenever the list view asks again.
     */
    ArrayList<PostMatchlistObject> postmatchedlist;
    Context context;
    public MatchedPostsListViewAdapter(Context ctx,ArrayList<PostMatchlistObject> postmatchedlist) {
        this.context=ctx;
        this.postmatchedlist = postmatchedlist;
    }

    @Override
    public int getCount() {
        return postmatchedlist.size();
    }

    @Override
    public Object getItem(int position) {
        return postmatchedlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first equal element, so equal items share an ID; for example, if the
        // items at 0 and 3 are equal, position 3 reports ID 0.
        return postmatchedlist.indexOf(getItem(position));
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        View ridenow_ltview =null;
        PostMatchlistObject postreqlist = postmatchedlist.get(pos);
        // a fresh row is inflated every time; the recycled view is not reused
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the row root's layout parameters are not resolved
        // against the list.
        ridenow_ltview = inflater.inflate(R.layout.ridesnow_list, null);

        TextView name = (TextView) ridenow_ltview.findViewById(R.id.ridenow_name_id);
        TextView occupation = (TextView) ridenow_ltview.findViewById(R.id.ridenow_rider_occupation_id);
        TextView seatcount = (TextView) ridenow_ltview.findViewById(R.id.ridenow_seats_available_id);
        TextView time = (TextView) ridenow_ltview.findViewById(R.id.ridenow_time_id);
        TextView srclocation = (TextView) ridenow_ltview.findViewById(R.id.ridenow_src_location_tv_id);
        TextView destlocation = (TextView) ridenow_ltview.findViewById(R.id.ridenow_dest_location_tv_id);
        TextView distance = (TextView) ridenow_ltview.findViewById(R.id.ridenow_distance_id);
        // Only the time text is set from the item; the other views found above keep whatever the
        // layout gives them.
        time.setText(postreqlist.getTime());

        return  ridenow_ltview;
    }

}
