/*
 * Tests the full-image screen, which takes its image from the static
 * Ds_CreationActivity.selectedImageUri rather than from an intent extra. Setup must therefore set
 * that field before building the activity. Unlike the result screen, the share buttons start an
 * ACTION_SEND intent directly, with no chooser around it. The tests also cover the toast for a
 * missing app and getRealPathFromUri's fallback.
 */
package com.dralelio.DSLRCamera;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.dralelio.DSLRCamera.Ds_Activity.Ds_CreationActivity;
import com.dralelio.DSLRCamera.Ds_Activity.Ds_FullImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class FullImageTest extends AppTest {
    private Ds_FullImageActivity fullImage;

    @Before
    public void openFullImage() throws Exception {
        // Uri.parse on a bare absolute path gives a URI with no scheme whose path is the file
        // path.
        Ds_CreationActivity.selectedImageUri = Uri.parse(writeCheckerboard(appFolder(), "full.jpeg", 40, 30).getAbsolutePath());
        fullImage = Robolectric.buildActivity(Ds_FullImageActivity.class).setup().get();
    }

    @Test
    public void showsTheImageAndSharesToAnInstalledApp() {
        assertEquals(40, ((BitmapDrawable) ((ImageView) fullImage.findViewById(R.id.imgFull)).getDrawable()).getBitmap().getWidth());
        installApp("com.whatsapp");

        fullImage.findViewById(R.id.lyWhatsapp).performClick();

        Intent share = nextStarted(fullImage);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        // The full URI is checked here, so the file name must map through the provider unchanged.
        assertEquals("content://com.dralelio.DSLRCamera.provider/external/DSLR%20Blur/full.jpeg",
                share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void asksToInstallAMissingApp() {
        fullImage.findViewById(R.id.lyInsta).performClick();
        assertEquals("Install Instagram first", latestToast());
        // A missing app produces only the toast; no intent is started.
        assertNull(nextStarted(fullImage));
    }

    @Test
    public void moreSharesThroughAnyApp() {
        fullImage.findViewById(R.id.lyMore).performClick();
        Intent share = nextStarted(fullImage);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // With no package set, the send can go to any app.
        assertNull(share.getPackage());
    }

    @Test
    public void aUriWithoutAMediaRowFallsBackToItsOwnPath() {
        // No media row has id 99, so the method returns the URI's own path,
        // "/external/images/media/99".
        assertEquals("/external/images/media/99", fullImage.getRealPathFromUri(Uri.parse("content://media/external/images/media/99")));
    }
}
