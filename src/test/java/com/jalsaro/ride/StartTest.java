/*
 * Launching the app as the host does lands on HomeActivity, with both the login and the sign-up
 * buttons visible.
 */
package com.jalsaro.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensHomeWithLoginAndSignUp() throws Exception {
        Activity home = AppRun.launch();
        assertTrue(home instanceof HomeActivity);
        Button login = (Button) home.findViewById(R.id.login_button_id);
        Button signUp = (Button) home.findViewById(R.id.register_button_id);
        // Comparing against View.VISIBLE means a button that is present but hidden or gone fails
        // the test.
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals(View.VISIBLE, signUp.getVisibility());
    }
}
