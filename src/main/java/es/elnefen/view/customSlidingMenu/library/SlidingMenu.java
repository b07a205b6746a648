package es.elnefen.view.customSlidingMenu.library;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Menú lateral: muestra la vista del menú sobre un lado del contenido de la actividad; toggle lo
 * abre y lo cierra. Solo se abre con toggle, no arrastrando.
 */
public class SlidingMenu extends FrameLayout {

    /**
     * Any other mode value places the menu on the left.
     */
    public static final int RIGHT = 1;

    private int mMode;
    private int mBehindOffset;
    /**
     * Read only by toggle.
     */
    private float mFadeDegree;
    private View mMenu;

    public SlidingMenu(Context context) {
        super(context);
    }

    /** Lado del menú: 0 izquierda, 1 derecha. */
    public void setMode(int mode) {
        mMode = mode;
    }

    /** Parte del contenido que sigue a la vista con el menú abierto. */
    public void setBehindOffset(int behindOffset) {
        mBehindOffset = behindOffset;
    }

    /** Cuánto se oscurece el contenido con el menú abierto, de 0 a 1. */
    public void setFadeDegree(float fadeDegree) {
        mFadeDegree = fadeDegree;
    }

    /** Pasa el contenido de la actividad a este menú, que ocupa su lugar. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Children move over one at a time in their order. A view can have only one parent, so
        // each is removed before it is added here.
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            addView(child);
        }
        // FrameLayout draws later children on top, so setMenu has to come after this call for the
        // menu to cover the content.
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Solo se usa el modo sin arrastre (2): el menú se abre con toggle. */
    public void setTouchModeAbove(int touchMode) {
    }

    /**
     * The mode and offset are read only here, so set them first. The margin on the side facing
     * away from the menu leaves mBehindOffset of content visible: with RIGHT and 100, the menu
     * covers all but the left 100 px.
     */
    public void setMenu(int layout) {
        mMenu = LayoutInflater.from(getContext()).inflate(layout, this, false);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                mMode == RIGHT ? Gravity.RIGHT : Gravity.LEFT);
        if (mMode == RIGHT) {
            params.leftMargin = mBehindOffset;
        } else {
            params.rightMargin = mBehindOffset;
        }
        // The menu starts hidden; only toggle shows it.
        mMenu.setVisibility(GONE);
        addView(mMenu, params);
    }

    /**
     * Needs setMenu to have been called first. Opening sets every other child to alpha 1 -
     * mFadeDegree (0.35 gives 0.65); closing restores 1.
     */
    public void toggle() {
        boolean open = mMenu.getVisibility() != VISIBLE;
        mMenu.setVisibility(open ? VISIBLE : GONE);
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mMenu) {
                getChildAt(i).setAlpha(open ? 1 - mFadeDegree : 1);
            }
        }
    }
}
