/*
 * Captures an ID photo with the system camera and keeps it as Base64 JPEG text in shared
 * preferences. The camera button starts the capture for a result, and onActivityResult shows the
 * returned thumbnail and stores it. The confirm button opens ConfirmationActivity only when a
 * non-empty stored photo exists, which may be one left from an earlier session.
 */
package com.norvalio.taptapsend.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.norvalio.taptapsend.R;

import java.io.ByteArrayOutputStream;

public class PhotoActivity extends AppCompatActivity {
    static final int TAKE_PHOTO = 1;

    CardView cameraButton, confirmButton;
    ImageView imageView;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        cameraButton = findViewById(R.id.cameraButton);
        confirmButton = findViewById(R.id.confirmButton);
        imageView = findViewById(R.id.imageView);

        // The file name is app_name's decimal resource id turned into a string, not the app's
        // label; HostSetup builds the same name, so tests read this same file.
        sharedPreferences = getSharedPreferences(R.string.app_name + "", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        cameraButton.setOnClickListener(view -> {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
        });

        confirmButton.setOnClickListener(view -> {
            if (!sharedPreferences.getString("base64", "").isEmpty()) {
                startActivity(new Intent(this, ConfirmationActivity.class));
            } else {
                Toast.makeText(this, "আইডির ছবি তুলুন", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, another request code or a null result intent leaves the stored
        // photo unchanged.
        if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK && data != null) {
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            imageView.setImageBitmap(bitmap);

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            // The JPEG is written at quality 90, then encoded as Base64 with DEFAULT flags, which
            // include line breaks. commit writes synchronously, so a confirm tap right after sees
            // the value.
            editor.putString("base64", Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT));
            editor.commit();
        }
    }
}
