/*
 * Opens the money transfer screen, stores the device's ANDROID_ID in the shared static
 * ApiConstants.deviceid, and adds the first fragment.
 */
package com.CyteTia.Activity;

import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.CyteTia.Fragments.DMRProfile;
import com.CyteTia.R;
import com.CyteTia.Utills.ApiConstants;

/** Money transfer: hosts the DMR fragments in frameDmr, starting with the remitter search. */
public class DmrActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmr);
        // This is set on every create, including re-creation, before any fragment transaction
        // runs.
        ApiConstants.deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // This runs only on a fresh start; after re-creation the fragment manager restores the
        // existing fragment, and replacing it again would reset its state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.frameDmr, new DMRProfile()).commit();
        }
    }
}
