/*
 * Hosts the about pages in frameLayout, starting from firstFragment.
 */
package com.norvalio.taptapsend.thirdlayout;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norvalio.taptapsend.R;
import com.norvalio.taptapsend.aboutfragments.firstFragment;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // On recreation the fragment manager restores the existing fragment, so adding only on a
        // fresh start avoids a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, new firstFragment()).commit();
        }
    }
}
