package cn.quaridor.rike.listener;

import android.view.View;

/**
 * Callback for a click on a list item, giving its view and position.
 */
public interface OrderClickListener {
    public void orderClick(View view, int position);
}
