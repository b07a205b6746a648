package es.elnefen.view.customImageView.touch;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import es.elnefen.gui.image.ImageDetailFragment;

/**
 * ImageView de la galería que el usuario puede ampliar: pellizco o doble toque para ampliar,
 * arrastre para moverse por la imagen ampliada y un toque simple como click. Al pasar de imagen
 * entera a ampliada, o al revés, avisa al fragment (hideOrShowText) para ocultar o mostrar el pie.
 */
public class LazyImageViewTouchable extends ImageView {

    /**
     * Zoom is relative to the fitted image: during a pinch the supp scale stays between 1 and
     * MAX_ZOOM.
     */
    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    private ImageDetailFragment mFragment;
    private ProgressBar mBar;
    private boolean mFitToScreen = false;
    private boolean mZoomed = false;

    // Base: la imagen encajada en la vista; Supp: el zoom y el desplazamiento del usuario.
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    /**
     * These are reused on every update instead of being allocated each time.
     */
    private final Matrix mDisplayMatrix = new Matrix();
    private final float[] mValues = new float[9];

    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public LazyImageViewTouchable(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX is required for setImageMatrix to take effect; the other scale types compute
        // their own matrix.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // Clamp the resulting scale, then post only the ratio. Example: scale 3.5 and
                // factor 1.5 give 5.25, clamped to 4, so it posts 4 / 3.5 ≈ 1.14.
                float target = Math.max(1f, Math.min(MAX_ZOOM, scale * detector.getScaleFactor()));
                mSuppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                // Any supp scale above 1 counts as zoomed; pinching back to exactly 1 counts as
                // whole again.
                setZoomed(target > 1f);
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // GestureDetector reports taps, double taps and scrolls only if the down event was
                // accepted.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed single tap waits out the double-tap window, so a double tap never
                // also fires a click.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mZoomed) {
                    // Reset returns to the fitted image and drops any pan as well.
                    mSuppMatrix.reset();
                } else {
                    // When not zoomed the supp scale is 1, so this always lands on
                    // DOUBLE_TAP_ZOOM, centred on the tap.
                    mSuppMatrix.postScale(DOUBLE_TAP_ZOOM, DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                }
                applyMatrix();
                setZoomed(!mZoomed);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Panning only applies to a zoomed image.
                if (!mZoomed) {
                    return false;
                }
                // The detector reports distance as previous minus current position, so it is
                // negated to move the image with the finger.
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    /** Fragment al que se avisa cuando la imagen se amplía o vuelve a verse entera. */
    public void setImageFragment(ImageDetailFragment fragment) {
        mFragment = fragment;
    }

    /** Barra de carga que se oculta cuando llega la imagen. */
    public void setBar(ProgressBar bar) {
        mBar = bar;
    }

    /**
     * TRUE: la imagen se escala para llenar la vista (también hacia arriba); FALSE: solo se reduce
     * si no cabe.
     */
    public void setFitToScreen(boolean fitToScreen) {
        mFitToScreen = fitToScreen;
        // Rebuilt at once so the change shows without waiting for the next layout.
        updateBaseMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image starts whole, without the previous zoom.
        mSuppMatrix.reset();
        mZoomed = false;
        // The base matrix depends on the new drawable's intrinsic size.
        updateBaseMatrix();
        // The bar is hidden only once a real image arrives; setting null leaves it as it is.
        if (drawable != null && mBar != null) {
            mBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The view size may have changed, so the fit is recomputed on every layout.
        updateBaseMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // The gesture detector is skipped while a pinch is in progress, so two fingers never also
        // pan or tap.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        // Always consuming the event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Lets the ViewPager change page only when the zoomed image is at its edge in that direction.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        // A whole image returns false, so the pager takes every horizontal swipe.
        if (!mZoomed) {
            return false;
        }
        RectF rect = getImageRect();
        if (rect == null) {
            return false;
        }
        // A negative direction asks about scrolling left, which is possible while part of the
        // image lies beyond the left edge.
        if (direction < 0) {
            return rect.left < 0;
        }
        return rect.right > getWidth();
    }

    /**
     * The fragment is told only when the state really flips, not on every pinch step.
     */
    private void setZoomed(boolean zoomed) {
        if (zoomed != mZoomed) {
            mZoomed = zoomed;
            if (mFragment != null) {
                mFragment.hideOrShowText();
            }
        }
    }

    /**
     * Reads only the X scale. This holds while supp contains only uniform scales and translations,
     * which is all that is ever posted to it.
     */
    private float getScale() {
        mSuppMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    /**
     * Fits the image inside the padded area and centres it. Example: a 1000x500 image in a 500x500
     * area gets scale min(0.5, 1) = 0.5 and becomes 500x250, moved down 125.
     */
    private void updateBaseMatrix() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // This does nothing until there is a drawable, a laid-out size and a positive intrinsic
        // size; drawables without an intrinsic size report -1.
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        float scale = Math.min(viewWidth / width, viewHeight / height);
        if (!mFitToScreen) {
            // Without fit, a small image keeps its natural size: 200x100 in 500x500 stays at scale
            // 1.
            scale = Math.min(scale, 1f);
        }
        mBaseMatrix.setScale(scale, scale);
        mBaseMatrix.postTranslate((viewWidth - width * scale) / 2f, (viewHeight - height * scale) / 2f);
        applyMatrix();
    }

    /** Keeps the image over the view (centred while smaller) and shows base + supp. */
    private void applyMatrix() {
        RectF rect = getImageRect();
        if (rect != null) {
            float dx = 0;
            float dy = 0;
            // Per axis, an image that is smaller than the view is centred. A larger one has any
            // gap at an edge closed, so no empty band shows beside it.
            if (rect.width() <= getWidth()) {
                dx = (getWidth() - rect.width()) / 2f - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < getWidth()) {
                dx = getWidth() - rect.right;
            }
            if (rect.height() <= getHeight()) {
                dy = (getHeight() - rect.height()) / 2f - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < getHeight()) {
                dy = getHeight() - rect.bottom;
            }
            // The correction is stored in supp, so the next gesture starts from the bounded
            // position.
            mSuppMatrix.postTranslate(dx, dy);
        }
        // Base is applied first and then supp, so supp's scale focus points and pans are in view
        // coordinates.
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        setImageMatrix(mDisplayMatrix);
    }

    /**
     * Returns the image bounds in view coordinates under base and supp, or null without a
     * drawable.
     */
    private RectF getImageRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        Matrix matrix = new Matrix(mBaseMatrix);
        matrix.postConcat(mSuppMatrix);
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        return rect;
    }
}
