/*
 * Stand-in for sephiroth's it.sephiroth.android.library.widget.HListView, written for this
 * project (not the original library). A plain horizontal list: a HorizontalScrollView holding a
 * horizontal LinearLayout whose children are the adapter's views, one per position. The children
 * are rebuilt (reusing the previous view of the same position and type as convertView) whenever
 * the adapter reports a change; a tap on an item view goes to the OnItemClickListener (unless the
 * adapter gave that item view a click listener of its own).
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class HListView extends AdapterView<ListAdapter> {

    private final LinearLayout itemContainer;
    private final List<View> itemViews = new ArrayList<>();
    private final List<Integer> itemTypes = new ArrayList<>();
    private ListAdapter adapter;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildItems();
        }

        @Override
        public void onInvalidated() {
            rebuildItems();
        }
    };

    private final View.OnClickListener itemClickForwarder = v -> {
        int position = itemViews.indexOf(v);
        if (adapter != null && position >= 0 && position < adapter.getCount()) {
            performItemClick(v, position, adapter.getItemId(position));
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemContainer = createContainer(context);
    }

    public HListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        itemContainer = createContainer(context);
    }

    private LinearLayout createContainer(Context context) {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        setHorizontalScrollBarEnabled(false);
        addView(container, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return container;
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        itemContainer.removeAllViews();
        itemViews.clear();
        itemTypes.clear();
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuildItems();
    }

    private void rebuildItems() {
        List<View> oldViews = new ArrayList<>(itemViews);
        List<Integer> oldTypes = new ArrayList<>(itemTypes);
        itemContainer.removeAllViews();
        itemViews.clear();
        itemTypes.clear();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int position = 0; position < count; position++) {
            int type = adapter.getItemViewType(position);
            View convertView = null;
            if (position < oldViews.size() && oldTypes.get(position) == type) {
                convertView = oldViews.get(position);
            }
            View child = adapter.getView(position, convertView, itemContainer);
            if (child == null) {
                continue;
            }
            if (child.getParent() instanceof ViewGroup) {
                ((ViewGroup) child.getParent()).removeView(child);
            }
            // An item view the adapter made clickable itself keeps its own listener, as a
            // clickable row would in a framework AdapterView.
            if (!child.hasOnClickListeners()) {
                child.setOnClickListener(itemClickForwarder);
            }
            itemContainer.addView(child);
            itemViews.add(child);
            itemTypes.add(type);
        }
        requestLayout();
        invalidate();
    }
}
