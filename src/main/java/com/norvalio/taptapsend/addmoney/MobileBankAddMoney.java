/*
 * Runs the screen where a user asks to add money through a mobile-banking operator, chosen by the
 * intent's "oprator" extra. On start it fetches a list of countries with exchange rates, shows the
 * first one and lets a bottom-sheet list switch to another. Each edit of the send amount
 * recomputes the received amount and the commission from the current exchangeRate, the intent's
 * "intensive" percent and any accepted promo percent. Confirming posts the request; on success it
 * opens SuccessAddMoney and then posts a notification request. All callbacks share the fields
 * below and run on the main thread.
 */
package com.norvalio.taptapsend.addmoney;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.picasso.Picasso;
import com.norvalio.taptapsend.R;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileBankAddMoney extends AppCompatActivity {
    CardView confirmButton;
    EditText edInsertAmount, edReceiveAmount, edCommission, edNumber, edPromoText;

    TextView countryText;
    CardView countryButton, copyButton, promoUseButton;
    ImageView iconImage;
    /**
     * Multiplier from the send amount to the received amount; stays 1.0 until the first rate row
     * loads, and also if the list is empty or the request fails.
     */
    float exchangeRate = 1.0f;
    /**
     * Extra commission percent, kept as text because it is parsed on every amount edit; "0.0"
     * means no promo.
     */
    String promoComm = "0.0";
    /**
     * Scratch row reused by the loader, by each bind and by each list click, so its value at any
     * moment is whichever row was touched last.
     */
    HashMap<String, String> hashMap;
    /**
     * Rows from the exchange-rate response in server order; the adapter indexes into it by
     * position.
     */
    ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
    TextView numberText;
    ImageView flag;
    SharedPreferences sharedPreferences;
    BottomSheetDialog bottomSheetDialog;
    RecyclerView recyclerView;

    /**
     * Wires the views, starts the rate download, and sets the listeners that carry amounts, promo
     * and country choice into the submit path.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_bank_add_money);
        // The preferences name is the numeric resource id turned into text, so another screen
        // reading "number" and "name" must build the name the same way.
        sharedPreferences = getSharedPreferences("" + R.string.app_name, Context.MODE_PRIVATE);

        iconImage = findViewById(R.id.iconImage);
        copyButton = findViewById(R.id.copyButton);
        numberText = findViewById(R.id.numberText);
        confirmButton = findViewById(R.id.confirmButton);
        edPromoText = findViewById(R.id.edPromoText);

        countryText = findViewById(R.id.countryText);
        countryButton = findViewById(R.id.countryButton);
        edInsertAmount = findViewById(R.id.edInsertAmount);
        edReceiveAmount = findViewById(R.id.edReceiveAmount);
        edCommission = findViewById(R.id.edCommission);
        edNumber = findViewById(R.id.edNumber);
        flag = findViewById(R.id.flag);
        promoUseButton = findViewById(R.id.promoUseButton);
        // Runs asynchronously; the listeners below are set before the reply arrives, so an amount
        // typed early uses the default rate of 1.0.
        getData();


        confirmButton.setOnClickListener(v -> {
            String receiveAmount = edReceiveAmount.getText().toString().trim();
            String intensive = edCommission.getText().toString().trim();
            String number = edNumber.getText().toString().trim();
            String operatorName = getIntent().getStringExtra("oprator");
            // Makes a 12-character upper-case id from a random UUID with its dashes removed,
            // leaving only hex digits.
            String trxId = UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase();
            // Blocks repeat taps while the request is pending; only the error path makes the
            // button clickable again.
            confirmButton.setClickable(false);
            // The stored number and name identify the sender; the typed number is the operator
            // account.
            sendData(sharedPreferences.getString("number", ""), receiveAmount, intensive, sharedPreferences.getString("name", ""), number, operatorName, trxId);

        });
        // "bkash" and "nagad" choose their own icons; any other operator value gets the rocket
        // icon.
        if (getIntent().getStringExtra("oprator").equals("bkash")) {
            iconImage.setImageResource(R.drawable.bkash);
        } else if (getIntent().getStringExtra("oprator").equals("nagad")) {
            iconImage.setImageResource(R.drawable.nagad2);
        } else {
            iconImage.setImageResource(R.drawable.rocket2);
        }
        bottomSheetDialog = new BottomSheetDialog(this);

        View view = getLayoutInflater().inflate(R.layout.country_list_diolog, null);
        recyclerView = view.findViewById(R.id.recylerView);

        bottomSheetDialog.setContentView(view);
        countryButton.setOnClickListener(v -> bottomSheetDialog.show());
        numberText.setText(getIntent().getStringExtra("number"));
        promoUseButton.setOnClickListener(v -> {
            String enterText = edPromoText.getText().toString().trim();
            // The "promo" extra holds a code and a percent separated by a space, e.g. "SAVE 1.5"
            // gives promo[0] = "SAVE" and promo[1] = "1.5"; with no space there is one part and
            // the button does nothing.
            String[] promo = getIntent().getStringExtra("promo").trim().split(" ");

            if (promo.length > 1) {
                Toast.makeText(MobileBankAddMoney.this, promo[1], Toast.LENGTH_SHORT).show();
                if (!enterText.isEmpty()) {
                    if (enterText.equals(promo[0])) {
                        // Accepting the code stores its percent; a wrong code resets it to zero,
                        // so a later bad entry cancels an earlier good one.
                        promoComm = promo[1];
                        Toast.makeText(MobileBankAddMoney.this, "PROMO CODE USE", Toast.LENGTH_SHORT).show();
                    } else {
                        promoComm = "0.0";
                        Toast.makeText(MobileBankAddMoney.this, "PROMO CODE NOT VAILED", Toast.LENGTH_SHORT).show();
                    }
                    // Setting the same text fires the amount watcher again, so the receive and
                    // commission fields pick up the new promo percent at once.
                    edInsertAmount.setText(edInsertAmount.getText());

                }

            }

        });
        copyButton.setOnClickListener(v -> {
            // Copies the operator number shown on screen, taken from the intent's "number" extra.
            String textCopy = numberText.getText().toString();
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboardManager.setPrimaryClip(ClipData.newPlainText("label", textCopy));
            Toast.makeText(MobileBankAddMoney.this, "কপি করা হয়েছে " + textCopy, Toast.LENGTH_SHORT).show();
        });
        edInsertAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // A missing or empty "intensive" extra counts as a zero base percent.
                    String intensive = getIntent().getStringExtra("intensive");
                    if (intensive == null || intensive.isEmpty()) {
                        intensive = "0.0";
                    }
                    // Parsing the raw field makes an empty or partial entry throw
                    // NumberFormatException, which the catch turns into 0.00 in both output
                    // fields.
                    float sendAmount = Float.parseFloat(s.toString());
                    float receiveAmount = exchangeRate * sendAmount;
                    float intensiveParsent = Float.parseFloat(intensive) + Float.parseFloat(promoComm);
                    // Commission is the summed percent of the received amount, e.g. rate 1.2 and
                    // input 100 give 120.0; base 2 plus promo 0.5 gives 2.5, and 2.5 / 100 * 120 =
                    // 3.0.
                    float totalIntensive = (intensiveParsent / 100) * receiveAmount;

                    edReceiveAmount.setText(String.valueOf(receiveAmount));
                    edCommission.setText(String.valueOf(totalIntensive));

                } catch (NumberFormatException ignored) {
                    edReceiveAmount.setText("0.00");
                    edCommission.setText("0.00");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Downloads the country and rate list, fills arrayList, applies the first row as the default
     * choice and attaches the adapter once the reply is parsed.
     */
    private void getData() {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        String url = getResources().getString(R.string.MAIN_URL) + "TAkaPay/ExchangeRate/getExchange.php";
        JsonArrayRequest arrayRequest = new JsonArrayRequest(com.android.volley.Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                progressDialog.dismiss();
                // Each element is parsed on its own; a missing key throws JSONException for that
                // element only, so it is skipped and the loop goes on.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        String id = jsonObject.getString("id");
                        String img = jsonObject.getString("img");
                        String counName = jsonObject.getString("counName");
                        String exRate = jsonObject.getString("exRate");
                        String exhar = jsonObject.getString("exhar");
                        String currName = jsonObject.getString("currName");

                        hashMap = new HashMap<>();
                        hashMap.put("id", id);
                        hashMap.put("img", img);
                        hashMap.put("counName", counName);
                        hashMap.put("exRate", exRate);
                        hashMap.put("exhar", exhar);
                        hashMap.put("currName", currName);
                        arrayList.add(hashMap);

                        // Only the first row becomes the initial selection, setting the flag
                        // image, the rate, the country label and the amount hint.
                        if (i == 0) {
                            Picasso.get().load(getString(R.string.MAIN_URL) + "TAkaPay/ExchangeRate/" + img).into(flag);
                            exchangeRate = Float.parseFloat(exRate);
                            countryText.setText(counName + "(" + currName + ")");
                            edInsertAmount.setHint("কত " + currName + " অ্যাড করবেন?");

                        }


                        Log.d("img", img);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                recyclerView.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
                // The adapter is attached only after arrayList is complete, so the list opened
                // from the country button is empty until the reply arrives.
                recyclerView.setAdapter(new MyAdapter());
                recyclerView.setLayoutManager(new LinearLayoutManager(MobileBankAddMoney.this));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(MobileBankAddMoney.this, "Error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(arrayRequest);
    }

    /**
     * Shows arrayList in the bottom sheet; a tap makes that row the current country and rate.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.viewHolder> {

        @NonNull
        @Override
        public viewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.country_list, parent, false);
            return new viewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull viewHolder holder, int position) {
            // Writes into the shared hashMap field, so binding a row also changes the row that
            // field points to.
            hashMap = arrayList.get(position);
            holder.textView.setText(hashMap.get("counName") + "(" + hashMap.get("currName") + ")");
            Picasso.get().load(getString(R.string.MAIN_URL) + "TAkaPay/ExchangeRate/" + hashMap.get("img")).into(holder.imageView);
            // The click reads arrayList at the bound position again rather than reusing the map
            // read during binding.
            holder.mainItem.setOnClickListener(v -> {
                hashMap = arrayList.get(position);
                Picasso.get().load(getString(R.string.MAIN_URL) + "TAkaPay/ExchangeRate/" + hashMap.get("img")).into(flag);
                // The new rate is used from the next change of the amount field; fields already
                // filled keep their old values.
                exchangeRate = Float.parseFloat(hashMap.get("exRate"));
                countryText.setText(hashMap.get("counName") + "(" + hashMap.get("currName") + ")");

                bottomSheetDialog.dismiss();

                edInsertAmount.setHint("কত " + hashMap.get("currName") + " অ্যাড করবেন?");

            });

        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        private class viewHolder extends RecyclerView.ViewHolder {
            LinearLayout mainItem;
            ImageView imageView;
            TextView textView;

            public viewHolder(@NonNull View itemView) {
                super(itemView);
                mainItem = itemView.findViewById(R.id.mainItem);
                imageView = itemView.findViewById(R.id.imageView);
                textView = itemView.findViewById(R.id.textView);
            }
        }
    }

    /**
     * Posts the add-money request as form fields and moves to the success screen when the server
     * replies with any success response.
     */
    private void sendData(String number, String companeyAmount, String intensive, String senderName, String mobNumber, String operatorname, String trxId) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        // The timestamp is the ISO-8601 text of the current UTC time; the same value goes to the
        // server and to the success screen.
        String currentDate = ZonedDateTime.now(ZoneOffset.UTC).toString();
        String url = getResources().getString(R.string.MAIN_URL) + "TAkaPay/AddMoney/reqMbaddmon.php";
        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Intent intent = new Intent(MobileBankAddMoney.this, SuccessAddMoney.class);
                intent.putExtra("country", countryText.getText().toString().trim());
                // The success screen gets the received amount and the commission joined by one
                // space.
                intent.putExtra("amount", companeyAmount + " " + edCommission.getText().toString().trim());
                intent.putExtra("number", number);
                intent.putExtra("oparator", getIntent().getStringExtra("oprator"));
                intent.putExtra("oparNum", edNumber.getText().toString().trim());
                intent.putExtra("trxId", trxId);
                intent.putExtra("date", currentDate);
                startActivity(intent);
                // The notification is sent after the success screen starts, so its reply toast
                // uses the application context.
                sendNotification("এড মানির জন্য রিকয়েস্ট করেছে", "Number:" + number + "\n" + "Amount:" + companeyAmount);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(MobileBankAddMoney.this, "Error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                // Re-enables confirm so the user can retry after a failed request.
                confirmButton.setClickable(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();
                data.put("mobNum", number);
                data.put("amount", companeyAmount);
                data.put("intensive", intensive);
                data.put("senName", trxId);
                data.put("senNum", mobNumber);
                data.put("payType", operatorname);
                data.put("trxId", trxId);
                data.put("date", currentDate);
                data.put("sendName", senderName);
                data.put("type", "insert");
                return data;
            }
        };
        Volley.newRequestQueue(this).add(request);

    }

    /**
     * Posts a title and body to the notification endpoint and shows the "message" field of its
     * JSON reply as a toast.
     */
    private void sendNotification(String title, String body) {
        String url = getResources().getString(R.string.MAIN_URL) + "TAkaPay/Firebase/firebase.php";
        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Reading "status" makes a reply without that key throw, skipping the toast.
                    jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("title", title);
                params.put("body", body);
                return params;
            }
        };
        Volley.newRequestQueue(this).add(request);

    }

}
