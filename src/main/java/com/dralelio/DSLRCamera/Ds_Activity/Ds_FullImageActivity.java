/*
 * Shows one image full screen and shares it with a chosen app. onCreate reads the image Uri from a
 * static field on Ds_CreationActivity, displays it, and binds each share button to a numeric code.
 * shareViaOption maps the code to a package name and calls ShareToApp, which checks that the
 * package is installed before shareImage builds the send intent; code 6 skips that check and
 * leaves the receiver open. shareImage turns the Uri into a file path with getRealPathFromUri and
 * wraps that file in a FileProvider Uri the receiving app can read.
 */
package com.dralelio.DSLRCamera.Ds_Activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dralelio.DSLRCamera.R;

import java.io.File;

import androidx.appcompat.app.AppCompatActivity;

public class Ds_FullImageActivity extends AppCompatActivity {

    public ImageView imgFull;
    public Uri selectedImage;
    public Intent share;

    /**
     * Returns true only when the package is installed and the share intent was started.
     * getPackageInfo throws NameNotFoundException for an absent package, so false means not
     * installed and the caller shows a toast; only that exception is caught here, so failures
     * inside shareImage reach the caller.
     */
    public boolean ShareToApp(String packageName) {
        try {
            getApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
            shareImage(packageName);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Resolves a content Uri to a file path through the MediaStore DATA column. When the resolver
     * returns no cursor, no row or no DATA column, the Uri's own path is used, which covers plain
     * file Uris.
     */
    public final String getRealPathFromUri(Uri contentUri) {
        Cursor cursor = this.getApplicationContext().getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String path = cursor.moveToFirst() && index >= 0 ? cursor.getString(index) : contentUri.getPath();
            cursor.close();
            return path;
        }
    }

    public final void shareImage(String packageName){
        String  shareBody, appPackageName;
        appPackageName = getPackageName();
        shareBody = "https://play.google.com/store/apps/details?id=" + appPackageName;
        // The path comes from the MediaStore DATA column, or the Uri's own path as a fallback, so
        // the FileProvider step below gets a real file location.
        File imageFileToShare = new File(getRealPathFromUri(selectedImage));
        // The authority is this app's package name plus ".provider" and must match a provider
        // declared for the app; getUriForFile throws IllegalArgumentException when the file lies
        // outside the paths that provider exposes.
        Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", imageFileToShare);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        // An empty package name leaves the intent unrestricted, so the system resolves the
        // receiver; otherwise only that package can handle it.
        if (!packageName.equals(""))
            intent.setPackage(packageName);
        // The receiving app needs this grant to open the content Uri, since a FileProvider is not
        // exported.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The caption is the app name from resources, a newline, then the store page address built
        // from this app's package name.
        intent.putExtra(Intent.EXTRA_TEXT, "Created by :- " + getResources().getString(R.string.app_name) + "\n" + shareBody);
        startActivity(intent);
    }

    /**
     * Codes 1 to 5 and 7 each name one target package, and a false result from ShareToApp shows
     * the matching toast. A code outside 1 to 7 does nothing.
     */
    public void shareViaOption(int selectType){
        switch (selectType){
            case 1:
                if (!ShareToApp("com.whatsapp")){
                    Toast.makeText(Ds_FullImageActivity.this, "Install WhatsApp first", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if (!ShareToApp("com.instagram.android")){
                    Toast.makeText(Ds_FullImageActivity.this, "Install Instagram first", Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                if (!ShareToApp("com.facebook.katana")){
                    Toast.makeText(Ds_FullImageActivity.this, "Install Facebook first", Toast.LENGTH_SHORT).show();
                }
                break;
            case 4:
                if (!ShareToApp("com.facebook.orca")){
                    Toast.makeText(Ds_FullImageActivity.this, "Install Facebook Messenger first", Toast.LENGTH_SHORT).show();
                }
                break;
            case 5:
                if (!ShareToApp("com.bsb.hike")){
                    Toast.makeText(Ds_FullImageActivity.this, "Install Hike first", Toast.LENGTH_SHORT).show();
                }
                break;
            case 6:
                // Code 6 has no target package, so it shares straight through shareImage with no
                // install check.
                shareImage("");
                break;
            case 7:
                if (!ShareToApp("com.twitter.android")){
                    Toast.makeText(Ds_FullImageActivity.this, "Install Twitter first", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ds_activity_full_image);
        imgFull = findViewById(R.id.imgFull);

        // Ds_CreationActivity must set this static field before this activity starts; it is read
        // once here and kept for sharing.
        selectedImage = Ds_CreationActivity.selectedImageUri;
        imgFull.setImageURI(selectedImage);

        findViewById(R.id.layBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, selectedImage);

        findViewById(R.id.lyWhatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareViaOption(1);
            }
        });

        findViewById(R.id.lyInsta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareViaOption(2);
            }
        });

        findViewById(R.id.lyFb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareViaOption(3);
            }
        });

        findViewById(R.id.lyTwitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareViaOption(7);
            }
        });

        findViewById(R.id.lyMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareViaOption(6);
            }
        });

    }

}
