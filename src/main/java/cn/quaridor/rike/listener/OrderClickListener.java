package cn.quaridor.rike.listener;

import android.view.View;

/**
 * Callback for a click on a list item, giving its view and the header row's sort order.
 */
public interface OrderClickListener {
    public void orderClick(View view, int order);
}
