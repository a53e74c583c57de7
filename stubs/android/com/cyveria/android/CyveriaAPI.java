// Stand-in for the Cyveria referral/marketing SDK: keeps the user details and conversion events it is
// given and logs them; nothing is sent. Update reports success to its listener.
package com.cyveria.android;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class CyveriaAPI {

    private static final String TAG = "CyveriaAPI";
    private static JSONObject lastConversionEvent;

    public interface UpdateUserDetailsListner {
        void onSuccess(boolean status);
    }

    public static synchronized void saveConversionEvent(String eventName, String orderValue, String currencySymbol, JSONObject custom) {
        JSONObject event = new JSONObject();
        try {
            event.put("eventName", eventName);
            event.put("orderValue", orderValue);
            event.put("currencySymbol", currencySymbol);
            event.put("custom", custom);
        } catch (JSONException e) {
            Log.e(TAG, "saveConversionEvent", e);
        }
        lastConversionEvent = event;
        Log.i(TAG, "conversion event " + event);
    }

    public static class UserDetails {

        private final Context context;
        private String userEmail;
        private String userName;
        private String useridInStore;
        private String profileImage;
        private String country;
        private String state;
        private String city;

        private UserDetails(Context context) {
            this.context = context;
        }

        public static UserDetails setInstance(Context context) {
            return new UserDetails(context);
        }

        public UserDetails setUserEmail(String userEmail) {
            this.userEmail = userEmail;
            return this;
        }

        public UserDetails setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public UserDetails setUseridInStore(String useridInStore) {
            this.useridInStore = useridInStore;
            return this;
        }

        public UserDetails setProfileImage(String profileImage) {
            this.profileImage = profileImage;
            return this;
        }

        public UserDetails setCountry(String country) {
            this.country = country;
            return this;
        }

        public UserDetails setState(String state) {
            this.state = state;
            return this;
        }

        public UserDetails setCity(String city) {
            this.city = city;
            return this;
        }

        public void Update(UpdateUserDetailsListner listener) {
            Log.i(TAG, "user details " + userName + " <" + userEmail + "> id " + useridInStore + ", " + city + ", "
                    + state + ", " + country + ", image " + profileImage);
            listener.onSuccess(true);
        }
    }
}
