package com.norvalio.taptapsend;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start, out of the default test run: the backend stand-in and the manifest's launcher
 * activity, opened as the host opens it; prints what its first screen shows, the country list among it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample extends HostSetup {

    @Test
    public void start() throws Exception {
        Activity screen = launch();
        screen.findViewById(R.id.countryPicker).performClick();
        Dialog countries = ShadowDialog.getLatestDialog();
        RecyclerView list = countries.findViewById(R.id.recylerView);
        waitFor(() -> list.getChildCount() > 0);

        System.out.println(screen.getClass().getSimpleName() + ":");
        print(screen.getWindow().getDecorView());
        System.out.println("country picker:");
        print(countries.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
