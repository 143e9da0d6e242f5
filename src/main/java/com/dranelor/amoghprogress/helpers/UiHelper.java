package com.dranelor.amoghprogress.helpers;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Small view helpers shared by the screens.
 */
public class UiHelper {

    public static int dpsToPixel(Context context, int dps) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dps * scale + 0.5f);
    }

    /**
     * Disables the view and, for a layout, every view inside it.
     */
    public static void disableView(View view) {
        setViewEnabled(view, false);
    }

    public static void enableView(View view) {
        setViewEnabled(view, true);
    }

    private static void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setViewEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    /**
     * A grey-scale filter for images of disabled items.
     */
    public static ColorFilter getDisabledEffect() {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        return new ColorMatrixColorFilter(matrix);
    }

    /**
     * Sets the list's height to the sum of its rows and dividers, so it shows every row inside a
     * scrolling parent.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }

        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
        int count = adapter.getCount();
        int totalHeight = 0;
        for (int i = 0; i < count; i++) {
            View rowView = adapter.getView(i, null, listView);
            rowView.measure(width, View.MeasureSpec.UNSPECIFIED);
            totalHeight += rowView.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(count - 1, 0);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}
