/*
 * Shows a splash layout for three seconds, then makes sure the storage and camera permissions are
 * held before opening the home screen. requestMissingPermissions either sends one request with
 * code 10 for the permissions still missing, or starts the home screen straight away when none are
 * missing. onRequestPermissionsResult handles that code and either starts the home screen or shows
 * a toast and finishes.
 */
package com.dralelio.DSLRCamera.Ds_Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.dralelio.DSLRCamera.R;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class Ds_SplashActivity extends AppCompatActivity {

    /**
     * These permissions are checked on each launch, and only the ones not yet granted are put into
     * the request.
     */
    public String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    public void requestMissingPermissions() {
        List<String> missingPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(Ds_SplashActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        if (!missingPermissions.isEmpty()) {
            // Code 10 links this request to its case in onRequestPermissionsResult. The array
            // holds only the missing entries; for example, it is just CAMERA when both storage
            // permissions are already granted.
            ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[missingPermissions.size()]), 10);
        } else {
            startActivity(new Intent(Ds_SplashActivity.this, Ds_HomeActivity.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ds_activity_splash);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A splash left within the three seconds asks for nothing and opens nothing.
                if (!isFinishing()) {
                    requestMissingPermissions();
                }
            }
        }, 3000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10: {
                // The home screen opens only when every asked permission is granted; a denial
                // says so and closes the splash.
                boolean allGranted = grantResults.length > 0;
                // Because the flag starts false on an empty result array, which an interrupted
                // request returns, that case counts as a denial. The &= then clears the flag on
                // any entry that is not granted.
                for (int result : grantResults) {
                    allGranted &= result == PackageManager.PERMISSION_GRANTED;
                }
                if (allGranted) {
                    startActivity(new Intent(Ds_SplashActivity.this, Ds_HomeActivity.class));
                } else {
                    Toast.makeText(Ds_SplashActivity.this, "Permission Denied", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }
}
