package cn.quaridor.rike.listener;

public interface PriceClickListener {
    /**
     * Receives the money, key and info of the clicked price entry.
     */
    public void onPirceClick(int luatMoney,String luatKey,String luatInfo);
}
