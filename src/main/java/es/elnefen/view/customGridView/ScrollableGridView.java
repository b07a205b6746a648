package es.elnefen.view.customGridView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView que se mide con la altura de todas sus filas, para ir dentro de un ScrollView sin
 * scroll propio.
 */
public class ScrollableGridView extends GridView {

    public ScrollableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size a MeasureSpec holds makes GridView measure every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The width keeps the parent's spec. Only the height is freed, so the grid takes the full
        // height of its rows and the ScrollView scrolls it.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
