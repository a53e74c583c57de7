/*
 * Shows a frameless dialog filling the screen and anchored to the bottom, where the user picks a
 * trip type, an active-time window, a minimum rating and a radius. When the activity is created,
 * the views are bound and rememberFilterValues reloads the last choices from the private
 * "userData" preferences and highlights them. Each tap in onClick updates one field and moves that
 * group's blue highlight from one "_line" view to another through setTextViewColor. The apply view
 * writes all four values back to the preferences, hands them to the host activity through
 * TextClicked, and dismisses. onAttach must supply the callback and onCreateDialog must store the
 * dialog before any highlight is drawn.
 */
package com.jalsaro.ride.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaro.ride.R;

public class FilterDialogFragment extends DialogFragment implements
        View.OnClickListener {
    /**
     * Set in onCreateDialog, which runs before onActivityCreated; setTextViewColor searches this
     * dialog, so every highlight call depends on it being set first.
     */
    Dialog dialog;
    TextView last2Tv, last6Tv, last12Tv, last24Tv, last36Tv, last48Tv,
            lastAnyTv;
    TextView radius2Tv, radius4Tv, radius6Tv, radius8Tv, radius10Tv,
            radius12Tv, radiusAnyTv;
    TextView withincityTv, outstationTv, airportTv;
    View close;
    View applyFilerView;
    View fragView;
    /**
     * The "Any" radius option stores 40, which is also the default when nothing is saved; the +/-
     * buttons only move it within 0 to 10.
     */
    float radius = 40f;
    /**
     * The Any and the 5-star rating options both store 5.0, so this default matches either of
     * them.
     */
    float rating_selected = 5.0f;
    TextView ratingAnyTv;
    LinearLayout rating5Tv, rating4Tv, rating3Tv;
    String triptypetxt = "Within City";// Default
    /**
     * "696" is the value the Any active-time option stores; rememberFilterValues maps both "696"
     * and "Any" to the Any row.
     */
    String lasttimetxt = "696";// Default
    /**
     * Each prev*Selected field holds the id of the "_line" view currently painted blue for its
     * group, not the id of the tapped option; -1 means nothing is highlighted, and
     * setTextViewColor skips it.
     */
    int prevRatingSelected = -1;
    int prevTimeSelected = -1;
    int prevRadiusSelected = -1;
    int prevTripSelected = -1;
    /**
     * Created once in onActivityCreated from the "userData" preferences and reused by every press
     * of the apply view.
     */
    SharedPreferences.Editor editor;
    SharedPreferences preference;
    ImageView radius_inc, radius_decr;
    TextView txt_radius;


    /**
     * The host activity, cast in onAttach; the apply view calls it right after saving the values.
     */
    TextClicked gcallback;

    /**
     * No arguments bundle is attached; all starting values come from field defaults or saved
     * preferences.
     */
    public static FilterDialogFragment newInstance() {
        FilterDialogFragment frag = new FilterDialogFragment();
        return frag;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing extra goes into the bundle; the selections come back from the "userData"
        // preferences when onActivityCreated runs again.
        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        // The title feature must be requested before any content is added to the window, and
        // DialogFragment adds the fragment's view only after this method returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.filter_layout, container, false);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The dialog window exists by onStart, so the size and gravity are applied here: full
        // width and height, anchored to the bottom.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setAttributes(params);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragView = getView();
        close = getView().findViewById(R.id.close);

        radiusAnyTv = (TextView) getView().findViewById(R.id.filter_any_radius_id);
        radius2Tv = (TextView) getView().findViewById(R.id.filter_radius_2_id);
        radius4Tv = (TextView) getView().findViewById(R.id.filter_radius_4_id);
        radius6Tv = (TextView) getView().findViewById(R.id.filter_radius_6_id);
        radius8Tv = (TextView) getView().findViewById(R.id.filter_radius_8_id);
        radius10Tv = (TextView) getView().findViewById(R.id.filter_radius_10_id);
        radius12Tv = (TextView) getView().findViewById(R.id.filter_radius_12_id);

        lastAnyTv = (TextView) getView().findViewById(R.id.filter_any_active_time_id);
        last48Tv = (TextView) getView().findViewById(R.id.filter_active_last48_id);
        last36Tv = (TextView) getView().findViewById(R.id.filter_active_last36_id);
        last24Tv = (TextView) getView().findViewById(R.id.filter_active_last24_id);
        last12Tv = (TextView) getView().findViewById(R.id.filter_active_last12_id);
        last6Tv = (TextView) getView().findViewById(R.id.filter_active_last6_id);
        last2Tv = (TextView) getView().findViewById(R.id.filter_active_last2_id);

        ratingAnyTv = (TextView) getView().findViewById(R.id.filter_any_rating_id);
        rating5Tv = (LinearLayout) getView().findViewById(R.id.filter_rating5_tv_id);
        rating4Tv = (LinearLayout) getView().findViewById(R.id.filter_rating4_tv_id);
        rating3Tv = (LinearLayout) getView().findViewById(R.id.filter_rating3_tv_id);

        withincityTv = (TextView) getView().findViewById(R.id.filter_withincity_id);
        outstationTv = (TextView) getView().findViewById(R.id.filter_outstation_id);
        airportTv = (TextView) getView().findViewById(R.id.filter_airport_id);

        // Every option view in the four groups routes to this class's onClick, which tells them
        // apart by view id.
        withincityTv.setOnClickListener(this);
        outstationTv.setOnClickListener(this);
        airportTv.setOnClickListener(this);

        radiusAnyTv.setOnClickListener(this);
        radius2Tv.setOnClickListener(this);
        radius4Tv.setOnClickListener(this);
        radius6Tv.setOnClickListener(this);
        radius8Tv.setOnClickListener(this);
        radius10Tv.setOnClickListener(this);
        radius12Tv.setOnClickListener(this);

        lastAnyTv.setOnClickListener(this);
        last48Tv.setOnClickListener(this);
        last36Tv.setOnClickListener(this);
        last24Tv.setOnClickListener(this);
        last12Tv.setOnClickListener(this);
        last6Tv.setOnClickListener(this);
        last2Tv.setOnClickListener(this);

        ratingAnyTv.setOnClickListener(this);
        rating5Tv.setOnClickListener(this);
        rating4Tv.setOnClickListener(this);
        rating3Tv.setOnClickListener(this);
        // The +/- radius buttons and the radius label are not routed through onClick; they get
        // their own listeners below.
        radius_inc=(ImageView)getView().findViewById(R.id.filter_radius_incr_id);
        radius_decr=(ImageView)getView().findViewById(R.id.filter_radius_dec_id);
        txt_radius=(TextView)getView().findViewById(R.id.filter_radius_tv_id);
        // The same private "userData" file is read again in rememberFilterValues, so the keys
        // written on apply are the ones restored next time.
        preference = getActivity().getSharedPreferences("userData", Context.MODE_PRIVATE);
        editor = preference.edit();

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getDialog().dismiss();
            }
        });

        applyFilerView = getView().findViewById(R.id.filter);
        applyFilerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // commit() writes synchronously, so the values are on disk before the host is
                // notified and the dialog closes.
                editor.putFloat("rating", rating_selected);
                editor.putString("triptype", triptypetxt);
                editor.putString("lasttime", lasttimetxt);
                editor.putFloat("radius", radius);
                editor.commit();

                // The host receives exactly the values just saved; for example, after choosing
                // Airport, 24, 4-star and 6, it gets (4.0, "Airport", "24", 6.0).
                gcallback.sendText(rating_selected, triptypetxt, lasttimetxt,radius);
                getDialog().dismiss();

            }
        });

        radius_inc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                   // Steps up in whole units only while below 10, so 9.0 becomes 10.0 and the
                   // label shows "10.0". From 12 or 40 the button does nothing. Neither button
                   // moves the radius row highlight.
                   if(radius<10){
                       radius+=1;
                       txt_radius.setText(String.valueOf(radius));
                   }
            }
        });

        radius_decr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps down to 0. From the "Any" value 40 this button does nothing.
                if(radius>0 && radius<=10){
                    radius-=1;
                    txt_radius.setText(String.valueOf(radius));
                }
            }
        });

        // Runs last because it writes to txt_radius and paints the line views, which must already
        // be bound.
        rememberFilterValues();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME keeps the current theme but draws no frame or background around the
        // content.
        setStyle(DialogFragment.STYLE_NO_FRAME, getTheme());
    }

    /**
     * Loads the four saved values and paints the matching row of each group. A missing key falls
     * back to the current field value, so a first run shows Within City, "696", 5.0 and 40.
     */
    private void rememberFilterValues() {
        preference = getActivity().getSharedPreferences("userData", Context.MODE_PRIVATE);
        triptypetxt = preference.getString("triptype", triptypetxt);
        lasttimetxt = preference.getString("lasttime", lasttimetxt);
        rating_selected = preference.getFloat("rating", rating_selected);
        // The saved float goes through a string: for example 4f gives "4.0", which the label shows
        // as is and which is trimmed to "4" further down.
        String radius_str=String.valueOf(preference.getFloat("radius", radius));
        txt_radius.setText(radius_str);
        radius=Float.parseFloat(radius_str);

        // An unknown saved trip text lights the Within City row, but triptypetxt keeps the unknown
        // text.
        switch (triptypetxt) {
            case "Within City":
                prevTripSelected = R.id.filter_withincity_line_id;
                break;
            case "Out Station":
                prevTripSelected = R.id.filter_outstation_line_id;
                break;
            case "Airport":
                prevTripSelected = R.id.filter_airport_line_id;
                break;
            default:
                prevTripSelected = R.id.filter_withincity_line_id;
        }
        setTextViewColor(prevTripSelected, R.color.blue);

        // For example, a saved "12" lights the last-12 row, while any text not listed here lights
        // the Any row.
        switch (lasttimetxt) {
            case "Any":
            case "696":
                prevTimeSelected = R.id.filter_any_active_time_line_id;
                break;
            case "48":
                prevTimeSelected = R.id.filter_active_last48_line_id;
                break;
            case "36":
                prevTimeSelected = R.id.filter_active_last36_line_id;
                break;
            case "24":
                prevTimeSelected = R.id.filter_active_last24_line_id;
                break;
            case "12":
                prevTimeSelected = R.id.filter_active_last12_line_id;
                break;
            case "6":
                prevTimeSelected = R.id.filter_active_last6_line_id;
                break;
            case "2":
                prevTimeSelected = R.id.filter_active_last2_line_id;
                break;
            default:
                prevTimeSelected = R.id.filter_any_active_time_line_id;
        }
        setTextViewColor(prevTimeSelected, R.color.blue);

        // rating_selected itself is left unchanged; only its string form is trimmed. For example,
        // 4.5 gives "4.5", then "4", which lights the 4-star row. Any value other than 3, 4 or 5
        // lights the 3-star row.
        String ratingSetStr = String.valueOf(rating_selected);
        //It will alwas come like this.0. So splitting by . and taking first part of the string
        if (ratingSetStr.contains(".")) {
            ratingSetStr = ratingSetStr.split("\\.")[0];
        }
        switch (ratingSetStr) {
            case "Any":
                prevRatingSelected = R.id.filter_any_rating_line_id;
                break;
            case "5":
            case "5.0":
                prevRatingSelected = R.id.filter_rating5_tv_line_id;
                break;
            case "4":
            case "4.0":
                prevRatingSelected = R.id.filter_rating4_tv_line_id;
                break;
            case "3":
            case "3.0":
                prevRatingSelected = R.id.filter_rating3_tv_line_id;
                break;
            default:
                prevRatingSelected = R.id.filter_rating3_tv_line_id;
        }
        setTextViewColor(prevRatingSelected, R.color.blue);

        // radius value -> selection code: 40 -> 1, 2 -> 3, 4 -> 5, 6 -> 7, 8 -> 9, 10 -> 11, 12 -> 13
        int rad = -1;
        //remove decimal part
        if (radius_str.contains(".")) {
            // For example, "40.0" becomes "40", which gives code 1 and lights the Any radius row.
            radius_str = radius_str.split("\\.")[0];
        }
        switch (radius_str) {
            case "40":
            case "40.0":
                rad = 1;
                break;
            case "2":
            case "2.0":
                rad = 3;
                break;
            case "4":
            case "4.0":
                rad = 5;
                break;
            case "6":
            case "6.0":
                rad = 7;
                break;
            case "8":
            case "8.0":
                rad = 9;
                break;
            case "10":
            case "10.0":
                rad = 11;
                break;
            case "12":
            case "12.0":
                rad = 13;
                break;
            // A radius without its own row, such as 5 reached with the +/- buttons, gives -1. The
            // next switch has no case for it, so prevRadiusSelected keeps its earlier value (-1 on
            // a fresh fragment) and no radius row lights up.
            default:
                rad = -1;
        }

        switch (rad) {
            case 0:
            case 1:
                prevRadiusSelected = R.id.filter_any_radius_line_id;
                break;
            case 2:
            case 3:
                prevRadiusSelected = R.id.filter_radius_2_line_id;
                break;
            case 4:
            case 5:
                prevRadiusSelected = R.id.filter_radius_4_line_id;
                break;
            case 6:
            case 7:
                prevRadiusSelected = R.id.filter_radius_6_line_id;
                break;
            case 8:
            case 9:
                prevRadiusSelected = R.id.filter_radius_8_line_id;
                break;
            case 10:
            case 11:
                prevRadiusSelected = R.id.filter_radius_10_line_id;
                break;
            case 12:
            case 13:
                prevRadiusSelected = R.id.filter_radius_12_line_id;
                break;
        }

        // radius is reparsed from the trimmed string, so "12" gives 12.0 here.
        radius=Float.parseFloat(radius_str);
        setTextViewColor(prevRadiusSelected, R.color.blue);
    }

    @Override
    public void onClick(View v) {
        // Each case stores the option's value and moves its group's highlight; an id not listed
        // changes nothing.
        int id = v.getId();

        switch (id) {
            case R.id.filter_withincity_id:
                triptypetxt = "Within City";
                // The old row is painted white before prevTripSelected is overwritten; in the
                // other order, the old id would be lost and its row would stay blue next to the
                // new one.
                setTextViewColor(prevTripSelected, R.color.white);
                prevTripSelected = R.id.filter_withincity_line_id;
                setTextViewColor(prevTripSelected, R.color.blue);

                break;
            case R.id.filter_outstation_id:
                triptypetxt = "Out Station";
                setTextViewColor(prevTripSelected, R.color.white);
                prevTripSelected = R.id.filter_outstation_line_id;
                setTextViewColor(prevTripSelected, R.color.blue);
                break;
            case R.id.filter_airport_id:
                triptypetxt = "Airport";
                setTextViewColor(prevTripSelected, R.color.white);
                prevTripSelected = R.id.filter_airport_line_id;
                setTextViewColor(prevTripSelected, R.color.blue);
                break;

            case R.id.filter_any_radius_id:
                // Tapping a radius option changes the value and the highlight but leaves
                // txt_radius showing the previous number.
                radius = 40f;
                setTextViewColor(prevRadiusSelected, R.color.white);
                prevRadiusSelected = R.id.filter_any_radius_line_id;
                setTextViewColor(prevRadiusSelected, R.color.blue);
                break;
            case R.id.filter_radius_2_id:
                radius = 2f;
                setTextViewColor(prevRadiusSelected, R.color.white);
                prevRadiusSelected = R.id.filter_radius_2_line_id;
                setTextViewColor(prevRadiusSelected, R.color.blue);
                break;
            case R.id.filter_radius_4_id:
                radius = 4f;
                setTextViewColor(prevRadiusSelected, R.color.white);
                prevRadiusSelected = R.id.filter_radius_4_line_id;
                setTextViewColor(prevRadiusSelected, R.color.blue);
                break;
            case R.id.filter_radius_6_id:
                radius = 6f;
                setTextViewColor(prevRadiusSelected, R.color.white);
                prevRadiusSelected = R.id.filter_radius_6_line_id;
                setTextViewColor(prevRadiusSelected, R.color.blue);
                break;
            case R.id.filter_radius_8_id:
                radius = 8f;
                setTextViewColor(prevRadiusSelected, R.color.white);
                prevRadiusSelected = R.id.filter_radius_8_line_id;
                setTextViewColor(prevRadiusSelected, R.color.blue);
                break;
            case R.id.filter_radius_10_id:
                radius = 10f;
                setTextViewColor(prevRadiusSelected, R.color.white);
                prevRadiusSelected = R.id.filter_radius_10_line_id;
                setTextViewColor(prevRadiusSelected, R.color.blue);
                break;
            case R.id.filter_radius_12_id:
                radius = 12f;
                setTextViewColor(prevRadiusSelected, R.color.white);
                prevRadiusSelected = R.id.filter_radius_12_line_id;
                setTextViewColor(prevRadiusSelected, R.color.blue);
                break;

            case R.id.filter_any_active_time_id:
                // The Any time option stores "696" rather than "Any", and this is the value the
                // host receives.
                lasttimetxt = "696";
                setTextViewColor(prevTimeSelected, R.color.white);
                prevTimeSelected = R.id.filter_any_active_time_line_id;
                setTextViewColor(prevTimeSelected, R.color.blue);
                break;
            case R.id.filter_active_last48_id:
                lasttimetxt = "48";
                setTextViewColor(prevTimeSelected, R.color.white);
                prevTimeSelected = R.id.filter_active_last48_line_id;
                setTextViewColor(prevTimeSelected, R.color.blue);
                break;
            case R.id.filter_active_last36_id:
                lasttimetxt = "36";
                setTextViewColor(prevTimeSelected, R.color.white);
                prevTimeSelected = R.id.filter_active_last36_line_id;
                setTextViewColor(prevTimeSelected, R.color.blue);
                break;
            case R.id.filter_active_last24_id:
                lasttimetxt = "24";
                setTextViewColor(prevTimeSelected, R.color.white);
                prevTimeSelected = R.id.filter_active_last24_line_id;
                setTextViewColor(prevTimeSelected, R.color.blue);
                break;
            case R.id.filter_active_last12_id:
                lasttimetxt = "12";
                setTextViewColor(prevTimeSelected, R.color.white);
                prevTimeSelected = R.id.filter_active_last12_line_id;
                setTextViewColor(prevTimeSelected, R.color.blue);
                break;
            case R.id.filter_active_last6_id:
                lasttimetxt = "6";
                setTextViewColor(prevTimeSelected, R.color.white);
                prevTimeSelected = R.id.filter_active_last6_line_id;
                setTextViewColor(prevTimeSelected, R.color.blue);
                break;
            case R.id.filter_active_last2_id:
                lasttimetxt = "2";
                setTextViewColor(prevTimeSelected, R.color.white);
                prevTimeSelected = R.id.filter_active_last2_line_id;
                setTextViewColor(prevTimeSelected, R.color.blue);
                break;

            case R.id.filter_any_rating_id:
                // The Any rating option stores the same 5.0 as the 5-star option and differs only
                // in which row it lights.
                rating_selected = 5.0f;
                setTextViewColor(prevRatingSelected, R.color.white);
                prevRatingSelected = R.id.filter_any_rating_line_id;
                setTextViewColor(prevRatingSelected, R.color.blue);
                break;
            case R.id.filter_rating5_tv_id:
                rating_selected = 5.0f;
                setTextViewColor(prevRatingSelected, R.color.white);
                prevRatingSelected = R.id.filter_rating5_tv_line_id;
                setTextViewColor(prevRatingSelected, R.color.blue);
                break;
            case R.id.filter_rating4_tv_id:
                rating_selected = 4.0f;
                setTextViewColor(prevRatingSelected, R.color.white);
                prevRatingSelected = R.id.filter_rating4_tv_line_id;
                setTextViewColor(prevRatingSelected, R.color.blue);
                break;
            case R.id.filter_rating3_tv_id:
                rating_selected = 3.0f;
                setTextViewColor(prevRatingSelected, R.color.white);
                prevRatingSelected = R.id.filter_rating3_tv_line_id;
                setTextViewColor(prevRatingSelected, R.color.blue);
                break;
        }
    }

    /**
     * color is a color resource id applied as the view's background; -1 is skipped so a group with
     * nothing selected yet is left untouched.
     */
    public void setTextViewColor(int selectedViewId, int color) {
        if (selectedViewId != -1) {
            // The view is searched in the dialog's window, not in fragView, and is cast to
            // TextView.
            TextView txtView = (TextView) dialog.findViewById(selectedViewId);
            txtView.setBackgroundResource(color);
        }
    }


    /**
     * The host activity must implement this to receive the four filter values when the apply view
     * is pressed.
     */
    public interface TextClicked {

        public void sendText(float rating_selected, String triptypetxt, String lasttimetxt, float radius);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time with a ClassCastException if the host activity does not
            // implement TextClicked, so the apply handler never meets a missing callback.
            gcallback = (TextClicked) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "must implement NoticeDialog");
        }
    }

}
