/*
 * Tests the result screen, which is started with an "imageSaveLocation" extra holding the path of
 * a saved image. Setup writes a 40 x 30 checkerboard and passes its path in that extra. The share
 * buttons start a chooser that wraps a send intent, and sharedIntent unwraps it. If the target app
 * is not installed, the screen shows a toast and starts nothing. The home button starts the home
 * screen with CLEAR_TOP, and the back button finishes this screen.
 */
package com.dralelio.DSLRCamera;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dralelio.DSLRCamera.Ds_Activity.Ds_FinishedWorkActivity;
import com.dralelio.DSLRCamera.Ds_Activity.Ds_HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FinishedWorkTest extends AppTest {
    private Ds_FinishedWorkActivity finished;

    @Before
    public void openSavedImage() throws Exception {
        String saved = writeCheckerboard(appFolder(), "saved.jpeg", 40, 30).getAbsolutePath();
        finished = Robolectric.buildActivity(Ds_FinishedWorkActivity.class,
                new Intent().putExtra("imageSaveLocation", saved)).setup().get();
    }

    /**
     * Checks that the started intent is a chooser and returns the send intent stored in its
     * EXTRA_INTENT.
     */
    private Intent sharedIntent() {
        Intent chooser = nextStarted(finished);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void showsTheSavedImageAndSharesToAnInstalledApp() {
        // A width of 40 shows that the preview holds the decoded saved file.
        assertEquals(40, ((BitmapDrawable) ((ImageView) finished.findViewById(R.id.previewThumb)).getDrawable()).getBitmap().getWidth());
        // The app is installed before the click, because the missing-app case shows that
        // installation decides whether the share starts at all.
        installApp("com.twitter.android");

        finished.findViewById(R.id.twitter_share_btn).performClick();

        Intent share = sharedIntent();
        assertEquals("com.twitter.android", share.getPackage());
        assertEquals("image/jpeg", share.getType());
        // Only the prefix is checked; the file-name part follows from the saved path.
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString()
                .startsWith("content://com.dralelio.DSLRCamera.provider/external/DSLR%20Blur/"));
    }

    @Test
    public void saysWhenTheAppIsNotInstalled() {
        finished.findViewById(R.id.fb_share_btn).performClick();
        assertEquals("Facebook App is not installed", latestToast());
        // A missing app both shows the toast and starts nothing.
        assertNull(nextStarted(finished));
    }

    @Test
    public void shareAllOpensTheChooserForAnyApp() {
        finished.findViewById(R.id.all_share_btn).performClick();
        // A null package means the chooser may offer any app that accepts the send.
        assertNull(sharedIntent().getPackage());
    }

    @Test
    public void homeReturnsHomeAndBackCloses() {
        finished.findViewById(R.id.homeBtn).performClick();
        Intent home = nextStarted(finished);
        assertEquals(Ds_HomeActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP makes the home screen reuse an existing instance and drop the screens above
        // it.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        finished.findViewById(R.id.backBtn).performClick();
        assertTrue(finished.isFinishing());
    }
}
