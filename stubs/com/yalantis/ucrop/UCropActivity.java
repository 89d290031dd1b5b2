// Stand-in for uCrop's crop screen (com.yalantis.ucrop.UCropActivity): crops the centre to the asked aspect ratio, no UI.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Uri input = request.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = request.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            if (input == null || output == null) throw new IllegalArgumentException("input and output Uri must be set");
            crop(input, output,
                    request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f),
                    request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f),
                    request.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0),
                    request.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0));
            // Only the output Uri is returned, while uCrop's own result also carries the crop's
            // aspect ratio, pixel size and offsets.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Throwable t) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, t));
        }
        finish();
    }

    private void crop(Uri input, Uri output, float ratioX, float ratioY, int maxWidth, int maxHeight) throws IOException {
        ContentResolver resolver = getContentResolver();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(resolver, input)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw new IOException("cannot decode image " + input);
        int rotation = readRotation(resolver, input);
        boolean swap = rotation == 90 || rotation == 270;
        int width = swap ? bounds.outHeight : bounds.outWidth;
        int height = swap ? bounds.outWidth : bounds.outHeight;

        // The largest centred region with the asked aspect ratio (the whole image when none is set).
        float cropWidth = width;
        float cropHeight = height;
        if (ratioX > 0f && ratioY > 0f) {
            if (width * ratioY > height * ratioX) cropWidth = height * ratioX / ratioY;
            else cropHeight = width * ratioY / ratioX;
        }
        float scale = 1f;
        if (maxWidth > 0) scale = Math.min(scale, maxWidth / cropWidth);
        if (maxHeight > 0) scale = Math.min(scale, maxHeight / cropHeight);
        int outWidth = Math.max(1, Math.round(cropWidth * scale));
        int outHeight = Math.max(1, Math.round(cropHeight * scale));

        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        while (cropWidth / (decode.inSampleSize * 2) >= outWidth && cropHeight / (decode.inSampleSize * 2) >= outHeight) {
            decode.inSampleSize *= 2;
        }
        Bitmap source;
        try (InputStream in = open(resolver, input)) {
            source = BitmapFactory.decodeStream(in, null, decode);
        }
        if (source == null) throw new IOException("cannot decode image " + input);
        float sampled = (float) (swap ? source.getHeight() : source.getWidth()) / width;

        // Upright the decoded pixels, move the crop region to the origin, scale it to the output size.
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        if (rotation == 90) matrix.postTranslate(source.getHeight(), 0);
        else if (rotation == 180) matrix.postTranslate(source.getWidth(), source.getHeight());
        else if (rotation == 270) matrix.postTranslate(0, source.getWidth());
        matrix.postTranslate(-(width - cropWidth) / 2f * sampled, -(height - cropHeight) / 2f * sampled);
        matrix.postScale(outWidth / (cropWidth * sampled), outHeight / (cropHeight * sampled));

        Bitmap result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        source.recycle();
        try (OutputStream out = resolver.openOutputStream(output)) {
            if (out == null) throw new IOException("cannot open " + output);
            if (!result.compress(Bitmap.CompressFormat.JPEG, 90, out)) throw new IOException("cannot write " + output);
        } finally {
            result.recycle();
        }
    }

    private static InputStream open(ContentResolver resolver, Uri uri) throws IOException {
        InputStream in = resolver.openInputStream(uri);
        if (in == null) throw new IOException("cannot open " + uri);
        return in;
    }

    private static int readRotation(ContentResolver resolver, Uri uri) {
        try (InputStream in = open(resolver, uri)) {
            switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                default: return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }
}
