/*
 * Shows the images saved in the app's own folder in a two-column grid, with open, share and delete
 * for each image and a delete-all action. onCreate starts LoadImagesTask, which queries MediaStore
 * off the UI thread for rows whose bucket name equals the app name and fills the shared imagePaths
 * list. onPostExecute then builds the ImageAdapter on that same list and decides which of the
 * grid, the empty-state layout and the delete-all button are visible. Both delete paths change the
 * files on disk and the list, then call updateEmptyState to redo that visibility. A native banner
 * ad is requested only when a network connection is reported.
 */
package com.dralelio.DSLRCamera.Ds_Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.dralelio.DSLRCamera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;

public class Ds_CreationActivity extends AppCompatActivity {
    /**
     * Set only when delete-all is confirmed: the external storage root plus the app name, which is
     * the same name the MediaStore query uses as the bucket name.
     */
    public String saveFolderPath;
    public RecyclerView recyclerView;
    public ImageAdapter adapter;
    /**
     * Shared list: the task fills it, the adapter holds this same object, and both delete paths
     * change it, so the adapter sees every change without a copy.
     */
    public ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Static, so it outlives this instance; it is set to the tapped image's Uri just before
     * Ds_FullImageActivity is started with an Intent that carries no extras.
     */
    public static Uri selectedImageUri;
    public LinearLayout noImageLayout;
    public LinearLayout deleteLayout;

    /**
     * Projection for the image query; doInBackground reads back only the DATA column, a file path.
     */
    public String[] queryColumns = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA
    };

    //Banner
    public LinearLayout bannerLayout;
    public LinearLayout nativeAdView;
    public NativeBannerAd nativeBannerAd;
    public NativeAdLayout nativeAdContainer;

    /**
     * Matches rows whose bucket display name equals the single selection argument, which
     * doInBackground sets to the app name.
     */
    public String selectionClause = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ds_activity_creation);
        bannerLayout = findViewById(R.id.baannnerbottom);

        // The banner strip is shown and an ad requested only when a network is reported, so no
        // empty ad space appears offline.
        if (isNetworkAvailable()) {
            loadNativeBannerAd();
            bannerLayout.setVisibility(View.VISIBLE);
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
        recyclerView = findViewById(R.id.recyclerView);
        noImageLayout = findViewById(R.id.noImage);
        deleteLayout = findViewById(R.id.layDelete);
        // The adapter field stays null until this task's onPostExecute builds it.
        new LoadImagesTask().execute();
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Removes the whole folder tree, not only the files the query
                                // listed; deleteRecursively's false result on a failed delete is
                                // not checked here.
                                saveFolderPath = Environment.getExternalStorageDirectory().toString() + File.separator + getResources().getString(R.string.app_name);
                                File saveFolder = new File(saveFolderPath);
                                try {
                                    deleteRecursively(saveFolder);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The list is cleared whether or not the deletion succeeded, then
                                // the grid and empty state are refreshed from the empty list.
                                imagePaths.clear();
                                adapter.notifyDataSetChanged();
                                updateEmptyState();
                                dialog.dismiss();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(Ds_CreationActivity.this);
                builder.setMessage("Are you sure to delete all saved image?");
                builder.setPositiveButton("Yes", dialogClickListener);
                builder.setNegativeButton("No", dialogClickListener);
                builder.show();
            }
        });

        findViewById(R.id.layBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Depth-first: each child is deleted before the directory itself, because File.delete fails on
     * a non-empty directory. It returns false at the first child, in list order, that fails to
     * delete, leaving the children after it in place. For example, with a.jpg and b.jpg listed, a
     * failure on a.jpg returns false and keeps both b.jpg and the folder. A path that is not a
     * directory goes straight to delete.
     */
    public static boolean deleteRecursively(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursively(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Loads image paths off the UI thread, between a progress dialog shown in onPreExecute and
     * dismissed in onPostExecute; the File parameters and the result are not used.
     */
    public class LoadImagesTask extends AsyncTask<File, String, File> {

        public ProgressDialog progressDialog;

        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(Ds_CreationActivity.this);
            progressDialog.setTitle("Please wait...");
            // Not cancelable, so the screen stays blocked until onPostExecute dismisses the
            // dialog.
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Cleared on the UI thread before the background query appends, so running the task
            // again does not duplicate entries.
            imagePaths.clear();
        }

        @Override
        public File doInBackground(File... path) {
            // The app name is both the selection argument here and the folder name that delete-all
            // removes.
            String[] selectionArgs = new String[]{ getString(R.string.app_name) };
            ContentResolver contentResolver = getContentResolver();
            Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, queryColumns,
                    selectionClause, selectionArgs, null);
            if (cursor != null) {
                // Walks every row by count after moving to the first row; an empty cursor skips
                // the loop.
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    // Reads the DATA column, a file path; the adapter later parses this string as
                    // a Uri.
                    String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    // Appends from the background thread; the adapter is attached to this list
                    // only in onPostExecute, after the loop has finished.
                    imagePaths.add(imagePath);
                    cursor.moveToNext();
                }
                cursor.close();
            }
            return null;
        }

        @Override
        public void onPostExecute(File result) {
            progressDialog.dismiss();
            // A new adapter is built on each load over the shared list; the activity passed here
            // is the context DeleteClickListener uses for its dialog.
            adapter = new ImageAdapter(Ds_CreationActivity.this, imagePaths);
            // Two columns per row.
            recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
            recyclerView.setAdapter(adapter);
            // Same visibility rules as updateEmptyState: with no images the delete-all button
            // becomes INVISIBLE, keeping its space, and the grid becomes GONE.
            if (imagePaths.size() == 0) {
                noImageLayout.setVisibility(View.VISIBLE);
                deleteLayout.setVisibility(View.INVISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                noImageLayout.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Grid adapter over the shared path list; each bound item shows its image and wires open,
     * share and delete taps for that path.
     */
    public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

        public Activity activity;
        public ArrayList<String> imagePaths;

        public ImageAdapter(Activity activity, ArrayList<String> imagePaths) {
            this.activity = activity;
            this.imagePaths = imagePaths;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public LinearLayout shareButton;
            public LinearLayout deleteButton;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imageView);
                deleteButton = itemView.findViewById(R.id.imgDelete);
                shareButton = itemView.findViewById(R.id.imgShare);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ds_image_album, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The DATA path string is wrapped as a Uri once and reused for display, the full-image
            // hand-off, sharing and deletion.
            Uri uri = Uri.parse(imagePaths.get(position));
            holder.imageView.setImageURI(uri);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the tapped Uri in the static field before starting the full-image
                    // screen, since the Intent carries nothing.
                    selectedImageUri = uri;
                    Intent i = new Intent(getApplicationContext(), Ds_FullImageActivity.class);
                    startActivity(i);
                }
            });

            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareImage(uri);
                }
            });

            // Captures the position at bind time; deleteImage calls notifyDataSetChanged, which
            // rebinds visible items with their current positions.
            holder.deleteButton.setOnClickListener(new DeleteClickListener(this, uri, position));
        }

        /**
         * Resolves the Uri to a file path through getImagePath, wraps that file in a FileProvider
         * content Uri under the package name plus ".provider" authority, and sends it with read
         * permission plus a caption naming the app and a store link built from the package name.
         */
        public final void shareImage(Uri uri) {
            File imageFile = new File(getImagePath(uri));
           final String appLink = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
            Uri contentUri = FileProvider.getUriForFile(activity,activity.getPackageName() + ".provider", imageFile);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // A wildcard type lets any target that accepts a sent stream appear.
            shareIntent.setType("*/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Created by :- "+activity.getResources().getString(R.string.app_name)+"\n" + appLink);
            activity.startActivity(shareIntent);
        }

        @Override
        public int getItemCount() {
            return imagePaths.size();
        }

        /**
         * The entry is removed and the grid and empty state are refreshed only when the file
         * exists and File.delete succeeds; otherwise nothing changes and no message is shown. The
         * imagePath passed in comes from String.valueOf on the parsed Uri, which gives back the
         * same path string the item was bound with.
         */
        public void deleteImage(String imagePath, int position) {
            File file = new File(imagePath);
            if (file.exists()) {
                if (file.delete()) {
                    // remove(int) removes by index, so the position must still point at this
                    // path's entry.
                    imagePaths.remove(position);
                    notifyDataSetChanged();
                    updateEmptyState();
                }
            }
        }
    }

    /**
     * With an empty list it shows the empty-state layout, hides the grid and makes delete-all
     * INVISIBLE; otherwise it does the reverse. It is called after each delete so the screen
     * matches the list.
     */
    public void updateEmptyState() {
        if (imagePaths.size() == 0) {
            noImageLayout.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            noImageLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resolves a Uri to a file path through the DATA column, falling back to uri.getPath() when
     * the resolver returns no cursor, no row or no DATA column.
     */
    public final String getImagePath(Uri uri) {
        String imagePath = null;
        // A null projection returns all columns, so the DATA index is checked below because that
        // column may be absent.
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            // Image path not found
            imagePath = uri.getPath();
        } else {
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // The value is read only when a first row exists and the column index is not -1.
            imagePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : uri.getPath();
            cursor.close();
        }
        return imagePath;
    }

    /**
     * Called from onAdLoaded. It inflates the banner layout into the container, places the
     * AdChoices view, fills the text fields, then registers the icon view with the title and the
     * button as the clickable views.
     */
    public final void inflateNativeBannerAd(NativeBannerAd nativeBannerAd) {
        // Drops any earlier view registration before the new layout is registered at the end.
        nativeBannerAd.unregisterView();
        nativeAdContainer = findViewById(R.id.native_banner_ad_container);
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        nativeAdView = (LinearLayout) inflater.inflate(R.layout.ds_native_banner_ad_layout, nativeAdContainer, false);
        nativeAdContainer.addView(nativeAdView);
        RelativeLayout adChoicesContainer = nativeAdView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(getApplicationContext(), nativeBannerAd, nativeAdContainer);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);
        TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = nativeAdView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = nativeAdView.findViewById(R.id.native_ad_sponsored_label);
        MediaView nativeAdIconView = nativeAdView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space when the ad has no call to action.
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        nativeBannerAd.registerViewForInteraction(
                nativeAdView, nativeAdIconView, clickableViews);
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
     * Requests a native banner ad with the placement id from resources. Every listener callback
     * only logs, except onAdLoaded, which inflates the ad into the layout.
     */
    public final void loadNativeBannerAd() {
        nativeBannerAd = new NativeBannerAd(this, getString(R.string.nativebanner_fb));
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                Log.e("Nativebanner", "Native ad finished downloading all assets.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Nativebanner", "Native ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("Nativebanner", "Native ad is loaded and ready to be displayed!");
                inflateNativeBannerAd(nativeBannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("Nativebanner", "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("Nativebanner", "Native ad impression logged!");
            }
        };
        // Request an ad
        nativeBannerAd.loadAd(
                nativeBannerAd.buildLoadAdConfig()
                        .withAdListener(nativeAdListener)
                        .build());
    }
}
