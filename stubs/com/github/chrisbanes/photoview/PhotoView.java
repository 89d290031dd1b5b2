// Stand-in for PhotoView (com.github.chrisbanes.photoview.PhotoView): an ImageView that fits its image and zooms/pans it by pinch, double tap and drag.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private static final float MEDIUM_SCALE = 1.75f;
    private static final float MAXIMUM_SCALE = 3.0f;

    /** Fits the drawable into the view (centre inside). */
    private final Matrix baseMatrix = new Matrix();
    /** The user's zoom and pan on top of the fitted image. */
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] values = new float[9];
    private float minimumScale = 1.0f;
    private OnViewTapListener viewTapListener;
    private OnViewDragListener viewDragListener;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (viewTapListener != null) viewTapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles only between the medium scale and the minimum, while PhotoView's own
                // double tap steps through minimum, medium and maximum in turn.
                float target = getScale() < MEDIUM_SCALE - 0.01f ? MEDIUM_SCALE : minimumScale;
                zoomTo(target, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaleDetector.isInProgress()) return false;
                if (viewDragListener != null) viewDragListener.onDrag(-distanceX, -distanceY);
                suppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float target = Math.max(minimumScale, Math.min(MAXIMUM_SCALE, getScale() * detector.getScaleFactor()));
                zoomTo(target, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    public void setOnViewDragListener(OnViewDragListener listener) {
        viewDragListener = listener;
    }

    /** The current zoom relative to the fitted image. */
    public float getScale() {
        suppMatrix.getValues(values);
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X] + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    public float getMinimumScale() {
        return minimumScale;
    }

    public void setMinimumScale(float minimumScale) {
        // Stored without any check, whereas PhotoView throws IllegalArgumentException unless the
        // minimum stays below its medium scale.
        this.minimumScale = minimumScale;
    }

    /** Zooms to scale about the view's centre; this stand-in always applies it at once. */
    public void setScale(float scale, boolean animate) {
        // No range check is made, so the scale is applied as given; PhotoView throws
        // IllegalArgumentException for a scale outside its minimum and maximum.
        zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
    }

    /** Shows the image through the given matrix (as returned by getImageMatrix). */
    public boolean setDisplayMatrix(Matrix finalMatrix) {
        if (finalMatrix == null) throw new IllegalArgumentException("Matrix cannot be null");
        if (getDrawable() == null) return false;
        Matrix inverseBase = new Matrix();
        if (!baseMatrix.invert(inverseBase)) return false;
        suppMatrix.set(inverseBase);
        suppMatrix.postConcat(finalMatrix);
        applyMatrix();
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor sets android:src before this class's fields exist; onSizeChanged fits it later.
        if (suppMatrix != null) resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) return super.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        float current = getScale();
        if (current <= 0f) return;
        suppMatrix.postScale(scale / current, scale / current, focusX, focusY);
        applyMatrix();
    }

    private void resetMatrix() {
        baseMatrix.reset();
        suppMatrix.reset();
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(
                    new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight),
                    Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /** Keeps the image on screen (centred where smaller than the view, edge to edge where larger), then shows it. */
    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            float dx = correction(rect.left, rect.right, viewWidth);
            float dy = correction(rect.top, rect.bottom, viewHeight);
            if (dx != 0f || dy != 0f) {
                suppMatrix.postTranslate(dx, dy);
                drawMatrix.postTranslate(dx, dy);
            }
        }
        super.setImageMatrix(drawMatrix);
    }

    private static float correction(float start, float end, float size) {
        if (size <= 0f) return 0f;
        if (end - start <= size) return (size - (end - start)) / 2f - start;
        if (start > 0f) return -start;
        if (end < size) return size - end;
        return 0f;
    }
}
