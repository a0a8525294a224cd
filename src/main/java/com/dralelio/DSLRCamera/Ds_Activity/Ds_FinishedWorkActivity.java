/*
 * Shows the image whose path arrives in the imageSaveLocation extra and offers sharing it to one
 * app or to any app, plus back and home navigation. onCreate decodes the image into previewBitmap,
 * trying a file Uri first and a FileProvider Uri second, and routes every button to onClick. Each
 * share re-encodes previewBitmap as a new JPEG in saveDirectory, named by the current time, wraps
 * it in a FileProvider Uri and opens a chooser with a caption. A banner ad is loaded only when a
 * network connection is reported, and onDestroy destroys it.
 */
package com.dralelio.DSLRCamera.Ds_Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.dralelio.DSLRCamera.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressLint("WrongConstant")
public class Ds_FinishedWorkActivity extends Activity implements View.OnClickListener {

    public String imagePath;
    public AdView bannerAdView;
    public Context context;
    public Bitmap previewBitmap;
    public ImageView previewThumb;
    public Button facebookShareButton, twitterShareButton,
            instagramShareButton, allShareButton;
    public ImageButton backButton, homeButton;
    /**
     * Share copies are written here, one new file per share; if the folder does not exist the
     * write fails and the share shows the error toast.
     */
    public String saveDirectory = Environment.getExternalStorageDirectory()
            .getPath() + "/DSLR Blur";

    public ProgressDialog loadingDialog;
    public LinearLayout bannerLayout;

    /**
     * True only when the package is installed and enabled; a missing package throws
     * NameNotFoundException, which maps to false. onClick uses this to guard the single-app share
     * buttons.
     */
    public final boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            installed = ai.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * True when an active network reports connected or connecting; a null active network counts as
     * offline.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Creates a banner of the 50-height size with the placement id from resources and adds it to
     * banner_container before loading; the listener only logs errors.
     */
    public final void loadBannerAd() {
        bannerAdView = new AdView(getApplicationContext(),
                getResources().getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);

        LinearLayout adContainer = findViewById(R.id.banner_container);

        // Add the ad view to your activity layout
        adContainer.addView(bannerAdView);
        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Banner Error:: ",adError.getErrorMessage() + " " + adError.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        // Request an ad
        bannerAdView.loadAd(
                bannerAdView.buildLoadAdConfig()
                        .withAdListener(adListener)
                        .build());

        bannerAdView.loadAd();
    }

    /**
     * shareThrough is either a package name, which setPackage uses to restrict the intent to that
     * app, or "all", meant to leave the chooser open to any app. The file name is the current time
     * in milliseconds, so for example a share at 1700000000000 ms writes 1700000000000.jpg, and
     * earlier copies are not overwritten.
     */
    public void shareImage(String shareThrough) {

        File shareFile = new File(saveDirectory, System.currentTimeMillis()
                + ".jpg");
        try {

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpeg");
            if (shareThrough != "all") {
                share.setPackage(shareThrough);
            }

            // The Twitter target gets its own caption string; every other target gets the plain
            // caption.
            if (shareThrough.equals("com.twitter.android")) {
                share.putExtra(Intent.EXTRA_TEXT,
                        "Using \ud835\uddd7\ud835\udde6\ud835\udddf\ud835\udde5 \ud835\uddd6\ud835\uddee\ud835\uddfa\ud835\uddf2\ud835\uddff\ud835\uddee \ud835\uddd5\ud835\uddf9\ud835\ude02\ud835\uddff \ud835\uddd5\ud835\uddee\ud835\uddf0\ud835\uddf8\ud835\uddf4\ud835\uddff\ud835\uddfc\ud835\ude02\ud835\uddfb\ud835\uddf1 App.\n Android App Link: https://link.example/app \n #BlurEffect #DslrBlur #blurBackground");
            } else {
                share.putExtra(Intent.EXTRA_TEXT,
                        "Using DSLR Blur photo edit App.\n Android App Link: https://link.example/app \n #BlurEffect #DslrBlur #blurBackground");
            }


            // try-with-resources closes the stream even if compress throws; JPEG quality is 90 out
            // of 100. Any failure here or below lands in the catch and shows the error toast.
            try (FileOutputStream out = new FileOutputStream(shareFile)) {
                previewBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
            }
            // getUriForFile throws if the file lies outside the provider's configured paths, which
            // also ends in the catch below.
            Uri uris = FileProvider.getUriForFile(context,
                    "com.dralelio.DSLRCamera.provider", shareFile);

            share.putExtra(Intent.EXTRA_STREAM, uris);

            // The chooser is shown even when the intent is restricted to one package.
            startActivity(Intent.createChooser(share, "Share Image"));

        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(context, "Image could not be shared", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The three single-app buttons check isAppInstalled first and show a toast naming the missing
     * app instead of sharing; the all button shares with no check.
     */
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.fb_share_btn:

                if (isAppInstalled("com.facebook.katana")) {
                    shareImage("com.facebook.katana");
                } else {
                    Toast.makeText(context, "Facebook App is not installed",
                            Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.twitter_share_btn:

                if (isAppInstalled("com.twitter.android")) {
                    shareImage("com.twitter.android");
                } else {
                    Toast.makeText(context, "Twitter App is not installed", Toast.LENGTH_LONG)
                            .show();
                }
                break;

            case R.id.instagram_share_btn:

                if (isAppInstalled("com.instagram.android")) {
                    shareImage("com.instagram.android");
                } else {
                    Toast.makeText(context, "Instagram App is not installed", Toast.LENGTH_LONG)
                            .show();
                }
                break;

            case R.id.all_share_btn:
                shareImage("all");
                break;

            case R.id.backBtn:
                finish();
                break;

            case R.id.homeBtn:
                Intent homeIntent = new Intent(this,Ds_HomeActivity.class);
                // CLEAR_TOP finishes the activities stacked above an existing Ds_HomeActivity in
                // the task, so home is reached without piling up screens.
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(homeIntent);

            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ds_activity_finished_work);
        bannerLayout = findViewById(R.id.baannnerbottom);

        if (isNetworkAvailable()) {
            loadBannerAd();
            bannerLayout.setVisibility(View.VISIBLE);
        } else {
            bannerLayout.setVisibility(View.GONE);
        }

        // Set after the banner load but before anything uses context for a toast, a share or a
        // FileProvider Uri.
        context = this;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            imagePath = extras.getString("imageSaveLocation");

        }

        // Tries a plain file Uri first; if that throws, it retries through the FileProvider Uri.
        // If the retry fails with IOException, previewBitmap stays null and a toast reports the
        // failure.
        try {
            previewBitmap = MediaStore.Images.Media.getBitmap(
                    this.getContentResolver(), Uri.fromFile(new File(imagePath)));
        } catch (Exception e) {
            try {
                previewBitmap = MediaStore.Images.Media
                        .getBitmap(
                                this.getContentResolver(),
                                FileProvider.getUriForFile(this, "com.dralelio.DSLRCamera.provider",new File(imagePath)));
            } catch (IOException e1) {
                e1.printStackTrace();
                Toast.makeText(context, "Image could not be loaded", Toast.LENGTH_LONG).show();
            }
        }

        previewThumb = (ImageView) findViewById(R.id.previewThumb);
        facebookShareButton = (Button) findViewById(R.id.fb_share_btn);
        twitterShareButton = (Button) findViewById(R.id.twitter_share_btn);
        instagramShareButton = (Button) findViewById(R.id.instagram_share_btn);
        allShareButton = (Button) findViewById(R.id.all_share_btn);
        backButton = (ImageButton) findViewById(R.id.backBtn);
        homeButton = (ImageButton) findViewById(R.id.homeBtn);
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setMessage("Loading...");
        // Set after decoding, so a failed load leaves the preview empty.
        previewThumb.setImageBitmap(previewBitmap);

        facebookShareButton.setOnClickListener(this);
        twitterShareButton.setOnClickListener(this);
        instagramShareButton.setOnClickListener(this);
        allShareButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

    }

    /**
     * Inflates the options menu; onOptionsItemSelected handles its action_settings item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_finished_work, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // The banner exists only if loadBannerAd ran, which happens only when a network was
        // reported in onCreate.
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Returning true marks the settings item as handled with no further action; other items go
        // to the default handling.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
