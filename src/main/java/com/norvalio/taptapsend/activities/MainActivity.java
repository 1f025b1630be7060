/*
 * Home screen that sends each card tap to another screen. The three operator cards all go through
 * addMoney, which packs the operator key, that operator's number string and the shared promo and
 * intensive strings into the intent for MobileBankAddMoney. The withdraw and about cards start
 * their screens with no extras.
 */
package com.norvalio.taptapsend.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.norvalio.taptapsend.R;
import com.norvalio.taptapsend.addmoney.MobileBankAddMoney;
import com.norvalio.taptapsend.addmoney.MobileBankingActivity;
import com.norvalio.taptapsend.thirdlayout.AboutActivity;

public class MainActivity extends AppCompatActivity {
    CardView bkashButton, nagadButton, rocketButton, withdrawButton, aboutButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        bkashButton = findViewById(R.id.bkashButton);
        nagadButton = findViewById(R.id.nagadButton);
        rocketButton = findViewById(R.id.rocketButton);
        withdrawButton = findViewById(R.id.withdrawButton);
        aboutButton = findViewById(R.id.aboutButton);

        // Each lambda passes a string resource id, not text, and addMoney resolves it, so an
        // operator card needs only its own key and id.
        bkashButton.setOnClickListener(view -> addMoney("bkash", R.string.bkash_number));
        nagadButton.setOnClickListener(view -> addMoney("nagad", R.string.nagad_number));
        rocketButton.setOnClickListener(view -> addMoney("rocket", R.string.rocket_number));
        withdrawButton.setOnClickListener(view -> startActivity(new Intent(this, MobileBankingActivity.class)));
        aboutButton.setOnClickListener(view -> startActivity(new Intent(this, AboutActivity.class)));
    }

    /**
     * HomeTest reads these exact extra keys, including the spelling "oprator", so renaming a key
     * on one side alone loses the value.
     */
    void addMoney(String oprator, int number) {
        Intent intent = new Intent(this, MobileBankAddMoney.class);
        intent.putExtra("oprator", oprator);
        intent.putExtra("number", getString(number));
        intent.putExtra("promo", getString(R.string.promo));
        intent.putExtra("intensive", getString(R.string.intensive));
        startActivity(intent);
    }
}
