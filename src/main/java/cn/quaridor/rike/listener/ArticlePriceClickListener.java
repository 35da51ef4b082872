/*
 * ColumnArticlesAdapter calls this when a row's cost area is tapped.
 */
package cn.quaridor.rike.listener;

import android.view.View;

/**
 * 文章行价格区域的点击回调：价格（分）、标题、文章id 和行的位置。
 */
public interface ArticlePriceClickListener {
    public void onPirceClick(View v, int price, String title, String articleId, int position);
}
