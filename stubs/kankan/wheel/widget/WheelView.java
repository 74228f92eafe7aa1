/*
 * Replacement for the outside wheel widget, which can't be had here: a scrolling column of the
 * adapter's items; tapping an item makes it the current one, which is highlighted.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Lays the adapter's items out as a vertical list in a ScrollView: setViewAdapter rebuilds the
 * list and selects item 0, tapping an item selects it, and setCurrentItem tints that item and
 * scrolls to it on a later pass.
 */
public class WheelView extends ScrollView {
    private static final int CURRENT_COLOR = Color.parseColor("#FFD54F");

    private final LinearLayout items;
    private int currentItem;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        addView(items);
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        items.removeAllViews();
        for (int i = 0; i < adapter.getItemsCount(); i++) {
            final int index = i;
            View item = adapter.getItem(i, null, items);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index);
                }
            });
            items.addView(item);
        }
        setCurrentItem(0);
    }

    public void setCurrentItem(int index) {
        currentItem = index;
        for (int i = 0; i < items.getChildCount(); i++) {
            items.getChildAt(i).setBackgroundColor(i == index ? CURRENT_COLOR : Color.TRANSPARENT);
        }
        final View current = items.getChildAt(index);
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(0, current.getTop());
            }
        });
    }

    public int getCurrentItem() {
        return currentItem;
    }
}
