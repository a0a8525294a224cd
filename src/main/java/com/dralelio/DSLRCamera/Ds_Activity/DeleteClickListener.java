/*
 * Ties one grid item's delete button to its adapter, image Uri and bound position. A tap opens a
 * Yes/No confirmation dialog whose buttons are handled by a ConfirmDeleteListener, which reads
 * these three fields back.
 */
package com.dralelio.DSLRCamera.Ds_Activity;

import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public class DeleteClickListener implements View.OnClickListener {
    public final Ds_CreationActivity.ImageAdapter imageAdapter;
    public final Uri imageUri;
    public final int position;

    public DeleteClickListener(Ds_CreationActivity.ImageAdapter imageAdapter, Uri imageUri, int position) {
        this.imageAdapter = imageAdapter;
        this.imageUri = imageUri;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // One listener instance serves both buttons and tells them apart by the which argument.
        DialogInterface.OnClickListener dialogClickListener = new ConfirmDeleteListener(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(imageAdapter.activity);
        builder.setMessage("Are you sure to delete?");
        builder.setPositiveButton("Yes", dialogClickListener);
        builder.setNegativeButton("No", dialogClickListener);
        builder.show();
    }
}
