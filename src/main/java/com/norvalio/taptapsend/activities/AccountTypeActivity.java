/*
 * Lets the user pick exactly one of two account kinds, "personal" or "agent", using two cards that
 * act as a toggle pair. A voice prompt plays while the screen is open. On confirm, the choice is
 * saved under "type" in the shared preferences and PhotoActivity opens. TYPE mirrors the checked
 * box: it is set when a box becomes checked and cleared to empty when the same card is tapped
 * again. Confirm will not move on while TYPE is empty.
 */
package com.norvalio.taptapsend.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.norvalio.taptapsend.R;

public class AccountTypeActivity extends AppCompatActivity {
    CardView personalButton, agentButton, confirmButton;
    CheckBox personalCheck, agentCheck;
    TextView extraBalance;
    /**
     * An empty string means nothing is chosen, and confirm tests exactly this before writing.
     */
    String TYPE = "";
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    
    MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_type);

        personalButton = findViewById(R.id.personalButton);
        agentButton = findViewById(R.id.agentButton);
        confirmButton = findViewById(R.id.confirmButton);

        personalCheck = findViewById(R.id.personalCheck);
        agentCheck = findViewById(R.id.agentCheck);
        extraBalance = findViewById(R.id.extraBalance);

        // The file name is the app_name resource id number turned into text, not the string's
        // value. The other activities use the same expression, so they all read and write one
        // preferences file.
        sharedPreferences = getSharedPreferences(R.string.app_name + "", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        // MediaPlayer.create returns a prepared player, so start can run at once. The player is
        // released in onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.account_type);
        mediaPlayer.start();

        personalButton.setOnClickListener(view -> {
            // Tapping a card toggles its own box and always unchecks the other box, so at most one
            // is checked. Example: with agent checked, tapping personal checks personal, unchecks
            // agent, sets TYPE to "personal", tints personal with the main color and turns agent
            // black.
            personalCheck.setChecked(!personalCheck.isChecked());
            agentCheck.setChecked(false);

            if (personalCheck.isChecked()) {
                TYPE = "personal";
                personalCheck.setTextColor(ContextCompat.getColor(this, R.color.mainAppColor));
                personalCheck.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.mainAppColor)));

                agentCheck.setTextColor(ContextCompat.getColor(this, R.color.black));
                agentCheck.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.black)));
            } else {
                TYPE = "";
                personalCheck.setTextColor(ContextCompat.getColor(this, R.color.black));
                personalCheck.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.black)));
            }
        });

        // The boxes cannot be clicked, so only the card handlers change them, which keeps TYPE in
        // step with the boxes.
        agentCheck.setClickable(false);
        personalCheck.setClickable(false);

        personalCheck.setChecked(false);
        agentCheck.setChecked(false);

        agentButton.setOnClickListener(view -> {
            agentCheck.setChecked(!agentCheck.isChecked());
            personalCheck.setChecked(false);

            if (agentCheck.isChecked()) {
                TYPE = "agent";
                agentCheck.setTextColor(ContextCompat.getColor(this, R.color.mainAppColor));
                agentCheck.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.mainAppColor)));

                personalCheck.setTextColor(ContextCompat.getColor(this, R.color.black));
                personalCheck.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.black)));
            } else {
                TYPE = "";
                agentCheck.setTextColor(ContextCompat.getColor(this, R.color.black));
                agentCheck.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.black)));
            }
        });

        confirmButton.setOnClickListener(view -> {
            // Playback stops on every confirm tap, even when no choice was made and the screen
            // stays open.
            mediaPlayer.stop();
            if (!TYPE.isEmpty()) {
                editor.putString("type", TYPE);
                // commit writes synchronously, so the saved type is on disk before PhotoActivity
                // starts.
                editor.commit();
                startActivity(new Intent(this, PhotoActivity.class));
            } else {
                Toast.makeText(this, "সিলেক্ট করুন", Toast.LENGTH_SHORT).show();
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mediaPlayer.release();
    }
}
