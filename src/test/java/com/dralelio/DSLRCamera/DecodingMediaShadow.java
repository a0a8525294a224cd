package com.dralelio.DSLRCamera;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

/**
 * Host stand-in: MediaStore.Images.Media.getBitmap decodes the image, as on a device
 * (Robolectric's own shadow gives a blank 100 x 100 bitmap).
 */
@Implements(MediaStore.Images.Media.class)
public class DecodingMediaShadow {

    /**
     * Opens the stream through the resolver, so only a uri the resolver can serve works. Bytes
     * that don't decode give a null bitmap rather than an exception, and the stream is closed
     * either way.
     */
    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
