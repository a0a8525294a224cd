/*
 * Lets the user paint blur onto a photo. A blurred copy fills one image view and an editable sharp
 * copy fills another, and each stroke makes the sharp copy transparent so the blur shows through;
 * composeLayers and snapshotEditedImage both draw the sharp copy last, as the top layer. Each
 * touch is mapped from view space into bitmap space and drawn twice: once onto workingBitmap with
 * a feathered DST_IN paint, and once onto a white mask, backgroundBitmap. At the end of each
 * stroke the mask is multiplied with the original, so a later change of blur style keeps the
 * strokes already made. Before each mode change, updateCanvasImages flattens both layers into a
 * new workingBitmap; in erase mode the lower view shows the original, so painting brings sharp
 * pixels back.
 */
package com.dralelio.DSLRCamera.Ds_Activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.dralelio.DSLRCamera.Ds_Blur_fancy.Ds_Touch_Mode.Ds_ImageViewTouchAndDraw;
import com.dralelio.DSLRCamera.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import lal.adhish.gifprogressbar.GifView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import unnamed.BitmapLoader;
import unnamed.BlurEffects;
import unnamed.BlurFilter;
import unnamed.BlurProcessor;
import unnamed.BrushConfig;
import androidx.core.content.ContextCompat;
import unnamed.ZoomImageView;

/**
 * All state lives in public fields shared by every method, and most methods use them without null
 * checks. onCreate must therefore build originalBitmap, backgroundBitmap, both canvases and both
 * paints before any touch or click is handled.
 */
@SuppressLint("WrongConstant")
public class Ds_BlurActivity extends AppCompatActivity implements OnTouchListener, SeekBar.OnSeekBarChangeListener, OnClickListener {
    /**
     * Stroke width for both paints, read by startStroke at each touch-down. It is static, so every
     * instance shares it and it survives the activity being recreated. The canvas matrix set in
     * onTouch also scales strokes, so the width holds in view pixels: at zoom 2, a width of 30
     * covers 15 bitmap pixels.
     */
    public static int brushWidth = 30;
    /**
     * Top layer: it shows workingBitmap and its touch listener does all the drawing.
     */
    public ZoomImageView secondBlurView;

    /**
     * Copy of brushPath, stroked onto eraseCanvas with brushPaint so that backgroundBitmap's mask
     * follows the same strokes as the visible layer.
     */
    public Path erasePath;

    public LinearLayout blurLayout;
    public RelativeLayout brushSizeLayout;
    public RelativeLayout doneLayout;

    public LinearLayout eraseLayout;
    public RelativeLayout exitLayout;

    /**
     * Its listener makes the blur style strip visible when the fade ends.
     */
    public AlphaAnimation fadeInAnimation;

    /**
     * Draws onto workingBitmap. The style methods replace workingBitmap without rebinding this
     * canvas and rely on the updateCanvasImages(1, …) that follows, whose composeLayers creates a
     * new canvas for the new bitmap.
     */
    public Canvas blurCanvas;

    /**
     * The image's size, copied from originalBitmap; the working and composite bitmaps are created
     * at this size.
     */
    public int imageHeight;
    public String imagePath;
    public int imageWidth;
    public RelativeLayout editView;
    /**
     * Draws onto backgroundBitmap, the white mask; in blur mode its strokes clear pixels, and in
     * erase mode they paint them white again.
     */
    public Canvas eraseCanvas;
    /**
     * Feathered transparent paint for blurCanvas, built once by initBlurCanvas.
     */
    public Paint maskPaint;
    /**
     * True while touches pan and zoom both layers instead of drawing. The zoom tab sets it; every
     * drawing mode clears it.
     */
    public boolean imageMoveMode;
    /**
     * Previous accepted touch point in raw view coordinates; the canvas matrix converts these when
     * the path is drawn.
     */
    public float lastX;
    public float lastY;
    /**
     * Sharp original, shown only while a finger moves on the preview button.
     */
    public ZoomImageView originalView;
    public Button previewButton;
    public Button resetButton;
    public int screenHeight;
    /**
     * Paint for eraseCanvas; configureBrush rebuilds it for each mode.
     */
    public Paint brushPaint;
    public int screenWidth;
    /**
     * Current stroke segment for blurCanvas, in view coordinates.
     */
    public Path brushPath;
    /**
     * Last value reported to the activity's own onProgressChanged; onStopTrackingTouch uses it as
     * the blur radius.
     */
    public int progress = 0;
    /**
     * The latest exit dialog, kept here so its No button and onDestroy can dismiss it. Each new
     * dialog replaces the one stored before.
     */
    public AlertDialog dialog;
    public BlurProcessor blurProcessor;
    public TextView blurText;
    public LinearLayout bannerBottom;
    public ImageView blurIcon;
    public ImageView eraseIcon;
    public CheckBox mainBlurCheck;
    public HorizontalScrollView blurScroll;
    public BitmapLoader bitmapLoader;
    public AlertDialog adDialog;
    public TextView eraseText;
    public ImageView zoomIcon;
    public TextView zoomText;
    public LinearLayout zoomLayout;
    public LinearLayout nativeBannerView;

    public Context context;
    public CheckBox brushCheck2;
    public CheckBox brushCheck3;
    public CheckBox brushCheck4;
    public CheckBox brushCheck5;
    public CheckBox brushCheck6;
    public CheckBox brushCheck7;
    public CheckBox brushCheck8;
    public CheckBox brushCheck9;
    /**
     * Label colours for an inactive tab and the active tab, read from resources in onCreate.
     */
    public int secondaryTextColor;
    public int greenColor;
    public TypedValue typedValue;
    public SeekBar brushSizeSeekBar;
    public InterstitialAd interstitialAd;

    public NativeBannerAd nativeBannerAd;
    public NativeAdLayout nativeAdContainer;
    /**
     * One thirtieth of the screen height in pixels, the size step for icons and panels: a 1920 px
     * screen height gives 64.
     */
    public int unitSize;

    /**
     * Lower layer: the blurred image in blur mode and the original in erase mode.
     */
    public ZoomImageView blurImageView;
    /**
     * Current blur result for the lower layer; each style method or BlurTask replaces it.
     */
    public Bitmap blurredBitmap = null;
    /**
     * The original cut by the mask, rebuilt at the end of every stroke. When it is not null, a new
     * blur style starts the top layer from it, so earlier strokes stay cut out.
     */
    public Bitmap savedBitmap = null;

    /**
     * Editable top layer drawn on by blurCanvas; where it is transparent, the lower layer shows
     * through.
     */
    public Bitmap workingBitmap = null;

    /**
     * Only while this is true does the activity's onProgressChanged change brushWidth.
     */
    public boolean zoomMode = false;
    /**
     * Mode handed to the first updateCanvasImages call; 1 shows the blur below, 2 the original.
     */
    public int currentMode = 1;

    /**
     * Set by initBlurCanvas so that the next updateCanvasImages only shows the layers and composes
     * nothing.
     */
    public boolean pendingRefresh = false;

    /**
     * Motion-blur result kept by BlurTask, so that picking that style again copies it instead of
     * recomputing it.
     */
    public Bitmap cachedBitmap = null;


    /**
     * Canvas and bitmap of the last flatten done by composeLayers; each call recycles and replaces
     * the bitmap.
     */
    public Canvas compositeCanvas = null;
    public Bitmap compositeBitmap = null;


    /**
     * Output of snapshotEditedImage; it is recycled before each rebuild.
     */
    public Bitmap snapshotBitmap = null;
    /**
     * Decoded photo and the source for every blur, for the mask multiply and for erase mode.
     */
    public Bitmap originalBitmap = null;
    /**
     * Mask the size of originalBitmap, opaque white at first. Blur strokes clear it and erase
     * strokes repaint it white.
     */
    public Bitmap backgroundBitmap = null;
    /**
     * Sets up brushPaint for the background mask canvas. Mode 1 clears pixels (CLEAR). Any other
     * mode paints opaque white, restoring the mask. Reset comes first, so a xfermode left over
     * from mode 1 does not survive into mode 2.
     */
    public void configureBrush(int mode) {
        // Resetting the paint also drops the CLEAR xfermode and the colour. Resetting brushPath
        // discards any stroke in progress when the mode changes.
        brushPaint.reset();
        brushPath.reset();

        brushPaint.setDither(true);
        brushPaint.setAntiAlias(true);
        brushPaint.setStyle(Style.STROKE);
        brushPaint.setStrokeWidth(brushWidth);
        brushPaint.setStrokeJoin(Join.ROUND);
        brushPaint.setStrokeCap(Cap.ROUND);
        if (mode == 1) {
            brushPaint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
            return;
        }
        brushPaint.setColor(Color.WHITE);
    }

    public final void setupBrushLayouts() {
        // Edge length of the nine style tiles, three units minus 10 px: with unitSize 64, 64 * 3 -
        // 10 = 182.
        int size = (unitSize * 3) - 10;

        mainBlurCheck = (CheckBox) findViewById(R.id.mainblurcheck);
        brushCheck2 = (CheckBox) findViewById(R.id.check2);
        brushCheck3 = (CheckBox) findViewById(R.id.check3);
        brushCheck4 = (CheckBox) findViewById(R.id.check4);
        brushCheck5 = (CheckBox) findViewById(R.id.check5);
        brushCheck6 = (CheckBox) findViewById(R.id.check6);
        brushCheck7 = (CheckBox) findViewById(R.id.check7);
        brushCheck8 = (CheckBox) findViewById(R.id.check8);
        brushCheck9 = (CheckBox) findViewById(R.id.check9);

        mainBlurCheck.setOnClickListener(this);
        // Starts checked because onCreate builds the same radius-70 blur that applyMainBlur uses.
        mainBlurCheck.setChecked(true);

        brushCheck2.setOnClickListener(this);
        brushCheck3.setOnClickListener(this);
        brushCheck4.setOnClickListener(this);
        brushCheck5.setOnClickListener(this);
        brushCheck6.setOnClickListener(this);
        brushCheck7.setOnClickListener(this);
        brushCheck8.setOnClickListener(this);
        brushCheck9.setOnClickListener(this);

        // Each tile and its checkbox both route to onClick, which maps them to the same apply
        // method.
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.mainblurlayout);
        RelativeLayout pixelBlur2 = (RelativeLayout) findViewById(R.id.pixcelblurlayout2);
        RelativeLayout pixelBlur3 = (RelativeLayout) findViewById(R.id.pixcelblurlayout3);
        RelativeLayout pixelBlur4 = (RelativeLayout) findViewById(R.id.pixcelblurlayout4);
        RelativeLayout pixelBlur5 = (RelativeLayout) findViewById(R.id.pixcelblurlayout5);
        RelativeLayout pixelBlur6 = (RelativeLayout) findViewById(R.id.pixcelblurlayout6);
        RelativeLayout pixelBlur7 = (RelativeLayout) findViewById(R.id.pixcelblurlayout7);
        RelativeLayout pixelBlur8 = (RelativeLayout) findViewById(R.id.pixcelblurlayout8);
        RelativeLayout pixelBlur9 = (RelativeLayout) findViewById(R.id.pixcelblurlayout9);

        mainLayout.setOnClickListener(this);
        pixelBlur2.setOnClickListener(this);
        pixelBlur3.setOnClickListener(this);
        pixelBlur4.setOnClickListener(this);
        pixelBlur5.setOnClickListener(this);
        pixelBlur6.setOnClickListener(this);
        pixelBlur7.setOnClickListener(this);
        pixelBlur8.setOnClickListener(this);
        pixelBlur9.setOnClickListener(this);

        mainLayout.getLayoutParams().height = size;
        mainLayout.getLayoutParams().width = size;
        pixelBlur2.getLayoutParams().height = size;
        pixelBlur2.getLayoutParams().width = size;
        pixelBlur3.getLayoutParams().height = size;
        pixelBlur3.getLayoutParams().width = size;
        pixelBlur4.getLayoutParams().height = size;
        pixelBlur4.getLayoutParams().width = size;
        pixelBlur5.getLayoutParams().height = size;
        pixelBlur5.getLayoutParams().width = size;
        pixelBlur6.getLayoutParams().height = size;
        pixelBlur6.getLayoutParams().width = size;
        pixelBlur7.getLayoutParams().height = size;
        pixelBlur7.getLayoutParams().width = size;
        pixelBlur8.getLayoutParams().height = size;
        pixelBlur8.getLayoutParams().width = size;
        pixelBlur9.getLayoutParams().height = size;
        pixelBlur9.getLayoutParams().width = size;
    }

    /**
     * Builds the drawing state for the top layer and shows both layers. onCreate calls it only
     * after blurredBitmap exists, because the display branch of updateCanvasImages shows that
     * bitmap.
     */
    public void initBlurCanvas() {
        maskPaint = new Paint();
        maskPaint.setAlpha(0);
        // DST_IN scales the destination by the source alpha, so with alpha 0 every stroked pixel
        // of workingBitmap becomes transparent. The 15 px blur mask feathers the stroke edges, so
        // each cut fades in instead of ending hard.
        maskPaint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Style.STROKE);
        maskPaint.setStrokeWidth(brushWidth);
        maskPaint.setStrokeJoin(Join.ROUND);
        maskPaint.setStrokeCap(Cap.ROUND);
        maskPaint.setMaskFilter(new BlurMaskFilter(15.0f, BlurMaskFilter.Blur.NORMAL));
        maskPaint.setFilterBitmap(false);

        brushPath = new Path();
        erasePath = new Path();
        // A fresh bitmap holding a copy of the original, so strokes never touch originalBitmap
        // itself.
        workingBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Config.ARGB_8888);
        blurCanvas = new Canvas();
        blurCanvas.setBitmap(workingBitmap);
        blurCanvas.drawBitmap(originalBitmap, 0.0f, 0.0f, null);

        // Sends updateCanvasImages into its display-only branch, which uses displayBitmap instead
        // of setImageBitmap and skips composing.
        pendingRefresh = true;
        updateCanvasImages(0, currentMode);
    }

    /**
     * Returns false when there is no active network; a connection still being set up counts as
     * available.
     */
    public boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Creates the interstitial from a string resource id and starts loading it. The erase branch
     * of onClick shows it once it has loaded.
     */
    public final void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.interstitial_fb));
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
                                                                             @Override
                                                                             public void onAdClicked(Ad ad) {
                                                                             }

                                                                             @Override
                                                                             public void onAdLoaded(Ad ad) {
                                                                             }

                                                                             @Override
                                                                             public void onError(Ad ad, AdError error) {
                                                                                 Log.e("Interstitial Error:: ", error.getErrorMessage() + " " + error.getErrorCode());
                                                                             }

                                                                             @Override
                                                                             public void onInterstitialDisplayed(Ad ad) {
                                                                             }

                                                                             @Override
                                                                             public void onInterstitialDismissed(Ad ad) {
                                                                                 // Loads the next ad after each dismissal, so a later
                                                                                 // tap on erase can show one again.
                                                                                 interstitialAd.loadAd();
                                                                             }

                                                                             @Override
                                                                             public void onLoggingImpression(Ad ad) {
                                                                             }
                                                                         }
        ).build());
        interstitialAd.loadAd();
    }

    /**
     * Requests a native banner. The layout is filled in only from onAdLoaded, so a failed load
     * adds nothing to the screen.
     */
    public final void loadNativeBannerAd() {
        nativeBannerAd = new NativeBannerAd(this, getString(R.string.nativebanner_fb));

        NativeAdListener adListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                Log.e("Nativebanner", "Native ad finished downloading all assets.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                Log.e("Nativebanner", "Native ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                Log.d("Nativebanner", "Native ad is loaded and ready to be displayed!");
                inflateNativeBanner(nativeBannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
                Log.d("Nativebanner", "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
                Log.d("Nativebanner", "Native ad impression logged!");
            }
        };
        nativeBannerAd.loadAd(
                nativeBannerAd.buildLoadAdConfig()
                        .withAdListener(adListener)
                        .build());
    }

    /**
     * Clears any earlier view registration on the ad, inflates the banner layout into the ad
     * container, binds the ad's text and registers the views for taps.
     */
    public final void inflateNativeBanner(NativeBannerAd nativeBannerAd) {
        nativeBannerAd.unregisterView();

        nativeAdContainer = (NativeAdLayout) findViewById(R.id.native_banner_ad_container);

        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        nativeBannerView = (LinearLayout) inflater.inflate(R.layout.ds_native_banner_ad_layout, nativeAdContainer, false);
        nativeAdContainer.addView(nativeBannerView);

        RelativeLayout adChoicesContainer = nativeBannerView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(getApplicationContext(), nativeBannerAd, nativeAdContainer);

        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        TextView nativeAdTitle = nativeBannerView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = nativeBannerView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = nativeBannerView.findViewById(R.id.native_ad_sponsored_label);
        MediaView nativeAdIconView = nativeBannerView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = nativeBannerView.findViewById(R.id.native_ad_call_to_action);

        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE keeps the button's space in the row when the ad has no call to action.
        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Only the title and the call-to-action respond to taps; the icon view is passed
        // separately as the media view.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        nativeBannerAd.registerViewForInteraction(
                nativeBannerView,
                nativeAdIconView,
                clickableViews);
    }

    /**
     * Switches to the radius-70 blur. It rebuilds the lower layer, restarts the top layer from
     * savedBitmap (or from the original before any stroke), sets the checkboxes and enters blur
     * mode.
     */
    public void applyMainBlur() {

        blurredBitmap = blurProcessor.blur(originalBitmap, 70);
        if (savedBitmap != null) {
            // A mutable copy, so later strokes change neither savedBitmap nor originalBitmap.
            workingBitmap = savedBitmap.copy(Config.ARGB_8888, true);
        } else {
            workingBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        // Both views must hold the new bitmaps before updateCanvasImages, because composeLayers
        // reads its inputs from the views' drawables, not from the fields.
        blurImageView.setImageBitmap(blurredBitmap);
        secondBlurView.setImageBitmap(workingBitmap);

        mainBlurCheck.setChecked(true);
        brushCheck2.setChecked(false);
        brushCheck3.setChecked(false);
        brushCheck4.setChecked(false);
        brushCheck5.setChecked(false);
        brushCheck6.setChecked(false);
        brushCheck7.setChecked(false);
        brushCheck8.setChecked(false);
        brushCheck9.setChecked(false);


        updateToolIcons();
        imageMoveMode = false;
        // Flattens the new blur under the top layer's cut-outs into a fresh workingBitmap, then
        // shows blurredBitmap below it.
        updateCanvasImages(1, 1);
        configureBrush(1);
    }

    /**
     * Saves the image as a JPEG in a folder named after the app under external storage, adds it to
     * MediaStore and opens the result screen. The static Ds_TiltActivity.savedImagePath is set
     * before writing, so it holds the path even when saving fails.
     */
    public final void writeBitmapToFile(Bitmap image) {
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard.getAbsolutePath() + "/" + getResources().getString(R.string.app_name));
        dir.mkdirs();
        // The time in milliseconds gives each save its own file name.
        String fileName = "Blur_Image" + System.currentTimeMillis() + ".jpeg";
        File file = new File(dir, fileName);
        file.renameTo(file);
        Ds_TiltActivity.savedImagePath = sdCard.getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/" + fileName;
        try {
            try (OutputStream fOut = new FileOutputStream(file)) {
                // Quality 100 is the highest JPEG setting.
                image.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
            }

            ContentValues values = new ContentValues(3);
            // The file path goes into MediaStore's DATA column together with the JPEG MIME type.
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // The result screen opens only when writing and registering succeed. Any exception is
            // printed and told to the user.
            Intent intent = new Intent(this, Ds_FinishedWorkActivity.class);
            intent.putExtra("imageSaveLocation", Ds_TiltActivity.savedImagePath);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Image Not Saved", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The four toolbar tabs share onClick as their handler.
     */
    public final void setClickListeners() {
        zoomLayout.setOnClickListener(this);
        blurLayout.setOnClickListener(this);
        eraseLayout.setOnClickListener(this);
        exitLayout.setOnClickListener(this);
    }

    /**
     * Shows a loading dialog with an animated image that cannot be cancelled, so it stays up for
     * the 3 second wait in onClick. It is stored in adDialog so that wait can close it.
     */
    public void showAdDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = getLayoutInflater().inflate(R.layout.ds_dialog_ad, null);
        builder.setView(v);
        builder.setCancelable(false);
        GifView gifView = v.findViewById(R.id.gifView);
        gifView.setImageResource(R.mipmap.ad);
        adDialog = builder.create();
        // A transparent window background leaves only the inflated layout visible.
        adDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        adDialog.setCancelable(false);
        adDialog.show();
    }

    /**
     * Extends the stroke with a quadratic curve: its control point is the last point and it ends
     * at the midpoint between the last and new points, which smooths the line. Moves under 1 px on
     * both axes are skipped. Example: last (10, 10) and new (20, 14) give a curve with control
     * (10, 10) ending at (15, 12), where the next segment starts.
     */
    public final void continueStroke(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        if (dx >= 1.0f || dy >= 1.0f) {
            brushPath.quadTo(lastX, lastY, (lastX + x) / 2.0f, (lastY + y) / 2.0f);
            erasePath.quadTo(lastX, lastY, (lastX + x) / 2.0f, (lastY + y) / 2.0f);

            // Each short segment is drawn once and both paths restart at its end, so a move draws
            // only the newest curve instead of the whole stroke again.
            blurCanvas.drawPath(brushPath, maskPaint);
            eraseCanvas.drawPath(erasePath, brushPaint);
            brushPath.reset();
            brushPath.moveTo((lastX + x) / 2.0f, (lastY + y) / 2.0f);
            erasePath.reset();
            erasePath.moveTo((lastX + x) / 2.0f, (lastY + y) / 2.0f);
            // Only accepted moves update the last point, so several small moves add up until their
            // sum passes 1 px.
            lastX = x;
            lastY = y;
        }
    }

    /**
     * Asks whether to leave: Yes dismisses the dialog and finishes the activity, No only dismisses
     * it. The new dialog replaces any earlier one in the shared dialog field.
     */
    public void showExitConfirmDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = getLayoutInflater().inflate(R.layout.ds_dailog_blur_exir, null);

        TextView txtYes = (TextView) v.findViewById(R.id.txtYes);
        txtYes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before finish closes the dialog window while the activity still
                // exists.
                dialog.dismiss();
                finish();
            }
        });
        TextView txtNo = (TextView) v.findViewById(R.id.txtNo);
        txtNo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        builder.setView(v);
        dialog = builder.create();
        dialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.w("msg", "setOnDismissListener onDismiss");
            }
        });
        builder.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.w("msg", "setOnDismissListener onDismiss");
            }
        });
        dialog.show();
    }


    /**
     * Starts both paths at the touch point in view coordinates; the canvas matrices, set in
     * onTouch just before this call, map them into bitmap space. Widths are read again here, so a
     * seek bar change takes effect from the next stroke.
     */
    public final void startStroke(float x, float y) {
        brushPath.reset();
        brushPath.moveTo(x, y);
        erasePath.reset();
        erasePath.moveTo(x, y);
        lastX = x;
        lastY = y;
        maskPaint.setStrokeWidth(brushWidth);
        brushPaint.setStrokeWidth(brushWidth);
    }

    /**
     * Computes the motion-blur style off the main thread in BlurTask. The checkboxes change at
     * once, while the bitmaps and mode change later in onPostExecute.
     */
    public void applyBlurPreset2() {
        new BlurTask(2).execute();
        mainBlurCheck.setChecked(false);
        brushCheck2.setChecked(true);
        brushCheck3.setChecked(false);
        brushCheck4.setChecked(false);
        brushCheck5.setChecked(false);
        brushCheck6.setChecked(false);
        brushCheck7.setChecked(false);
        brushCheck8.setChecked(false);
        brushCheck9.setChecked(false);


    }

    public final void finishStroke() {
        // Clearing both paths ends the stroke; every segment has already been drawn by
        // continueStroke.
        brushPath.reset();
        erasePath.reset();
    }

    /**
     * Passes three BrushConfig layers (two diamond, one circle) to BlurEffects.apply in this order
     * to make blurredBitmap, then restarts the top layer and enters blur mode as applyMainBlur
     * does.
     */
    public void applyBlurPreset3() {

        BrushConfig firstConfig = new BrushConfig.Builder(BrushConfig.Shape.Diamond)
                .setResolution(48).setSize(50).build();

        BrushConfig secondConfig = new BrushConfig.Builder(BrushConfig.Shape.Diamond)
                .setResolution(48).setOffset(24).build();

        BrushConfig thirdConfig = new BrushConfig.Builder(BrushConfig.Shape.Circle)
                .setResolution(8).setSize(6).build();

        blurredBitmap = BlurEffects.apply(originalBitmap, firstConfig, secondConfig, thirdConfig);


        if (savedBitmap != null) {
            workingBitmap = savedBitmap.copy(Config.ARGB_8888, true);
        } else {
            workingBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        blurImageView.setImageBitmap(blurredBitmap);
        secondBlurView.setImageBitmap(workingBitmap);
        mainBlurCheck.setChecked(false);
        brushCheck2.setChecked(false);
        brushCheck3.setChecked(true);
        brushCheck4.setChecked(false);
        brushCheck5.setChecked(false);
        brushCheck6.setChecked(false);
        brushCheck7.setChecked(false);
        brushCheck8.setChecked(false);
        brushCheck9.setChecked(false);


        updateToolIcons();
        imageMoveMode = false;
        updateCanvasImages(1, 1);
        // configureBrush resets only brushPath, so erasePath is cleared here.
        erasePath.reset();
        configureBrush(1);
    }

    /**
     * Same steps as applyBlurPreset3, with a smaller diamond pair and a square layer at alpha 0.6.
     */
    public void applyBlurPreset4() {

        BrushConfig firstConfig = new BrushConfig.Builder(BrushConfig.Shape.Diamond)
                .setResolution(24).setSize(25).build();
        BrushConfig secondConfig = new BrushConfig.Builder(BrushConfig.Shape.Diamond)
                .setResolution(24).setOffset(12).build();

        BrushConfig thirdConfig = new BrushConfig.Builder(BrushConfig.Shape.Square)
                .setResolution(24).setAlpha(0.6f).build();

        blurredBitmap = BlurEffects.apply(originalBitmap, firstConfig, secondConfig, thirdConfig);


        if (savedBitmap != null) {
            workingBitmap = savedBitmap.copy(Config.ARGB_8888, true);
        } else {
            workingBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        blurImageView.setImageBitmap(blurredBitmap);
        secondBlurView.setImageBitmap(workingBitmap);

        mainBlurCheck.setChecked(false);
        brushCheck2.setChecked(false);
        brushCheck3.setChecked(false);
        brushCheck4.setChecked(true);
        brushCheck5.setChecked(false);
        brushCheck6.setChecked(false);
        brushCheck7.setChecked(false);
        brushCheck8.setChecked(false);
        brushCheck9.setChecked(false);


        updateToolIcons();
        imageMoveMode = false;
        updateCanvasImages(1, 1);
        erasePath.reset();
        configureBrush(1);
    }

    /**
     * Same steps with four layers: a square base, two half-alpha diamonds at offsets 12 and 36,
     * and a small circle layer.
     */
    public void applyBlurPreset5() {

        BrushConfig firstConfig = new BrushConfig.Builder(BrushConfig.Shape.Square)
                .setResolution(48).build();

        BrushConfig secondConfig = new BrushConfig.Builder(BrushConfig.Shape.Diamond)
                .setResolution(48).setOffset(12)
                .setAlpha(0.5f).build();

        BrushConfig thirdConfig = new BrushConfig.Builder(BrushConfig.Shape.Diamond)
                .setResolution(48).setOffset(36)
                .setAlpha(0.5f).build();

        BrushConfig fourthConfig = new BrushConfig.Builder(BrushConfig.Shape.Circle)
                .setResolution(16).setSize(8).setOffset(4).build();

        blurredBitmap = BlurEffects.apply(originalBitmap, firstConfig, secondConfig, thirdConfig, fourthConfig);


        if (savedBitmap != null) {
            workingBitmap = savedBitmap.copy(Config.ARGB_8888, true);
        } else {
            workingBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        blurImageView.setImageBitmap(blurredBitmap);
        secondBlurView.setImageBitmap(workingBitmap);


        mainBlurCheck.setChecked(false);
        brushCheck2.setChecked(false);
        brushCheck3.setChecked(false);
        brushCheck4.setChecked(false);
        brushCheck5.setChecked(true);
        brushCheck6.setChecked(false);
        brushCheck7.setChecked(false);
        brushCheck8.setChecked(false);
        brushCheck9.setChecked(false);

        updateToolIcons();
        imageMoveMode = false;
        updateCanvasImages(1, 1);
        erasePath.reset();
        configureBrush(1);
    }

    /**
     * Same steps with four layers: an offset square, a circle, and two diamonds at alpha 0.6 with
     * offsets 0 and 8.
     */
    public void applyBlurPreset6() {

        BrushConfig firstConfig = new BrushConfig.Builder(BrushConfig.Shape.Square)
                .setResolution(48).setOffset(24).build();

        BrushConfig secondConfig = new BrushConfig.Builder(BrushConfig.Shape.Circle)
                .setResolution(48).setOffset(0).build();

        BrushConfig thirdConfig = new BrushConfig.Builder(BrushConfig.Shape.Diamond)
                .setResolution(16).setSize(15).setOffset(0)
                .setAlpha(0.6f).build();

        BrushConfig fourthConfig = new BrushConfig.Builder(BrushConfig.Shape.Diamond)
                .setResolution(16).setSize(15).setOffset(8)
                .setAlpha(0.6f).build();

        blurredBitmap = BlurEffects.apply(originalBitmap, firstConfig, secondConfig, thirdConfig, fourthConfig);


        if (savedBitmap != null) {
            workingBitmap = savedBitmap.copy(Config.ARGB_8888, true);
        } else {
            workingBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        blurImageView.setImageBitmap(blurredBitmap);
        secondBlurView.setImageBitmap(workingBitmap);

        mainBlurCheck.setChecked(false);
        brushCheck2.setChecked(false);
        brushCheck3.setChecked(false);
        brushCheck4.setChecked(false);
        brushCheck5.setChecked(false);
        brushCheck6.setChecked(true);
        brushCheck7.setChecked(false);
        brushCheck8.setChecked(false);
        brushCheck9.setChecked(false);


        updateToolIcons();
        imageMoveMode = false;
        updateCanvasImages(1, 1);
        erasePath.reset();
        configureBrush(1);
    }

    /**
     * Same steps with four layers: a square base and three circle layers, two of them at half
     * alpha.
     */
    public void applyBlurPreset7() {

        BrushConfig firstConfig = new BrushConfig.Builder(BrushConfig.Shape.Square)
                .setResolution(32).build();

        BrushConfig secondConfig = new BrushConfig.Builder(BrushConfig.Shape.Circle)
                .setResolution(32).setOffset(16).build();

        BrushConfig thirdConfig = new BrushConfig.Builder(BrushConfig.Shape.Circle)
                .setResolution(32).setOffset(0)
                .setAlpha(0.5f).build();

        BrushConfig fourthConfig = new BrushConfig.Builder(BrushConfig.Shape.Circle)
                .setResolution(16).setSize(9).setOffset(0)
                .setAlpha(0.5f).build();

        blurredBitmap = BlurEffects.apply(originalBitmap, firstConfig, secondConfig, thirdConfig, fourthConfig);


        if (savedBitmap != null) {
            workingBitmap = savedBitmap.copy(Config.ARGB_8888, true);
        } else {
            workingBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        blurImageView.setImageBitmap(blurredBitmap);
        secondBlurView.setImageBitmap(workingBitmap);

        mainBlurCheck.setChecked(false);
        brushCheck2.setChecked(false);
        brushCheck3.setChecked(false);
        brushCheck4.setChecked(false);
        brushCheck5.setChecked(false);
        brushCheck6.setChecked(false);
        brushCheck7.setChecked(true);
        brushCheck8.setChecked(false);
        brushCheck9.setChecked(false);


        updateToolIcons();
        imageMoveMode = false;
        updateCanvasImages(1, 1);
        erasePath.reset();
        configureBrush(1);
    }

    /**
     * Same steps with five layers: a square base and four circle layers whose size and offset
     * shrink in turn.
     */
    public void applyBlurPreset8() {

        // This block runs before blurredBitmap changes, so this updateCanvasImages composes what
        // the views showed for the previous style. The same calls at the end compose again with
        // the new blur.
        updateToolIcons();
        imageMoveMode = false;
        updateCanvasImages(1, 1);
        erasePath.reset();
        configureBrush(1);

        BrushConfig firstConfig = new BrushConfig.Builder(BrushConfig.Shape.Square)
                .setResolution(32).build();

        BrushConfig secondConfig = new BrushConfig.Builder(BrushConfig.Shape.Circle)
                .setResolution(32).setOffset(15).build();

        BrushConfig thirdConfig = new BrushConfig.Builder(BrushConfig.Shape.Circle)
                .setResolution(32).setSize(26).setOffset(13).build();

        BrushConfig fourthConfig = new BrushConfig.Builder(BrushConfig.Shape.Circle)
                .setResolution(32).setSize(18).setOffset(10).build();

        BrushConfig fifthConfig = new BrushConfig.Builder(BrushConfig.Shape.Circle)
                .setResolution(32).setSize(12).setOffset(8).build();

        blurredBitmap = BlurEffects.apply(originalBitmap, firstConfig, secondConfig, thirdConfig, fourthConfig, fifthConfig);


        if (savedBitmap != null) {

            workingBitmap = savedBitmap.copy(Config.ARGB_8888, true);
        } else {
            workingBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        blurImageView.setImageBitmap(blurredBitmap);
        secondBlurView.setImageBitmap(workingBitmap);

        mainBlurCheck.setChecked(false);
        brushCheck2.setChecked(false);
        brushCheck3.setChecked(false);
        brushCheck4.setChecked(false);
        brushCheck5.setChecked(false);
        brushCheck6.setChecked(false);
        brushCheck7.setChecked(false);
        brushCheck8.setChecked(true);
        brushCheck9.setChecked(false);

        updateToolIcons();
        imageMoveMode = false;
        updateCanvasImages(1, 1);
        erasePath.reset();
        configureBrush(1);
    }

    /**
     * Same steps with three layers: a square base and two small diamond layers, the second offset
     * by 6.
     */
    public void applyBlurPreset9() {

        BrushConfig firstConfig = new BrushConfig.Builder(BrushConfig.Shape.Square)
                .setResolution(48).build();

        BrushConfig secondConfig = new BrushConfig.Builder(BrushConfig.Shape.Diamond)
                .setResolution(12).setSize(8).build();

        BrushConfig thirdConfig = new BrushConfig.Builder(BrushConfig.Shape.Diamond)
                .setResolution(12).setSize(8).setOffset(6).build();

        blurredBitmap = BlurEffects.apply(originalBitmap, firstConfig, secondConfig, thirdConfig);


        if (savedBitmap != null) {
            workingBitmap = savedBitmap.copy(Config.ARGB_8888, true);
        } else {
            workingBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        blurImageView.setImageBitmap(blurredBitmap);
        secondBlurView.setImageBitmap(workingBitmap);


        mainBlurCheck.setChecked(false);
        brushCheck2.setChecked(false);
        brushCheck3.setChecked(false);
        brushCheck4.setChecked(false);
        brushCheck5.setChecked(false);
        brushCheck6.setChecked(false);
        brushCheck7.setChecked(false);
        brushCheck8.setChecked(false);
        brushCheck9.setChecked(true);

        updateToolIcons();
        imageMoveMode = false;
        updateCanvasImages(1, 1);
        erasePath.reset();
        configureBrush(1);
    }

    /**
     * Marks the blur tab active (active pencil icon, green label) and shows the other two tabs in
     * their plain state. Every style method calls it.
     */
    public final void updateToolIcons() {
        zoomIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ds_ic_zoom));
        blurIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ds_ic_pencil_active));
        eraseIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ds_ic_eraser));
        zoomText.setTextColor(secondaryTextColor);
        blurText.setTextColor(greenColor);
        eraseText.setTextColor(secondaryTextColor);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9 && data != null) {
            data.getStringExtra("imagepath");
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName();
            }
        }
    }

    /**
     * Back always opens the exit dialog instead of closing at once.
     */
    @Override
    public void onBackPressed() {
        handleBackNavigation();
    }

    /**
     * Single handler for the toolbar tabs, the nine style tiles, their checkboxes and the exit
     * button. Each tile and its checkbox run the same method.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zoomLayout:
                // The zoom tab turns on imageMoveMode, so onTouch hands events to the views for
                // panning and zooming.
                highlightZoomTab();
                zoomMode = false;
                if (!imageMoveMode) {
                    imageMoveMode = true;
                }
                break;
            case R.id.blurLayout:
                // The blur tab keeps the current blurredBitmap and only returns to blur mode;
                // updateCanvasImages(1, 1) flattens the layers first.
                updateToolIcons();
                imageMoveMode = false;
                updateCanvasImages(1, 1);
                erasePath.reset();
                configureBrush(1);
                break;
            case R.id.mainblurlayout:
                applyMainBlur();
                break;
            case R.id.pixcelblurlayout2:
                applyBlurPreset2();
                break;
            case R.id.pixcelblurlayout3:
                applyBlurPreset3();
                break;
            case R.id.pixcelblurlayout4:
                applyBlurPreset4();
                break;
            case R.id.pixcelblurlayout5:
                applyBlurPreset5();
                break;
            case R.id.pixcelblurlayout6:
                applyBlurPreset6();
                break;
            case R.id.pixcelblurlayout7:
                applyBlurPreset7();
                break;
            case R.id.pixcelblurlayout8:
                applyBlurPreset8();
                break;
            case R.id.pixcelblurlayout9:
                applyBlurPreset9();
                break;

            case R.id.check2:
                applyBlurPreset2();
                break;
            case R.id.check3:
                applyBlurPreset3();
                break;
            case R.id.check4:
                applyBlurPreset4();
                break;
            case R.id.check5:
                applyBlurPreset5();
                break;
            case R.id.check6:
                applyBlurPreset6();
                break;
            case R.id.check7:
                applyBlurPreset7();
                break;
            case R.id.check8:
                applyBlurPreset8();
                break;
            case R.id.check9:
                applyBlurPreset9();
                break;

            case R.id.mainblurcheck:
                applyMainBlur();
                break;
            case R.id.eraselayout:
                // With no ad ready, erase mode starts at once. updateCanvasImages(1, 2) flattens
                // the layers and shows the original below, so painting the top layer transparent
                // brings back sharp pixels.
                if (!interstitialAd.isAdLoaded()) {
                    Toast.makeText(this, "Drag Your Finger On Photo To Do Undo", Toast.LENGTH_SHORT).show();
                    highlightEraseTab();
                    zoomMode = false;
                    imageMoveMode = false;
                    updateCanvasImages(1, 2);
                    erasePath.reset();
                    configureBrush(2);
                } else {
                    // With an ad ready, the loading dialog covers a 3 second wait, posted to the
                    // main thread, before the ad is shown.
                    showAdDialog();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The state is checked again after the delay, because the ad may have
                            // been used or its load state may have changed. Without it, the dialog
                            // closes and the tap enters erase mode as it does with no ad.
                            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                                // The listener attached here enters erase mode only when the
                                // interstitial is dismissed.
                                interstitialAd.loadAd(interstitialAd
                                        .buildLoadAdConfig()
                                        .withAdListener(new InterstitialAdListener() {
                                            @Override
                                            public void onInterstitialDisplayed(Ad ad) {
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

                                            @Override
                                            public void onInterstitialDismissed(Ad ad) {
                                                Toast.makeText(Ds_BlurActivity.this, "Drag Your Finger On Photo To Do Undo", Toast.LENGTH_SHORT).show();
                                                highlightEraseTab();
                                                zoomMode = false;
                                                imageMoveMode = false;
                                                updateCanvasImages(1, 2);
                                                erasePath.reset();
                                                configureBrush(2);
                                            }

                                            @Override
                                            public void onError(Ad ad, AdError adError) {
                                            }
                                        }).build());
                                adDialog.dismiss();
                                interstitialAd.show();
                            } else {
                                adDialog.dismiss();
                                // Calling onClick again with the erase tab runs the ad check again
                                // and, with no ad loaded, enters erase mode directly.
                                onClick(eraseLayout);
                            }
                        }
                    }, 3000);
                }
                break;
            case R.id.exit:
                resetTabHighlight();
                showExitConfirmDialog("You Will Loose All Of Your Changes ?");
                // dialog.show does not wait for an answer, so the layers are flattened and blur
                // mode is shown while the dialog is open.
                updateCanvasImages(1, 1);
                break;
        }
    }

    /**
     * Sets up ads, sizes derived from the screen and the views, loads the photo from the image
     * extra, and builds the white mask and the first blur. It then calls initBlurCanvas to show
     * both layers in blur mode.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ds_bluractivity);

        // The navigation bar is hidden and returns only briefly on a swipe.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        context = this;
        PreferenceManager.getDefaultSharedPreferences(this);
        bannerBottom = (LinearLayout) findViewById(R.id.baannnerbottom);
        // The banner area is shown and a native banner requested only when a network is available;
        // otherwise the area is removed from layout.
        if (isNetworkAvailable()) {
            loadNativeBannerAd();
            bannerBottom.setVisibility(View.VISIBLE);
        } else {
            bannerBottom.setVisibility(View.GONE);
        }
        loadInterstitialAd();

        brushPaint = new Paint();
        typedValue = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) { // if we get true value that means our theme has actionBarSize attr
            TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // All panel sizes are based on this; a 1920 px screen height gives a unitSize of 64.
        unitSize = screenHeight / 30;
        setupBrushLayouts();
        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(1000);
        fadeInAnimation.setAnimationListener(new ScrollRevealListener());
        imagePath = getIntent().getStringExtra("image");
        if (imagePath == null) {
            Toast.makeText(this, "Please select valid image !", Toast.LENGTH_LONG).show();
            finish();
        }
        ((LinearLayout) findViewById(R.id.slidelayout)).getLayoutParams().height = unitSize * 9;
        blurScroll = (HorizontalScrollView) findViewById(R.id.blurscroll);
        bitmapLoader = new BitmapLoader(getApplicationContext());
        if (originalBitmap != null) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
        // loadBitmap receives the screen width. A null result closes the activity with a format
        // message.
        originalBitmap = bitmapLoader.loadBitmap(imagePath, screenWidth);
        if (originalBitmap == null) {
            Toast.makeText(context, "Photo Format Not Supported", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Opaque white everywhere means every pixel is at first kept sharp by
            // buildCompositeBitmap.
            backgroundBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Config.ARGB_8888);
            eraseCanvas = new Canvas(this.backgroundBitmap);
            eraseCanvas.drawColor(Color.WHITE);
            imageWidth = originalBitmap.getWidth();
            imageHeight = originalBitmap.getHeight();
            RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.maainlayout);
            brushSizeLayout = (RelativeLayout) findViewById(R.id.brushsize_linearlayout);
            brushSizeLayout.getLayoutParams().height = unitSize * 3;
            brushSizeLayout.setBackgroundColor(getResources().getColor(R.color.black));
            Animation scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
            scaleAnimation.setRepeatCount(Animation.INFINITE);
            zoomLayout = (LinearLayout) findViewById(R.id.zoomLayout);
            blurLayout = (LinearLayout) findViewById(R.id.blurLayout);
            eraseLayout = (LinearLayout) findViewById(R.id.eraselayout);
            eraseIcon = (ImageView) findViewById(R.id.eraseImage);
            resetButton = (Button) findViewById(R.id.resetbutton);
            resetButton.getLayoutParams().width = unitSize;
            resetButton.getLayoutParams().height = unitSize;
            resetButton.setOnClickListener(new ExitClickListener());
            previewButton = (Button) findViewById(R.id.preview);
            previewButton.getLayoutParams().width = unitSize;
            previewButton.getLayoutParams().height = unitSize;
            previewButton.setOnTouchListener(new PreviewTouchListener());
            eraseIcon.getLayoutParams().height = unitSize;
            eraseIcon.getLayoutParams().width = unitSize;
            originalView = (Ds_ImageViewTouchAndDraw) findViewById(R.id.originalView);
            originalView.setImageBitmap(originalBitmap);
            blurImageView = (Ds_ImageViewTouchAndDraw) findViewById(R.id.blur_image);
            secondBlurView = (Ds_ImageViewTouchAndDraw) findViewById(R.id.blur_image1);
            secondBlurView.setOnTouchListener(this);


            greenColor = getResources().getColor(R.color.green);
            secondaryTextColor = getResources().getColor(R.color.colorSecondaryText);

            zoomIcon = (ImageView) findViewById(R.id.zoomimage);
            zoomIcon.getLayoutParams().height = unitSize;
            zoomIcon.getLayoutParams().width = unitSize;

            blurIcon = (ImageView) findViewById(R.id.blurimage);
            blurIcon.getLayoutParams().height = unitSize;
            blurIcon.getLayoutParams().width = unitSize;
            zoomText = (TextView) findViewById(R.id.zoomtext);
            blurText = (TextView) findViewById(R.id.blurtext);
            eraseText = (TextView) findViewById(R.id.erasetext);
            RelativeLayout editImageLayout = (RelativeLayout) findViewById(R.id.editimagelayout);
            editImageLayout.getLayoutParams().width = screenWidth;
            // The edit area is the full width and the screen height divided by 1.3 (1920 / 1.3
            // gives 1476 px); the canvas view inside it is a square of the screen width.
            editImageLayout.getLayoutParams().height = (int) (screenHeight / 1.3d);
            editView = findViewById(R.id.edit_view);
            editView.getLayoutParams().width = screenWidth;
            editView.getLayoutParams().height = screenWidth;
            ((LinearLayout) findViewById(R.id.blurbottomlayout1)).getLayoutParams().height = unitSize * 3;
            ((LinearLayout) findViewById(R.id.blurbottomlayout2)).getLayoutParams().height = unitSize * 3;
            ((RelativeLayout) findViewById(R.id.sliderlayout)).getLayoutParams().height = screenHeight / 3;
            exitLayout = (RelativeLayout) findViewById(R.id.exit);
            blurProcessor = new BlurProcessor();
            setClickListeners();
            doneLayout = (RelativeLayout) findViewById(R.id.donebutton);
            doneLayout.setOnClickListener(new SaveClickListener());
            brushSizeSeekBar = (SeekBar) findViewById(R.id.brushsize_seekbar);
            brushSizeSeekBar.getLayoutParams().width = (int) (screenWidth / 1.4d);
            // Progress is set before the listener is attached, so brushWidth keeps its starting
            // value of 30. setMax(70) then limits BrushSizeListener's widths to 20 through 90.
            brushSizeSeekBar.setProgress(30);
            brushSizeSeekBar.setMax(70);
            brushSizeSeekBar.setOnSeekBarChangeListener(new BrushSizeListener());
            if (blurredBitmap != null) {
                blurredBitmap.recycle();
                blurredBitmap = null;
            }
            // The first blur must exist before initBlurCanvas, whose display step shows it in the
            // lower view.
            blurredBitmap = blurProcessor.blur(originalBitmap, 70);
            initBlurCanvas();
            // Starts in blur mode, with brushPaint clearing the mask.
            configureBrush(1);
        }
    }

    @Override
    public void onDestroy() {
        // Dismissing the stored exit dialog keeps its window from outliving the activity.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
        // recycleBitmap skips null and already-recycled bitmaps, so these calls are fine whichever
        // bitmaps were created.
        recycleBitmap(snapshotBitmap);
        recycleBitmap(workingBitmap);
        recycleBitmap(compositeBitmap);
        recycleBitmap(blurredBitmap);
        recycleBitmap(originalBitmap);
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Width follows the seek bar as progress + 10 only while zoomMode is true; the value
        // itself is always stored.
        if (zoomMode) {
            brushWidth = progress + 10;
        }
        this.progress = progress;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Recomputes the lower layer's blur using the last progress as the radius, raised to at least
     * 1, then flattens the layers and shows blur mode.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (progress == 0) {
            progress = 1;
        }
        blurredBitmap = blurProcessor.blur(originalBitmap, progress).copy(Config.ARGB_8888, true);
        updateCanvasImages(1, 1);
    }

    /**
     * Touches on the top layer either pan and zoom both views (imageMoveMode) or draw a stroke in
     * bitmap space. Returning true in draw mode keeps the rest of the gesture coming to this
     * listener.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int actionCode = event.getAction();
        Ds_ImageViewTouchAndDraw imgView = (Ds_ImageViewTouchAndDraw)v;
        imgView.setScaleType(ImageView.ScaleType.MATRIX);
        blurImageView.setScaleType(ImageView.ScaleType.MATRIX);

        if (imageMoveMode) {
            try {
                ((Ds_ImageViewTouchAndDraw) blurImageView).setDrawMode(Ds_ImageViewTouchAndDraw.DrawMode.IMAGE);
                ((Ds_ImageViewTouchAndDraw) secondBlurView).setDrawMode(Ds_ImageViewTouchAndDraw.DrawMode.IMAGE);
                // Both views switch to image mode and both receive each event, so the two layers
                // stay aligned while panning and zooming.
                blurImageView.onTouchEvent(event);

                return imgView.onTouchEvent(event);
            } catch (IllegalArgumentException e) {
                // If either view's touch handling throws IllegalArgumentException, the event is
                // reported as unhandled.
                return false;
            }
        } else {
            // map touch coordinates from view space into bitmap space
            Matrix invertedMatrix = new Matrix();
            // A copy, so inverting it leaves the view's own matrix untouched.
            Matrix mtx = new Matrix(imgView.getImageMatrix());
            invertedMatrix.reset();
            float[] values = getMatrixValues(mtx);
            mtx.invert(mtx);
            float[] newValues = getMatrixValues(mtx);
            // The mapping is built from translation and scale only. Example: with scale 2 and
            // offset (100, 50), a touch at (300, 250) maps to ((300 - 100) / 2, (250 - 50) / 2) =
            // (100, 100).
            invertedMatrix.postTranslate(-values[Matrix.MTRANS_X], -values[Matrix.MTRANS_Y]);

            invertedMatrix.postScale(newValues[Matrix.MSCALE_X], newValues[Matrix.MSCALE_Y]);
            blurCanvas.setMatrix(invertedMatrix);
            eraseCanvas.setMatrix(invertedMatrix);
            // Other actions, such as cancel, draw nothing, but the view is still refreshed below.
            if (actionCode == MotionEvent.ACTION_DOWN) {
                startStroke(event.getX(), event.getY());
            } else {
                if (actionCode == MotionEvent.ACTION_UP) {
                    finishStroke();

                    // At the end of each stroke the mask is multiplied with the original into
                    // savedBitmap, so a later change of style keeps the strokes.
                    buildCompositeBitmap();
                }
                else {
                    if (actionCode == MotionEvent.ACTION_MOVE) {
                        continueStroke(event.getX(), event.getY());
                    }
                }
            }
            // Setting workingBitmap again makes the view redraw with the strokes just painted.
            imgView.setImageBitmap(workingBitmap);
            return true;
        }
    }

    /**
     * Shows all three icons in their plain state but colours the zoom label green.
     */
    public final void resetTabHighlight() {
        zoomIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ds_ic_zoom));
        blurIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ds_ic_pencil));
        eraseIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ds_ic_eraser));
        zoomText.setTextColor(greenColor);
        blurText.setTextColor(secondaryTextColor);
        eraseText.setTextColor(secondaryTextColor);
    }

    public final void highlightEraseTab() {
        zoomIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ds_ic_zoom));
        blurIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ds_ic_pencil));
        eraseIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ds_ic_eraser_active));
        zoomText.setTextColor(secondaryTextColor);
        blurText.setTextColor(secondaryTextColor);
        eraseText.setTextColor(greenColor);
    }

    public final void highlightZoomTab() {
        zoomIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ds_ic_zoom_active));
        blurIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ds_ic_pencil));
        eraseIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ds_ic_eraser));
        zoomText.setTextColor(greenColor);
        blurText.setTextColor(secondaryTextColor);
        eraseText.setTextColor(secondaryTextColor);
    }

    /**
     * Returns the nine matrix entries row by row, indexed by Matrix constants such as MTRANS_X and
     * MSCALE_X.
     */
    public static float[] getMatrixValues(Matrix mtx) {
        float[] values = new float[9];
        mtx.getValues(values);
        return values;
    }

    public void handleBackNavigation() {
        showExitDialog();
    }


    /**
     * Builds the exit dialog from a different layout. Yes finishes without dismissing; onDestroy
     * then dismisses the dialog through the shared field.
     */
    public void showExitDialog() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.ds_dailog_exit, null);
        TextView txtYes = (TextView) view.findViewById(R.id.txtYes);
        txtYes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView txtNo = (TextView) view.findViewById(R.id.txtNo);
        txtNo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        builderSingle.setView(view);
        dialog = builderSingle.create();
        dialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.w("msg", "setOnDismissListener onDismiss");
            }
        });
        builderSingle.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.w("msg", "setOnDismissListener onDismiss");
            }
        });
        dialog.show();
    }


    /**
     * Maps seek bar progress 0 to 70 onto brush widths 20 to 90; progress 30, for example, gives
     * 50. The new width applies from the next touch-down.
     */
    public class BrushSizeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            brushWidth = progress + 20;

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Shows the original while a finger moves on the preview button and hides it on release; a
     * press with no movement leaves it hidden. Returning true keeps the MOVE and UP events coming
     * to this listener.
     */
    public class PreviewTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP) {
                originalView.setVisibility(View.GONE);
            } else if (action == MotionEvent.ACTION_MOVE) {

                originalView.setVisibility(View.VISIBLE);
            }
            return true;
        }
    }

    public class ScrollRevealListener implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
            // The scroll strip appears only after the fade ends.
            blurScroll.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * The reset button opens the same exit dialog as Back.
     */
    public class ExitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            showExitDialog();
        }
    }

    /**
     * Takes the snapshot and writes it 500 ms after the tap, on the main thread through a Handler.
     */
    public class SaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = snapshotEditedImage();
                    writeBitmapToFile(bitmap);
                }
            }, 500);
        }
    }

    /**
     * Computes the motion blur off the main thread while a progress dialog is up, then finishes
     * the style switch on the main thread.
     */
    public class BlurTask extends AsyncTask<Void, Void, Void> {
        public ProgressDialog progressDialog = new ProgressDialog(Ds_BlurActivity.this);

        public BlurTask(int x) {
        }

        @Override
        public void onPreExecute() {
            progressDialog.setMessage("Please Wait");
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... voids) {
            // The first run computes the blur and caches it; later runs copy the cache, so the
            // cached bitmap itself is never shown or drawn on.
            if (cachedBitmap == null) {
                blurredBitmap = BlurFilter.apply(originalBitmap, BlurFilter.BlurType.MOTION_BLUR, 1);
                cachedBitmap = blurredBitmap.copy(Config.ARGB_8888, true);
            } else {
                blurredBitmap = cachedBitmap.copy(Config.ARGB_8888, true);
            }
            // The top layer restarts from savedBitmap, or from the original before any stroke, as
            // in applyMainBlur.
            if (savedBitmap != null) {
                workingBitmap = savedBitmap.copy(Config.ARGB_8888, true);
            } else {
                workingBitmap = originalBitmap.copy(Config.ARGB_8888, true);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            blurImageView.setImageBitmap(blurredBitmap);
            secondBlurView.setImageBitmap(workingBitmap);
            progressDialog.dismiss();
            // Finishes the blur-mode steps that the other style methods run directly.
            updateToolIcons();
            imageMoveMode = false;
            updateCanvasImages(1, 1);

            erasePath.reset();
            configureBrush(1);
        }
    }

    /**
     * Produces the original cut by the mask. MULTIPLY gives alpha Sa * Da and colour Sc * Dc:
     * where the mask is opaque white the original pixel passes unchanged, and where a stroke
     * cleared the mask (alpha 0) the result is transparent.
     */
    public Bitmap buildCompositeBitmap() {


        // A copy, so the multiply leaves the mask itself unchanged.
        savedBitmap = backgroundBitmap.copy(Config.ARGB_8888, true);




        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(Mode.MULTIPLY));
        // The shader places the original at the origin, and the rectangle below covers the whole
        // mask, which has the original's size.
        paint.setShader(new BitmapShader(originalBitmap, TileMode.CLAMP, TileMode.CLAMP));
        Canvas canvas = new Canvas();
        canvas.setBitmap(savedBitmap);
        canvas.drawBitmap(savedBitmap, 0.0f, 0.0f, null);

        canvas.drawRect(0.0f, 0.0f, savedBitmap.getWidth(), savedBitmap.getHeight(), paint);
        return savedBitmap;
    }

    public final void recycleBitmap(Bitmap b) {
        if (b != null && !b.isRecycled()) {
            b.recycle();
        }
    }


    /**
     * Flattens background under overlay into compositeBitmap, then replaces workingBitmap with a
     * copy of it and rebinds blurCanvas, so later strokes cut into the flattened image. Both
     * inputs are drawn unscaled at the origin into a bitmap the size of the image.
     */
    public void composeLayers(Bitmap background, Bitmap overlay) {
        if (compositeBitmap != null) {
            compositeBitmap.recycle();
            compositeBitmap = null;
        }

        compositeBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        compositeCanvas = new Canvas();
        compositeCanvas.setBitmap(compositeBitmap);

        compositeCanvas.drawBitmap(background, 0.0f, 0.0f, null);
        compositeCanvas.drawBitmap(overlay, 0.0f, 0.0f, null);

        // The old workingBitmap is recycled here, so a caller must set the new bitmap on any view
        // still showing the old one, as updateCanvasImages does right after.
        if (workingBitmap != null) {
            workingBitmap.recycle();
            workingBitmap = null;
        }

        workingBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        blurCanvas = new Canvas();
        blurCanvas.setBitmap(workingBitmap);
        blurCanvas.drawBitmap(compositeBitmap, 0.0f, 0.0f, null);
    }

    /**
     * Renders the image to save: the lower view's current bitmap with workingBitmap drawn over it,
     * at the original's size. Any previous snapshot is recycled first.
     */
    public Bitmap snapshotEditedImage() {
        if (snapshotBitmap != null && !snapshotBitmap.isRecycled()) {
            snapshotBitmap.recycle();
            snapshotBitmap = null;
        }

        snapshotBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap bottomBitmap = ((BitmapDrawable) blurImageView.getDrawable()).getBitmap();
        Log.w("msg", "bottom_w==" + bottomBitmap.getWidth() + "==h== " + bottomBitmap.getHeight());

        Canvas canvas = new Canvas();
        canvas.setBitmap(snapshotBitmap);
        try {
            canvas.drawBitmap(bottomBitmap, 0f, 0f, null);
        } catch (Exception e) {
            // If drawing the lower bitmap throws, a copy scaled to a fixed size is drawn instead.
            canvas.drawBitmap(Bitmap.createScaledBitmap(bottomBitmap, 540, 368, true), 0f, 0f, null);
        }
        canvas.drawBitmap(workingBitmap, 0f, 0f, null);
        return snapshotBitmap;
    }

    /**
     * A non-zero drawMode first flattens whatever the two views show into a new workingBitmap.
     * modeState then picks the lower layer: 1 shows blurredBitmap and 2 the original, each with
     * workingBitmap on top; any other value changes no view.
     */
    public void updateCanvasImages(int drawMode, int modeState) {
        if (pendingRefresh) {
            // The flag is cleared at once, so only the first call after initBlurCanvas takes this
            // display-only path.
            pendingRefresh = false;
            if (modeState == 1) {
                blurImageView.displayBitmap(blurredBitmap, true, null);
                secondBlurView.displayBitmap(workingBitmap, true, null);
            } else if (modeState == 2) {
                blurImageView.displayBitmap(originalBitmap, true, null);
                secondBlurView.displayBitmap(workingBitmap, true, null);
            }
            return;
        }

        if (drawMode != 0) {
            // These casts rely on both views holding a BitmapDrawable, which the setImageBitmap
            // calls in this class give them.
            BitmapDrawable blurDrawable = (BitmapDrawable) blurImageView.getDrawable();
            BitmapDrawable overlayDrawable = (BitmapDrawable) secondBlurView.getDrawable();
            Bitmap blurBitmap = blurDrawable.getBitmap();
            Bitmap overlayBitmap = overlayDrawable.getBitmap();
            composeLayers(blurBitmap, overlayBitmap);
        }

        if (modeState == 1) {
            blurImageView.setImageBitmap(blurredBitmap);
            secondBlurView.setImageBitmap(workingBitmap);
            // The listener is set again after the new bitmap, so drawing touches keep arriving at
            // onTouch.
            secondBlurView.setOnTouchListener(this);
        } else if (modeState == 2) {
            blurImageView.setImageBitmap(originalBitmap);
            secondBlurView.setImageBitmap(workingBitmap);
            secondBlurView.setOnTouchListener(this);
        }
    }

}
