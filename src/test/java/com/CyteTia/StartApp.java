/*
 * Runs the login screen under Robolectric with PortalServer started and prints the text of each
 * visible text view, so the app can be launched from a plain Java main. main runs this class as a
 * JUnit test and exits with 0 on success and 1 otherwise.
 */
package com.CyteTia;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.CyteTia.Activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start command: runs the launcher screen under Robolectric with the portal's stand-in up, and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void showLauncher() throws Exception {
        AppTestSupport.startPortal();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        print(activity.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        // Only TextView subclasses are printed, which also covers buttons and edit fields; an
        // empty one shows its hint in brackets instead.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            TextView text = (TextView) view;
            System.out.println(view.getClass().getSimpleName() + ": " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            // Walks the view tree depth-first, so lines come out in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
