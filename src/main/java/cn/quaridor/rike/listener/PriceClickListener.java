package cn.quaridor.rike.listener;

public interface PriceClickListener {
    /**
     * Receives the price (in cents), title and article id of the clicked price entry.
     */
    public void onPirceClick(int price,String title,String articleId);
}
