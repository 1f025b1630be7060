/*
 * Lets a signed-in user withdraw from their balance to a mobile banking number. The user picks an
 * operator and a transaction type, and either types an amount or takes a preset one. On start,
 * getData loads the user's balance from the server. Confirm first posts to withdraw.php. Only the
 * exact reply "Withdraw successful!" leads on to sendData, which records the withdrawal and opens
 * SuccessAddMoney, and to sendNotification. The shared state is the selected oprator and trType
 * fields plus the user's "number" and "name" stored in SharedPreferences.
 */
package com.norvalio.taptapsend.addmoney;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norvalio.taptapsend.R;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileBankingActivity extends AppCompatActivity {
    SharedPreferences sharedPreferences;
    LinearLayout bkashButton, nagadButton, rocketButton, upaiButton, oneButton, mCashButton, unknownButton, uCashButton;
    TextView typeSendMoney, typeCashout, extraBalance;
    EditText edMobNum, edAmount;
    CardView twentyFiveThosand, fiveThousand, oneThousand, fivehundred, confirmButton;
    /**
     * Both start empty and are set only by the operator and type buttons, so the confirm handler
     * does nothing until the user has tapped one of each.
     */
    String oprator="", trType="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_banking);
        // The preferences name is the resource id integer turned into text, not the app name
        // string, so any other code reading "number" or "name" must open the file under that same
        // key.
        sharedPreferences = getSharedPreferences("" + R.string.app_name, MODE_PRIVATE);

        bkashButton = findViewById(R.id.bkashButton);
        nagadButton = findViewById(R.id.nagadButton);
        rocketButton = findViewById(R.id.rocketButton);
        upaiButton = findViewById(R.id.upaiButton);
        oneButton = findViewById(R.id.oneButton);
        mCashButton = findViewById(R.id.mCashButton);
        unknownButton = findViewById(R.id.unknownButton);
        uCashButton = findViewById(R.id.uCashButton);

        typeSendMoney = findViewById(R.id.typeSendMoney);
        typeCashout = findViewById(R.id.typeCashout);
        extraBalance = findViewById(R.id.extraBalance);

        edMobNum = findViewById(R.id.edMobNum);
        edAmount = findViewById(R.id.edAmount);

        twentyFiveThosand = findViewById(R.id.twentyFiveThosand);
        fiveThousand = findViewById(R.id.fiveThousand);
        oneThousand = findViewById(R.id.oneThousand);
        fivehundred = findViewById(R.id.fivehundred);
        confirmButton = findViewById(R.id.confirmButton);

        // Each operator button passes a fixed label, and that label is what is later posted as
        // "oparator" and shown on the success screen.
        bkashButton.setOnClickListener(view -> {
            oparatorbuton(bkashButton, "Bkash");
        });
        nagadButton.setOnClickListener(view -> {
            oparatorbuton(nagadButton, "Nagad");
        });
        rocketButton.setOnClickListener(view -> {
            oparatorbuton(rocketButton, "Rocket");
        });
        upaiButton.setOnClickListener(view -> {
            oparatorbuton(upaiButton, "Upai");
        });
        oneButton.setOnClickListener(view -> {
            oparatorbuton(oneButton, "One");
        });
        mCashButton.setOnClickListener(view -> {
            oparatorbuton(mCashButton, "MCash");
        });
        unknownButton.setOnClickListener(view -> {
            oparatorbuton(unknownButton, "Unknown");
        });
        uCashButton.setOnClickListener(view -> {
            oparatorbuton(uCashButton, "UCash");
        });

        typeSendMoney.setOnClickListener(view -> {
            TypeButton(typeSendMoney);
        });
        typeCashout.setOnClickListener(view -> {
            TypeButton(typeCashout);
        });

        twentyFiveThosand.setOnClickListener(view -> {
            TkButton(twentyFiveThosand, "25000");
        });
        fiveThousand.setOnClickListener(view -> {
            TkButton(fiveThousand, "5000");
        });
        oneThousand.setOnClickListener(view -> {
            TkButton(oneThousand, "1000");
        });
        fivehundred.setOnClickListener(view -> {
            TkButton(fivehundred, "500");
        });

        // The amount is sent exactly as typed once trimmed. This handler does no numeric check, so
        // the withdraw.php reply decides whether it is accepted.
        confirmButton.setOnClickListener(view -> {
            String number = edMobNum.getText().toString().trim();
            String amount = edAmount.getText().toString().trim();
            // An empty number also fails the 11-character test, so the check below can only stop
            // on a missing amount, operator or type, and it returns with no message to the user.
            if (number.length() != 11) {
                Toast.makeText(this, "মোবাইল নম্বর সঠিক নয়", Toast.LENGTH_SHORT).show();
            } else {
                if (number.isEmpty() || amount.isEmpty() || oprator.isEmpty() || trType.isEmpty()) {
                    return;
                }
                // The button is disabled to block a second submission while the withdraw request
                // is in flight. Only withdrawBalance's failure paths enable it again, so after a
                // successful withdrawal it stays disabled.
                confirmButton.setClickable(false);
                // Builds a 12-character uppercase hex id from a random UUID. For example,
                // a1b2c3d4-e5f6-... loses its dashes to give a1b2c3d4e5f6..., and the first 12
                // characters become A1B2C3D4E5F6.
                String trxId = UUID.randomUUID().toString()
                        .replace("-", "")
                        .substring(0, 12)
                        .toUpperCase();
                // The stored login number identifies whose balance is debited. It is distinct from
                // the receiver number typed into edMobNum.
                String userId = sharedPreferences.getString("number", "");
                withdrawBalance(userId,amount,oprator,number,trType,trxId);
            }
        });

        // Loads the balance for the stored number once on creation; if no number is stored, an
        // empty mobNum is requested.
        getData(sharedPreferences.getString("number", ""));

    }

    /**
     * Resets all eight operator backgrounds to the plain color and then highlights the tapped one,
     * so exactly one operator looks selected and oprator matches it.
     */
    void oparatorbuton(LinearLayout lnrLayout, String text) {
        lnrLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down));
        bkashButton.setBackgroundColor(getColor(R.color.mainAppColorLight));
        nagadButton.setBackgroundColor(getColor(R.color.mainAppColorLight));
        rocketButton.setBackgroundColor(getColor(R.color.mainAppColorLight));
        upaiButton.setBackgroundColor(getColor(R.color.mainAppColorLight));
        oneButton.setBackgroundColor(getColor(R.color.mainAppColorLight));
        mCashButton.setBackgroundColor(getColor(R.color.mainAppColorLight));
        unknownButton.setBackgroundColor(getColor(R.color.mainAppColorLight));
        uCashButton.setBackgroundColor(getColor(R.color.mainAppColorLight));
        lnrLayout.setBackground(getDrawable(R.drawable.lightbg_with_click));
        oprator = text;
    }

    /**
     * trType is taken from the tapped view's visible text, so editing that label in the layout
     * also changes the paymentType value sent to the server.
     */
    void TypeButton(TextView view) {
        view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down));
        trType = view.getText().toString();
        typeSendMoney.setBackgroundColor(getColor(R.color.LightGray));
        typeCashout.setBackgroundColor(getColor(R.color.LightGray));
        view.setBackground(getDrawable(R.drawable.card_bg));
    }

    /**
     * Only fills the amount field with the preset; the user can still edit it before confirming.
     */
    void TkButton(CardView view, String text) {
        view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down));
        edAmount.setText(text);
    }

    /**
     * Called only after the balance has been debited. It stores the withdrawal record and then
     * opens the success screen.
     */
    private void sendData(String mobNum,String oparator,String recNumber,String totalAmount,String paymenttype,String trxId) {
        String url = getResources().getString(R.string.MAIN_URL) + "TAkaPay/Withdraw/insertData.php";
        ProgressDialog progressDialog = new ProgressDialog(MobileBankingActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        // The timestamp is ISO-8601 text in UTC ending in Z. The same value is sent to the server
        // and shown on the success screen, so both agree.
        String date = ZonedDateTime.now(ZoneOffset.UTC).toString();
        String name = sharedPreferences.getString("name","");
        // Request a string response from the provided URL using POST method
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any successful HTTP response counts as recorded; the body is not
                        // inspected.
                        progressDialog.dismiss();
                        // Values reach SuccessAddMoney through its static fields rather than
                        // intent extras, so they must be set before startActivity.
                        SuccessAddMoney.TYPE="withmb";
                        SuccessAddMoney.countryTexts=oparator;
                        SuccessAddMoney.amountTexts=totalAmount;
                        SuccessAddMoney.mobNumTexts=recNumber;
                        SuccessAddMoney.trxIds=trxId;
                        SuccessAddMoney.dates=date;
                        startActivity(new Intent(MobileBankingActivity.this,SuccessAddMoney.class));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(MobileBankingActivity.this, "Error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", "insert");
                params.put("mobNum", mobNum);
                params.put("recNum", recNumber);
                params.put("paymentType", paymenttype);
                params.put("oparator", oparator);
                params.put("totalAmount", totalAmount);
                params.put("date", date);
                params.put("trxId", trxId);
                // The name falls back to an empty string when none is stored.
                params.put("name", name);
                return params;
            }
        };

        // Add the request to the RequestQueue
        Volley.newRequestQueue(MobileBankingActivity.this).add(stringRequest);
    }

    /**
     * Asks the server to debit the user's balance by the amount. Only this step decides whether
     * the record insert and the notification happen.
     */
    private void withdrawBalance(String userId, String totalAmount,String oparator,String recNumber,String paymenttype,String trxId) {
        String url = getResources().getString(R.string.MAIN_URL) + "TAkaPay/Calculation/withdraw.php";
        // Request a string response from the provided URL using POST method
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Only an exact match of this reply counts as success. Any other body,
                        // whatever it says, is reported to the user as "Insufficient Balance".
                        if (response.equals("Withdraw successful!")) {
                            // The insert and the notification are queued separately; the
                            // notification is sent even if the insert request later fails.
                            sendData(userId,oparator,recNumber,totalAmount,paymenttype,trxId);
                            sendNotification(oparator+" উইথড্র এর জন্য রিকোয়েস্ট করেছে","নাম্বারঃ "+recNumber+"\nটাকাঃ "+totalAmount,getApplicationContext());
                            Toast.makeText(MobileBankingActivity.this, response, Toast.LENGTH_SHORT).show();
                            Log.d("VolleyResponse", "Response: " + response);
                        } else {
                            Toast.makeText(MobileBankingActivity.this, "Insufficient Balance", Toast.LENGTH_SHORT).show();
                            // Re-enabling the button lets the user correct the amount and try
                            // again.
                            confirmButton.setClickable(true);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VolleyError", "Error: " + error.toString());
                        Toast.makeText(MobileBankingActivity.this, "Error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                        // A network or server error also unlocks the button, so the user can
                        // retry.
                        confirmButton.setClickable(true);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("amount", totalAmount);
                return params;
            }
        };

        // Add the request to the RequestQueue
        Volley.newRequestQueue(MobileBankingActivity.this).add(stringRequest);
    }


    /**
     * Fetches the account list for the number and shows the balance of the row whose mobNum
     * matches it.
     */
    private void getData(String inputMobileNumber){
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        ProgressDialog progressDialog = new ProgressDialog(MobileBankingActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        // Uri.encode percent-encodes the number so characters such as '+' survive as a query
        // value.
        String url = getResources().getString(R.string.MAIN_URL)+"TAkaPay/accountlist/getUserDetails.php?mobNum=" + Uri.encode(inputMobileNumber);
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                    Request.Method.GET,
                    url,
                    null,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            progressDialog.dismiss();
                            // Every matching row overwrites the text, so if several rows match,
                            // the last one is shown; if none match, the balance text is left
                            // unchanged.
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject jsonObject = response.getJSONObject(i);
                                    String mobNum = jsonObject.getString("mobNum");
                                    if(inputMobileNumber.equals(mobNum)) {
                                        String value = jsonObject.getString("balance");
                                        extraBalance.setText("ব্যবহার যোগ্য ব্যালেন্স "+value+" টাকা");
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressDialog.dismiss();
                            Toast.makeText(MobileBankingActivity.this, "Error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
            );

            requestQueue.add(jsonArrayRequest);
    }

    /**
     * Fire-and-forget: the outcome is only logged, never shown to the user or fed back into the
     * withdrawal flow.
     */
    public void sendNotification(String title, String body,Context context) {
        // The context is passed in explicitly; the withdraw flow supplies the application context,
        // so this works without this activity's own instance.
        String url = context.getResources().getString(R.string.MAIN_URL)+"TAkaPay/Firebase/firebase.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> Log.d("Notification", "Notification sent successfully."),
                error -> Log.e("Notification Error", error.toString())) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("title", title);
                params.put("body", body);

                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(context);
        requestQueue.add(stringRequest);
    }
}
