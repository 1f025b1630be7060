/*
 * Final signup step. The user must tick an agreement radio button before confirm posts the
 * collected data to the server's userDetails endpoint, and a "success" status opens MainActivity.
 * The posted fields come from the shared preferences written by earlier screens, such as "number"
 * and "country" from LocationActivity and "type" from AccountTypeActivity. A dialog playing a
 * bundled intro video appears each time the screen is created.
 */
package com.norvalio.taptapsend.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.RadioButton;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norvalio.taptapsend.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmationActivity extends AppCompatActivity {
    CardView confirmButton;
    RadioButton radioButton;

    SharedPreferences sharedPreferences;
    String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmation);

        sharedPreferences = getSharedPreferences(R.string.app_name + "", Context.MODE_PRIVATE);

        radioButton = findViewById(R.id.radioButton);
        confirmButton = findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(view -> {
            // Without the tick, no request is sent and a short prompt toast appears instead.
            if (radioButton.isChecked()) {
                sendVerificationRequest();
            } else {
                Toast.makeText(this, "শর্ত রাজি আছেন?", Toast.LENGTH_SHORT).show();
            }
        });
        showLocalVideoDialog();
    }



    /**
     * Shows a progress dialog, then queues a POST whose form parameters come from getParams. Both
     * the success and error callbacks dismiss the dialog first.
     */
    private void sendVerificationRequest() {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        // The endpoint is the MAIN_URL string resource with a fixed path appended directly, so
        // MAIN_URL must end with a slash.
        String url = getResources().getString(R.string.MAIN_URL) + "TAkaPay/accountlist/userDetails.php";

        // These six values are read once here and captured by the request. A missing key becomes
        // an empty string and is sent that way.
        String mobNum = sharedPreferences.getString("number", "");
        String pin = sharedPreferences.getString("pin", "");
        String pass = sharedPreferences.getString("pass", "");
        String country = sharedPreferences.getString("country", "");
        String name = sharedPreferences.getString("name", "");
        String profile = sharedPreferences.getString("profile", "");
        RequestQueue queue = Volley.newRequestQueue(ConfirmationActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            progressDialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Any status other than "success" shows the server's "message" text. A body that
                // is not JSON, or that lacks status or message, lands in the catch and shows the
                // generic failure toast.
                if (jsonObject.getString("status").equals("success")) {
                    startActivity(new Intent(ConfirmationActivity.this, MainActivity.class));
                } else {
                    Toast.makeText(ConfirmationActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(ConfirmationActivity.this, "আপনার একাউন্ট হয় নি। আবার চেষ্টা করুন", Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            progressDialog.dismiss();
            Log.e("appdev", error.toString());
            Toast.makeText(ConfirmationActivity.this, "আপনার একাউন্ট হয় নি। আবার চেষ্টা করুন", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("email", sharedPreferences.getString("email", ""));
                map.put("pass", pass);
                map.put("mobNum", mobNum);
                map.put("pin", pin);
                map.put("country", country);
                map.put("name", name);
                map.put("profile", profile);
                map.put("imgFront", sharedPreferences.getString("base64", ""));
                map.put("veriType", sharedPreferences.getString("type", ""));
                map.put("token", "stop");
                return map;
            }
        };
        queue.add(stringRequest);
    }


    /**
     * Builds an android.resource URI from the package name and the intro_video raw id, so the clip
     * plays from inside the app package. The media controller adds play, pause and seek.
     */
    private void showLocalVideoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.video_player_dialog, null);
        builder.setView(dialogView);

        AlertDialog alertDialog = builder.create();
        VideoView videoView = dialogView.findViewById(R.id.videoView);
        CardView close = dialogView.findViewById(R.id.close);
        Uri videoUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.intro_video);
        videoView.setVideoURI(videoUri);

        // Create a media controller for play, pause, and seek
        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        videoView.requestFocus();
        videoView.start();

        // Playback is stopped before the dialog is dismissed, so the video does not keep running
        // behind it.
        close.setOnClickListener(view -> {
            videoView.stopPlayback();
            alertDialog.dismiss();
        });

        alertDialog.show();
    }


}
