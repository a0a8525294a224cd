/*
 * Drives the home screen: three permission-gated buttons, ad loading, and a sideways strip of the
 * app's saved images. One button opens the system image picker with request code 291;
 * onActivityResult resolves the picked Uri to a file path through MediaStore, and
 * handleSelectedImage checks that the file decodes before opening Ds_BlurActivity with that path.
 * The other two buttons open Ds_TiltActivity, one of them behind a short ad dialog and an
 * interstitial when one is loaded. Every onResume runs a new LoadImagesTask, which refills the
 * imagePaths list shared with ImageAdapter, and both ads are destroyed in onDestroy.
 */
package com.dralelio.DSLRCamera.Ds_Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.dralelio.DSLRCamera.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lal.adhish.gifprogressbar.GifView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import unnamed.PermissionCallback;
import unnamed.PermissionHelper;

@SuppressLint("WrongConstant")
public class Ds_HomeActivity extends AppCompatActivity {

    public String selectedImagePath;
    public LinearLayout noImageLayout;
    public ImageAdapter imageAdapter;
    public ImageView patternBlurButton,cameraButton,galleryButton;
    public RecyclerView recyclerView;
    public ArrayList<String> imagePaths = new ArrayList<>();
    public boolean fromGallery;
    public NativeAd nativeAd;
    public NativeAdLayout nativeAdLayout;
    public LinearLayout adView;
    public LinearLayout bottom;
    public InterstitialAd interstitialAd;
    public AlertDialog adDialog;
    /**
     * Of these columns only DATA is read back, in LoadImagesTask, so it must stay in this array
     * for its column index to be found.
     */
    public String[] projection = new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA};
    /**
     * The placeholder is bound to the app_name string in LoadImagesTask, so only images whose
     * bucket name equals the app name are listed.
     */
    public String selection = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " = ?";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Request code 291 must match the check in onActivityResult. Any exception from starting the
     * picker, such as no app handling ACTION_PICK, is swallowed and nothing happens.
     */
    public final void startPickImage() {
        try {
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, 291);
        } catch (Exception e) {
        }
    }

    /**
     * A network that is still connecting counts as available; no active network yields false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Creates the interstitial for the ad unit id in the interstitial_fb string. Load errors only
     * log, so isAdLoaded stays false and the gallery button then opens Ds_TiltActivity directly.
     */
    public final void loadInterstitialAd(){
        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.interstitial_fb));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Requests a new ad after each dismissal so one can be ready for the next click.
                interstitialAd.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Interstitial Error:: ", adError.getErrorMessage() + " " + adError.getErrorCode());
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
        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
        interstitialAd.loadAd();
    }

    /**
     * The native ad view is inflated and filled only in the load callback, since the ad's texts
     * and media are not available before then. Without a network the container is hidden and no
     * request is made.
     */
    public final void loadNativeAd() {
        final NativeAdLayout nativeAdContainer = findViewById(R.id.native_ad_container);
        if (!isNetworkAvailable()) {
            nativeAdContainer.setVisibility(View.GONE);
        } else {
            nativeAd = new NativeAd(this, getResources().getString(R.string.native_fb));
            NativeAdListener nativeAdListener = new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e("Native Error:: ", adError.getErrorMessage() + " " + adError.getErrorCode());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Callbacks for any ad other than the one held in nativeAd are ignored, so a
                    // stale load cannot fill the layout.
                    if (nativeAd == null || nativeAd != ad) {
                        return;
                    }
                    // Clears any earlier view registration of this ad before it is bound to a
                    // freshly inflated view.
                    nativeAd.unregisterView();
                    nativeAdLayout = findViewById(R.id.native_ad_container);
                    LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                    // Inflated with attachToRoot false so the LinearLayout cast holds, then added
                    // to the container explicitly on the next line.
                    adView = (LinearLayout) inflater.inflate(R.layout.ds_native_ad_layout, nativeAdLayout, false);
                    nativeAdLayout.addView(adView);
                    LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                    // The ad options view is built against the native ad and its container and
                    // placed first in the ad choices container.
                    AdOptionsView adOptionsView = new AdOptionsView(getApplicationContext(), nativeAd, nativeAdContainer);
                    adChoicesContainer.addView(adOptionsView, 0);
                    MediaView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                    MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                    TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                    TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                    TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                    Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
                    nativeAdTitle.setText(nativeAd.getAdvertiserName());
                    nativeAdBody.setText(nativeAd.getAdBodyText());
                    nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                    // INVISIBLE rather than GONE keeps the button's space in the layout when the
                    // ad has no call to action.
                    nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                    sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
                    // Only the title and the call-to-action button are passed as clickable views;
                    // the rest of the ad view is left out of the list.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);
                    // Hands the filled view, the media view and the icon view to the ad so it can
                    // render the media and handle clicks on the listed views.
                    nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            };
            nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
        }
    }

    /**
     * Shows a non-cancelable dialog with an animated image over a transparent window background.
     * Back presses and outside touches cannot close it, so the caller must dismiss it, as the
     * gallery button's delayed runnable does.
     */
    public void showAdDialog(){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Ds_HomeActivity.this);
        View view = getLayoutInflater().inflate(R.layout.ds_dialog_ad, null);
        alertBuilder.setView(view);
        alertBuilder.setCancelable(false);
        GifView gifView = view.findViewById(R.id.gifView);
        gifView.setImageResource(R.mipmap.ad);
        adDialog = alertBuilder.create();
        adDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        adDialog.setCancelable(false);
        adDialog.show();
    }

    /**
     * Decodes only the bounds, so no pixels are allocated. A missing file leaves outWidth and
     * outHeight at 0 and an undecodable format sets them to -1; either way the image is invalid.
     */
    public final boolean isValidImage(String selectedImagePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inJustDecodeBounds = true;
        try (FileInputStream inputStream = new FileInputStream(selectedImagePath)) {
            BitmapFactory.decodeStream(inputStream, null, options);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return options.outWidth > 0 && options.outHeight > 0;
    }

    /**
     * Each outcome is posted with runOnUiThread, which runs at once when the caller is already on
     * the UI thread, as onActivityResult is. A null path and a file whose bounds do not decode
     * both show the same unsupported-format toast.
     */
    public final void handleSelectedImage(String selectedImagePath) {
        Toast.makeText(Ds_HomeActivity.this,"selectedImagePath "+selectedImagePath,Toast.LENGTH_LONG).show();
        if (selectedImagePath == null){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(Ds_HomeActivity.this, "Photo Format Not Supported", Toast.LENGTH_SHORT).show();
                }
            });
        } else if (isValidImage(selectedImagePath)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(Ds_HomeActivity.this, Ds_BlurActivity.class);
                    // Ds_BlurActivity receives the file path, not a Uri, under the extra key
                    // "image".
                    i.putExtra("image", selectedImagePath);
                    startActivity(i);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(Ds_HomeActivity.this, "Photo Format Not Supported", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 19999 handles three cases: result 29999 closes this activity, 39999 opens the
        // app's store page, and any other result does nothing. Control then reaches the 291 check
        // below and returns there.
        if (requestCode == 19999) {
            if (resultCode == 29999) {
                finish();
            } else if (resultCode == 39999) {
                try {
                    // The market scheme needs an app that handles it; when none does,
                    // ActivityNotFoundException falls back to the web address of the same page.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        }
        if (requestCode != 291) {
            return;
        }
        // resultCode is not checked; any result with a data intent is processed, and a null intent
        // shows Photo Not Found.
        if (intent != null) {
            try {
                Uri selectedImage = intent.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                // A null cursor or an empty row throws inside the try, and the user sees "Photo
                // Not Found"; the cursor is closed either way.
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                try {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    selectedImagePath = cursor.getString(columnIndex);
                } finally {
                    cursor.close();
                }
                // The DATA value can itself be null, which handleSelectedImage reports as an
                // unsupported format.
                handleSelectedImage(selectedImagePath);
            } catch (Exception e) {
                Toast.makeText(Ds_HomeActivity.this, "Photo Not Found", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(Ds_HomeActivity.this, "Photo Not Found", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ds_activity_home);
        // Hides the navigation bar in sticky immersive mode, so a swipe shows it only briefly.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
        bottom = findViewById(R.id.bottom);
        // The native ad is loaded only when a network is present; INVISIBLE keeps the bottom
        // area's space when offline.
        if (isNetworkAvailable()){
            loadNativeAd();
            bottom.setVisibility(View.VISIBLE);
        } else {
            bottom.setVisibility(View.INVISIBLE);
        }
        // The interstitial is requested regardless of connectivity; a failed load only logs.
        loadInterstitialAd();
        // Looks up the ds_pixel drawable, through ContextCompat on API 21 and above. If the
        // resource is missing, the activity finishes and starts Error, though the rest of onCreate
        // still runs.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ContextCompat.getDrawable(Ds_HomeActivity.this, R.drawable.ds_pixel);
            } else {
                getResources().getDrawable(R.drawable.ds_pixel);
            }
        } catch (Resources.NotFoundException e) {
            finish();
            startActivity(new Intent(Ds_HomeActivity.this, Error.class));
        }

        recyclerView = findViewById(R.id.recyclerView);
        noImageLayout = findViewById(R.id.noImage);

        findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Ds_HomeActivity.this, Ds_CreationActivity.class));
            }
        });

        // One span in horizontal orientation gives a single row that scrolls sideways.
        RecyclerView.LayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        cameraButton = findViewById(R.id.ivCamera);
        patternBlurButton = findViewById(R.id.ivPatternBlur);
        galleryButton = findViewById(R.id.ivGallery);
        // Asks for storage access, then opens the picker; the result comes back to
        // onActivityResult under request 291.
        patternBlurButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromGallery = false;
                PermissionHelper.requestPermissions(Ds_HomeActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, null, null, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        startPickImage();
                    }
                });
            }
        });

        // Needs camera and write access before Ds_TiltActivity opens; no ad is shown on this path.
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionHelper.requestPermissions(Ds_HomeActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, null, null, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        startActivity(new Intent(Ds_HomeActivity.this, Ds_TiltActivity.class));
                    }
                });
            }
        });
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromGallery = true;
                PermissionHelper.requestPermissions(Ds_HomeActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA}, null, null, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // With no loaded interstitial, Ds_TiltActivity opens at once. Otherwise
                        // the ad dialog shows for 3000 ms, then the ad shows and Ds_TiltActivity
                        // opens when it is dismissed.
                        if (!interstitialAd.isAdLoaded()){
                            startActivity(new Intent(Ds_HomeActivity.this, Ds_TiltActivity.class));
                        } else {
                            showAdDialog();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again after the delay, since the ad state can change
                                    // in 3 s. If it is no longer loaded, the dialog closes and
                                    // Ds_TiltActivity opens without the ad.
                                    if (interstitialAd != null && interstitialAd.isAdLoaded()){
                                        // This reload only attaches the listener that opens
                                        // Ds_TiltActivity on dismissal.
                                        interstitialAd.loadAd(
                                                interstitialAd.buildLoadAdConfig()
                                                        .withAdListener(new InterstitialAdListener() {
                                                            @Override
                                                            public void onInterstitialDisplayed(Ad ad) {
                                                            }

                                                            @Override
                                                            public void onInterstitialDismissed(Ad ad) {
                                                                startActivity(new Intent(Ds_HomeActivity.this, Ds_TiltActivity.class));
                                                            }

                                                            @Override
                                                            public void onError(Ad ad, AdError adError) {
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
                                                        })
                                                        .build());
                                        adDialog.dismiss();
                                        interstitialAd.show();
                                    } else {
                                        adDialog.dismiss();
                                        startActivity(new Intent(Ds_HomeActivity.this, Ds_TiltActivity.class));
                                    }
                                }
                            }, 3000);
                        }
                    }
                });
                Log.w("msg", "ivGallery click");
            }
        });
    }

    /**
     * Both ads are released here; nativeAd stays null when onCreate found no network, hence the
     * null checks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (interstitialAd != null){
            interstitialAd.destroy();
        }
        if (nativeAd != null){
            nativeAd.destroy();
        }
    }

    /**
     * A new task is created each time because an AsyncTask instance can be executed only once, so
     * the strip is reloaded on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        LoadImagesTask loadImagesTask = new LoadImagesTask();
        loadImagesTask.execute();
    }

    /**
     * Queries MediaStore for images in the app_name bucket on a background thread into its own
     * list, which replaces the content of imagePaths on the main thread in onPostExecute.
     */
    public class LoadImagesTask extends AsyncTask<File, String, File> {

        public ProgressDialog progressDialog;
        public ArrayList<String> loadedPaths = new ArrayList<>();

        /**
         * Runs off the main thread and writes only loadedPaths, which onPostExecute reads after
         * this returns. A null cursor or no rows leaves loadedPaths empty.
         */
        @Override
        public File doInBackground(File... files) {
            Cursor imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, new String[]{getString(R.string.app_name)}, null);
            if (imageCursor != null) {
                if (imageCursor.moveToFirst()) {
                    // Walks the rows by count after moveToFirst.
                    for (int i = 0; i < imageCursor.getCount(); i++) {
                        // DATA is part of projection, so its index is valid; the index is looked
                        // up again on each row.
                        String imagePath = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        loadedPaths.add(imagePath);
                        imageCursor.moveToNext();
                    }
                }
                imageCursor.close();
            }
            return null;
        }

        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(Ds_HomeActivity.this);
            progressDialog.setTitle("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public void onPostExecute(File file) {
            progressDialog.dismiss();
            // Clearing and refilling keeps the same list object the adapter holds. For example, 3
            // rows found leave imagePaths at size 3 and show the strip; 0 rows show the no-image
            // layout instead.
            imagePaths.clear();
            imagePaths.addAll(loadedPaths);
            // A new adapter is set on every load rather than notifying the old one.
            imageAdapter = new ImageAdapter(Ds_HomeActivity.this, imagePaths);
            recyclerView.setAdapter(imageAdapter);

            if (imagePaths.size() == 0) {
                noImageLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                noImageLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The adapter shares the activity's imagePaths list rather than taking a copy, so refilling it
     * on the next load changes the adapter too.
     */
    public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
        public ArrayList<String> imagePaths;

        public ImageAdapter(Activity activity, ArrayList<String> imagePaths) {
            this.imagePaths = imagePaths;
        }

        @Override
        public int getItemCount() {
            return imagePaths.size();
        }

        @Override
        public void onBindViewHolder(ImageViewHolder holder, int i) {
            // Each stored string is a file path from MediaStore DATA; Uri.parse yields a Uri with
            // no scheme, which the ImageView loads as a path.
            Uri myUri = Uri.parse(imagePaths.get(i));
            holder.imageView.setImageURI(myUri);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ds_album_item, parent, false);
            return new ImageViewHolder(view);
        }

        /**
         * Holds the item's ImageView, found once per inflated item view, so binding does not
         * search the layout again.
         */
        public class ImageViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;

            public ImageViewHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.imageView);
            }
        }
    }
}
