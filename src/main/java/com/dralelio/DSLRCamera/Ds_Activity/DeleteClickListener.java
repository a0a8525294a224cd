package com.dralelio.DSLRCamera.Ds_Activity;

import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;

import unnamed.z;

/**
 * Shows a yes/no dialog for one image; the adapter, Uri and bound position are kept for
 * ConfirmDeleteListener.
 */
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
        DialogInterface.OnClickListener dialogClickListener = new ConfirmDeleteListener(this);
        // The dialog uses the adapter's activity as its context, so it is tied to that screen.
        z.a builder = new z.a(imageAdapter.activity);
        builder.g("Are you sure to delete?");
        builder.l("Yes", dialogClickListener);
        builder.h("No", dialogClickListener);
        builder.p();
    }
}
