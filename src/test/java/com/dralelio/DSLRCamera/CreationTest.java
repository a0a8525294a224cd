/*
 * Exercises the saved-images grid screen under Robolectric. Setup writes two 40 x 30 checkerboard
 * JPEGs into the app folder, registers both, starts the activity and idles the main looper. The
 * tests then check the grid's contents and columns, opening a tapped image, sharing one image,
 * deleting one image after a confirmation, and deleting everything. Item buttons are reached
 * through the view holder bound at an adapter position. Each confirmation dialog is answered by
 * clicking a button on the most recently shown AlertDialog.
 */
package com.dralelio.DSLRCamera;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;

import com.dralelio.DSLRCamera.Ds_Activity.Ds_CreationActivity;
import com.dralelio.DSLRCamera.Ds_Activity.Ds_FullImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CreationTest extends AppTest {
    private File first;
    private File second;
    private Ds_CreationActivity creation;

    @Before
    public void openGridOfTwo() throws Exception {
        first = writeCheckerboard(appFolder(), "first.jpeg", 40, 30);
        second = writeCheckerboard(appFolder(), "second.jpeg", 40, 30);
        register(first);
        register(second);
        creation = Robolectric.buildActivity(Ds_CreationActivity.class).setup().get();
        // Runs pending main-looper work so the grid is populated before any test reads it.
        idle();
    }

    private View itemView(int position, int id) {
        // findViewHolderForAdapterPosition returns null when no holder is bound at that position,
        // so callers only ask for positions 0 and 1, which the two-item setup fills.
        return creation.recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling after the click lets the dialog's handler finish its file and adapter changes
        // before the caller asserts.
        idle();
    }

    @Test
    public void listsTheSavedImagesInTwoColumnsAndATapOpensTheFullImage() {
        // The expected order is first then second, the order in which setup registered them.
        assertEquals(Arrays.asList(first.getAbsolutePath(), second.getAbsolutePath()), creation.imagePaths);
        assertEquals(2, ((GridLayoutManager) creation.recyclerView.getLayoutManager()).getSpanCount());
        assertEquals(View.GONE, creation.noImageLayout.getVisibility());

        itemView(1, R.id.imageView).performClick();
        assertEquals(Ds_FullImageActivity.class.getName(), nextStarted(creation).getComponent().getClassName());
        // selectedImageUri is a static field, which is how the full-image screen learns which file
        // to show once it has been started.
        assertEquals(second.getAbsolutePath(), Ds_CreationActivity.selectedImageUri.getPath());
    }

    @Test
    public void shareSendsTheFileThroughTheFileProvider() {
        itemView(0, R.id.imgShare).performClick();
        Intent share = nextStarted(creation);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The expected URI combines the provider authority, the "external" root name and the file
        // path, with the space in the folder name percent-encoded as %20.
        assertEquals("content://com.dralelio.DSLRCamera.provider/external/DSLR%20Blur/first.jpeg", stream.toString());
        // Without the read grant, the receiving app could not open the content URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void deleteAsksThenDeletesTheFileAndDropsItFromTheGrid() {
        itemView(0, R.id.imgDelete).performClick();
        // Cancelling first proves that nothing is removed until the user confirms: the file and
        // both grid items must still be there.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(first.exists());
        assertEquals(2, creation.adapter.getItemCount());

        itemView(0, R.id.imgDelete).performClick();
        // Confirming deletes the file on disk and removes its path from both imagePaths and the
        // adapter, leaving only second.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(first.exists());
        assertEquals(Arrays.asList(second.getAbsolutePath()), creation.imagePaths);
        assertEquals(1, creation.adapter.getItemCount());
    }

    @Test
    public void deleteAllAsksThenDeletesTheAppFolderAndShowsTheEmptyState() {
        creation.findViewById(R.id.layDelete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);

        // Delete-all removes the whole app folder, not just the listed files.
        assertFalse(appFolder().exists());
        assertEquals(0, creation.adapter.getItemCount());
        assertEquals(View.VISIBLE, creation.noImageLayout.getVisibility());
        assertEquals(View.GONE, creation.recyclerView.getVisibility());
        // The delete bar is hidden with INVISIBLE, not GONE, while the list is hidden with GONE.
        assertEquals(View.INVISIBLE, creation.deleteLayout.getVisibility());
    }
}
