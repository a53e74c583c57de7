/*
 * Hosts the signed-in screens behind a side menu: each row position maps to one fragment shown in
 * R.id.containerView, with the row's label as the toolbar title. onCreate and onActivityResult
 * turn the actiontype and subcategory extras into a position through positionForAction.
 * showPosition then builds the fragment, fills its arguments from the userData prefs and swaps it
 * in. MenuAdapter highlights whichever row showPosition last selected.
 */
package com.jalsaro.ride;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaro.ride.adapters.FilterDialogFragment;
import com.jalsaro.ride.fragments.AboutFragment;
import com.jalsaro.ride.fragments.FeedbackFragment;
import com.jalsaro.ride.fragments.LogoutFragment;
import com.jalsaro.ride.fragments.RateusFragment;
import com.jalsaro.ride.fragments.WithinCityFragment;

/**
 * The signed-in screen: a side menu whose rows show the menu screens in R.id.containerView.
 * Positions 2 (offer a ride), 3 (get a ride) and 7 (my offered rides) are fixed by the fragments.
 */
public class MainActivity extends AppCompatActivity implements FilterDialogFragment.TextClicked {

    /**
     * The index of each label is its menu position. The switch in showPosition and the range check
     * in positionForAction both rely on this order of 13 rows (positions 0 to 12).
     */
    static final String[] MENU_ROWS = {"Home", "Add Vehicle", "Offer a Ride", "Get a Ride", "My Requested Rides",
            "Green Miles", "Within City Cab", "My Offered Rides", "Support", "Feedback", "Rate Us", "About", "Logout"};

    /**
     * Static and replaced on every onCreate; showPosition uses it to move the highlight.
     */
    public static MenuAdapter menuAdapter;
    public static int newPosition = 0;
    public static int prevPosition = 0;

    DrawerLayout drawerLayout;
    ListView menuList;
    ActionBarDrawerToggle drawerToggle;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sharedPreferences = getSharedPreferences("userData", 0);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_id);
        menuList = (ListView) findViewById(R.id.menu_list_id);
        menuAdapter = new MenuAdapter();
        menuList.setAdapter(menuAdapter);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawers();
                showPosition(position);
            }
        });
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerToggle.syncState();

        Intent intent = getIntent();
        String actionType = intent.getStringExtra("actiontype");
        // Worked cases: "6" gives 4, "7" with subcategory 2 gives 7, "7" with subcategory 1 gives
        // 4, "12" gives 12 (Logout) and "13" gives 0. A missing extra makes parseInt throw, which
        // also gives 0.
        showPosition(positionForAction(actionType, intent.getIntExtra("subcategory", 0)));
        String titleStr = intent.getStringExtra("title");
        // A dialog is shown only for actiontype "0" with a non-empty title; a missing content
        // extra leaves the message empty.
        if ("0".equals(actionType) && titleStr != null && titleStr.length() > 0) {
            new AlertDialog.Builder(this).setTitle(titleStr).setMessage(intent.getStringExtra("content"))
                    .setPositiveButton("OK", null).show();
        }
    }

    /* actiontype 6 opens the requested rides, 7 the rides of a rating (offered ones for subcategory 2),
       any other code 1-12 the menu row of that number, and 0 or none the home map. */
    static int positionForAction(String actionType, int subcategory) {
        int action;
        try {
            action = Integer.parseInt(actionType);
        } catch (NumberFormatException e) {
            return 0;
        }
        // Subcategory 2 of action 7 falls through to the range check below and keeps position 7.
        if (action == 6 || (action == 7 && subcategory != 2)) {
            return 4;
        }
        // Anything outside 1 to 12 becomes 0, so MENU_ROWS and the switch are never indexed out of
        // range.
        return action > 0 && action < MENU_ROWS.length ? action : 0;
    }

    /* Shows the screen of a menu row. The framework fragments and the support fragments share
       R.id.containerView, so the other kind is removed first. */
    void showPosition(int position) {
        // Both positions are set to the same value so onResume does not reload this row. onResume
        // re-shows a row only if newPosition is changed elsewhere after this call.
        menuAdapter.setSelectedPosition(position);
        menuAdapter.notifyDataSetChanged();
        newPosition = position;
        prevPosition = position;
        getSupportActionBar().setTitle(MENU_ROWS[position]);
        Fragment fragment = null;
        android.app.Fragment appFragment = null;
        Bundle args = new Bundle();
        switch (position) {
            case 0: fragment = new HomeMapFragment(); break;
            case 1: fragment = new RegisterVehicleFragment(); break;
            case 2: fragment = new OfferaRideFragment(); break;
            case 3: fragment = new GetaRideMapFragment(); break;
            case 4: fragment = new MyRidesHistoryFragment(); break;
            case 5: fragment = new GreenMilesFragment(); break;
            case 6:
                appFragment = new WithinCityFragment();
                args.putString("name", sharedPreferences.getString("name", ""));
                args.putString("gender", sharedPreferences.getString("gender", ""));
                args.putString("email", sharedPreferences.getString("email", ""));
                break;
            case 7: fragment = new MyPostRidesHistoryFragment(); break;
            case 8: fragment = new SupportFragment(); break;
            case 9:
                appFragment = new FeedbackFragment();
                args.putString("txnID", sharedPreferences.getString("txnID", ""));
                break;
            case 10: appFragment = new RateusFragment(); break;
            case 11: appFragment = new AboutFragment(); break;
            // Position 12 and any unmatched value land here.
            default: appFragment = new LogoutFragment(); break;
        }
        // Both managers are queried before the swap, because a fragment of the other kind left in
        // the container would stay under the new one.
        android.app.Fragment shownApp = getFragmentManager().findFragmentById(R.id.containerView);
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.containerView);
        if (fragment != null) {
            if (shownApp != null) {
                getFragmentManager().beginTransaction().remove(shownApp).commit();
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.containerView, fragment).commit();
        } else {
            // Only framework fragments get arguments; every one of them also receives the mobile
            // number, which is an empty string when the prefs hold none.
            args.putString("mobile", sharedPreferences.getString("mobile", ""));
            appFragment.setArguments(args);
            if (shown != null) {
                getSupportFragmentManager().beginTransaction().remove(shown).commit();
            }
            getFragmentManager().beginTransaction().replace(R.id.containerView, appFragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (newPosition != prevPosition) {
            showPosition(newPosition);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The extra is read as a plain Object so that both a String and an int work.
        // String.valueOf turns, for example, Integer 6 into "6" before it is parsed.
        if (resultCode == RESULT_OK && data != null && data.hasExtra("actiontype")) {
            Object actionType = data.getExtras().get("actiontype");
            showPosition(positionForAction(String.valueOf(actionType), data.getIntExtra("subcategory", 0)));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle takes the home button first; other items go to the default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /* The filter dialog stored its choice in the prefs; the ride search reloads with it. */
    @Override
    public void sendText(float rating_selected, String triptypetxt, String lasttimetxt, float radius) {
        // The values passed in are not used here; showing row 3 builds a new GetaRideMapFragment.
        showPosition(3);
    }

    /* The side menu's rows, the selected one highlighted. */
    public class MenuAdapter extends BaseAdapter {
        int selectedPosition = 0;

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        @Override
        public int getCount() {
            return MENU_ROWS.length;
        }

        @Override
        public Object getItem(int position) {
            return MENU_ROWS[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is. The root of the menu_row layout must be a
            // TextView, or this cast throws.
            TextView rowTv = (TextView) (convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.menu_row, parent, false));
            rowTv.setText(MENU_ROWS[position]);
            // The selected row is blue with white text; every other row is white with black text.
            rowTv.setBackgroundColor(position == selectedPosition ? getResources().getColor(R.color.blue) : Color.WHITE);
            rowTv.setTextColor(position == selectedPosition ? Color.WHITE : Color.BLACK);
            return rowTv;
        }
    }
}
