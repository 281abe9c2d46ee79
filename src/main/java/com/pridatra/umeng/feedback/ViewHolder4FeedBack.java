/*
 * Caches child-view lookups for a row view in a SparseArray stored as that view's tag, so repeated
 * get calls skip findViewById.
 */
package com.pridatra.umeng.feedback;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表行的子控件缓存，保存在行的tag里；ViewStub展开后仍能取到原来的ViewStub
 */
public class ViewHolder4FeedBack {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        // The row's tag must be unused or already hold this cache, because it is cast to a
        // SparseArray.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        // A lookup that found nothing stores null, so the next call for that id searches again.
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
