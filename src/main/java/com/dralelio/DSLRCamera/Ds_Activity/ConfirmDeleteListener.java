/*
 * Handles the Yes and No buttons of the per-image delete dialog. Yes asks the adapter held by the
 * DeleteClickListener to delete that image's file and list entry, and both buttons then dismiss
 * the dialog.
 */
package com.dralelio.DSLRCamera.Ds_Activity;

import android.content.DialogInterface;

public class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    public final DeleteClickListener listener;

    public ConfirmDeleteListener(DeleteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                listener.imageAdapter.deleteImage(String.valueOf(listener.imageUri), listener.position);
                dialog.dismiss();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.dismiss();
                break;
        }
    }
}
