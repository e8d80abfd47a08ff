/*
 * Drives the login screen against a running portal. A good login must finish the screen, start the
 * dashboard and store the member id and number in the login preferences; a wrong password shows
 * the server's message; an empty field is refused by a toast with nothing started.
 */
package com.CyteTia.Activity;

import static com.CyteTia.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.CyteTia.AppTestSupport;
import com.CyteTia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Built again for each test in setUp, after the portal is running.
     */
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startPortal();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Sets both fields and presses login; any request runs only if validation passes.
     */
    private void login(String memberId, String password) {
        ((EditText) activity.findViewById(R.id.et_memberid)).setText(memberId);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void memberLogsInAndTheDashboardOpens() throws Exception {
        login("RT1001", "asha@123");
        // The screen finishes itself after a successful login, so finishing marks the point where
        // the next intent and preferences are set.
        waitUntil(() -> activity.isFinishing());

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        // The preferences file name comes from the app's sharedlogin string resource.
        SharedPreferences prefs = activity.getSharedPreferences(activity.getString(R.string.sharedlogin), Context.MODE_PRIVATE);
        assertEquals("RT1001", prefs.getString("Memberid", null));
        assertEquals("1001", prefs.getString("Msrno", null));
    }

    @Test
    public void wrongPasswordShowsTheReplyMessage() throws Exception {
        login("RT1001", "wrong");
        // The refusal comes from the server reply, so the toast appears only after the request
        // returns.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Invalid Member Id or Password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyFieldIsRefusedBeforeAnyRequest() {
        // With the password empty the toast is checked at once, so the refusal happens on the
        // click.
        login("RT1001", "");

        assertEquals("Please enter Password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
