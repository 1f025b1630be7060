/*
 * Receipt screen shared by the add-money and withdraw flows, filling its text views either from
 * the public static fields or from intent extras, chosen in onCreate.
 */
package com.norvalio.taptapsend.addmoney;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvalio.taptapsend.R;

public class SuccessAddMoney extends AppCompatActivity {
    // set by MobileBankingActivity before it opens the withdrawal's receipt
    public static String TYPE = "", countryTexts, amountTexts, mobNumTexts, trxIds, dates;

    TextView countryText, amountText, numberText, oparatorText, oparNumText, trxIdText, dateText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success_add_money);

        countryText = findViewById(R.id.countryText);
        amountText = findViewById(R.id.amountText);
        numberText = findViewById(R.id.numberText);
        oparatorText = findViewById(R.id.oparatorText);
        oparNumText = findViewById(R.id.oparNumText);
        trxIdText = findViewById(R.id.trxIdText);
        dateText = findViewById(R.id.dateText);

        Intent intent = getIntent();
        // The static values are used only when TYPE is "withmb" and the intent has no "trxId"
        // extra. The statics keep their values between openings, so an intent carrying trxId still
        // wins while TYPE stays "withmb", as MoneyTest checks. TYPE starts as an empty string, so
        // equals never meets null. This branch leaves the operator and operator-number views as
        // laid out.
        if (TYPE.equals("withmb") && !intent.hasExtra("trxId")) {
            countryText.setText(countryTexts);
            amountText.setText(amountTexts);
            numberText.setText(mobNumTexts);
            trxIdText.setText(trxIds);
            dateText.setText(dates);
        } else {
            countryText.setText(intent.getStringExtra("country"));
            amountText.setText(intent.getStringExtra("amount"));
            numberText.setText(intent.getStringExtra("number"));
            oparatorText.setText(intent.getStringExtra("oparator"));
            oparNumText.setText(intent.getStringExtra("oparNum"));
            trxIdText.setText(intent.getStringExtra("trxId"));
            dateText.setText(intent.getStringExtra("date"));
        }
    }
}
