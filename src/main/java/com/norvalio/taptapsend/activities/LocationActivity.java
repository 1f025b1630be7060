/*
 * Collects a phone number and a country. The country comes from a bottom-sheet list loaded as a
 * JSON array from the server's getExchange endpoint. Each entry is stored as a string map in
 * arrayList, and the inner adapter shows it as a name with its currency plus a flag loaded by
 * Picasso. Picking a row sets the country text and flag and closes the sheet. Confirm saves
 * "number" and the trimmed country text to the shared preferences and opens AccountTypeActivity. A
 * voice prompt plays until confirm or destroy.
 */
package com.norvalio.taptapsend.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.picasso.Picasso;
import com.norvalio.taptapsend.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationActivity extends AppCompatActivity {

    CardView countryPicker, confirmButton;
    EditText edNumber;
    TextView countryName;

    BottomSheetDialog bottomSheetDialog;
    View dialogView;
    ImageView flag;
    RecyclerView recyclerView;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    /**
     * Filled once by getData. The adapter reads rows by position, so the display order is the
     * server's order.
     */
    ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
    /**
     * Shared scratch map. getData assigns each new entry to it, and onBindViewHolder overwrites it
     * with the row being bound, so after any bind it holds the last bound row, not the selected
     * one.
     */
    HashMap<String, String> hashMap;

    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);

        countryPicker = findViewById(R.id.countryPicker);
        edNumber = findViewById(R.id.edNumber);
        confirmButton = findViewById(R.id.confirmButton);
        countryName = findViewById(R.id.countryName);
        flag = findViewById(R.id.flag);

        sharedPreferences = getSharedPreferences(R.string.app_name + "", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        mediaPlayer = MediaPlayer.create(this, R.raw.country);
        mediaPlayer.start();

        // The sheet's view is inflated once with a null parent and reused for every show, because
        // the sheet supplies its own container.
        dialogView = getLayoutInflater().inflate(R.layout.country_list_diolog, null);
        bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(dialogView);

        countryPicker.setOnClickListener(view -> {
            bottomSheetDialog.show();
        });

        recyclerView = dialogView.findViewById(R.id.recylerView);
        // An adapter is set on the still-empty list so the RecyclerView has one before data
        // arrives. getData sets a new one once the list is filled.
        recyclerView.setAdapter(new MyAdapter());
        recyclerView.setLayoutManager(new LinearLayoutManager(LocationActivity.this));

        ImageView close = dialogView.findViewById(R.id.close);
        close.setOnClickListener(view -> {
            bottomSheetDialog.dismiss();
        });

        // The request is asynchronous, so the list stays empty until its callback runs.
        getData();

        confirmButton.setOnClickListener(view -> {
            String number = edNumber.getText().toString();
            // Only emptiness is checked. The country is saved exactly as displayed, so if no row
            // was picked, whatever text the layout shows at first is stored.
            if (!number.isEmpty()) {
                editor.putString("number", number);
                editor.putString("country", countryName.getText().toString().trim());
                editor.commit();
                mediaPlayer.stop();
                startActivity(new Intent(this, AccountTypeActivity.class));
            } else {
                edNumber.setError("লিখুন!");
            }
        });
    }

    /**
     * Binds rows of arrayList to the country_list layout and handles the tap that picks a country.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.viewHolder> {

        @NonNull
        @Override
        public MyAdapter.viewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.country_list, parent, false);
            return new MyAdapter.viewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyAdapter.viewHolder holder, int position) {
            // Example: counName "Canada" and currName "CAD" give the label "Canada(CAD)". The flag
            // URL is MAIN_URL, then "TAkaPay/ExchangeRate/", then the img value.
            hashMap = arrayList.get(position);

            holder.textView.setText(hashMap.get("counName") + "(" + hashMap.get("currName") + ")");
            Picasso.get().load(getString(R.string.MAIN_URL) + "TAkaPay/ExchangeRate/" + hashMap.get("img")).into(holder.imageView);
            holder.mainItem.setOnClickListener(view -> {
                // The map is read again from the list at click time because later binds overwrite
                // the shared hashMap field. position is the value captured when this row was
                // bound.
                hashMap = arrayList.get(position);
                countryName.setText(hashMap.get("counName"));

                Picasso.get().load(getString(R.string.MAIN_URL) + "TAkaPay/ExchangeRate/" + hashMap.get("img")).into(flag);

                bottomSheetDialog.dismiss();
            });
        }

        /**
         * Counting arrayList directly means an adapter set before data arrives shows zero rows.
         */
        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        private class viewHolder extends RecyclerView.ViewHolder {
            TextView textView;
            ImageView imageView;
            LinearLayout mainItem;

            public viewHolder(@NonNull View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.textView);
                imageView = itemView.findViewById(R.id.imageView);
                mainItem = itemView.findViewById(R.id.mainItem);
            }
        }
    }

    private void getData() {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        String url = getResources().getString(R.string.MAIN_URL) + "TAkaPay/ExchangeRate/getExchange.php";
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Each entry needs all six keys. A JSONException skips only that entry, and the
                // loop carries on with the next one.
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
                        Log.d("img", img);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A fresh adapter and layout manager replace the earlier ones so the filled list
                // appears.
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setAdapter(new MyAdapter());
                recyclerView.setLayoutManager(new LinearLayoutManager(LocationActivity.this));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure, arrayList stays empty, so the sheet opens with no rows to choose
                // from.
                error.printStackTrace();
                Toast.makeText(LocationActivity.this, "Error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(jsonArrayRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player whether or not confirm already stopped it.
        mediaPlayer.release();
    }
}
