/*
 * Lists reservation invitations in a pull-to-refresh list, fetched 20 per page with
 * App.RESERV_TYPE_ID, and opens a tapped item in VedioWebviewActivity. The refresh listener sets
 * page and isPullDownRefresh before calling getData. The asynchronous callback reads both fields
 * to choose between building the adapter, replacing the list and appending to it. mDocs holds the
 * shown rows and backs both the adapter and the item-click lookup.
 */
package cn.quaridor.rike.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.quaridor.rike.App;
import cn.quaridor.rike.R;
import cn.quaridor.rike.activity.VedioWebviewActivity;
import cn.quaridor.rike.adapter.ReservAdapter;
import cn.quaridor.rike.base.BaseFragment;
import cn.quaridor.rike.bean.bookings.InvitationsListBean;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 预约
 */
public class ReservFragment extends BaseFragment {

    private PullToRefreshListView lv_Reserv;
    private View noMoreDataView;
    private ReservAdapter mAdapter;
    /**
     * The page number counts from 1. Pull-down resets it to 1 and pull-up increments it; an empty
     * or failed pull-up undoes the increment.
     */
    private int page = 1;
    /**
     * Tells the shared callback which gesture started the request; the first load from initData
     * leaves it false.
     */
    private boolean isPullDownRefresh = false;

    private List<InvitationsListBean.DataBean.DocsBean> mDocs;

    @Override
    public Object getContentView() {
        return R.layout.fragment_reserv;
    }

    @Override
    protected void initView() {

        lv_Reserv = (PullToRefreshListView) findViewById(R.id.main_lv_reserv);

        noMoreDataView = View.inflate(mContext,R.layout.layout_nomoredata,null);
    }

    @Override
    protected void initListener() {
        //listView 中每个item的点击事件
        lv_Reserv.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // List positions are one ahead of mDocs indices, so position 3 opens mDocs.get(2).
                // Position 0, anything past mDocs.size() such as the footer row, and taps before
                // the first page arrives are ignored.
                if(mDocs != null && position >= 1 && position <= mDocs.size()){
                    Intent intent = new Intent(mContext,VedioWebviewActivity.class);
                    //传递到新的Activity的数据必须是继承了serializable
                    intent.putExtra("reservinfo", (Serializable) mDocs.get(position-1));

                    startActivity(intent);

                }




            }
        });
        //下拉刷新事件
        lv_Reserv.setMode(PullToRefreshBase.Mode.BOTH);
        lv_Reserv.getLoadingLayoutProxy(false,true).setPullLabel(getString(R.string.up_to_load));
        lv_Reserv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                isPullDownRefresh = true;
                page = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                page++;
                isPullDownRefresh = false;
                getData();
            }
        });

    }

    @Override
    public void initData() {
        getData();
        // The footer is added once, after the first request is queued. It starts visible, and only
        // the callback changes its visibility.
        lv_Reserv.getRefreshableView().addFooterView(noMoreDataView);
    }

    private void getData() {
        App.apiService.getInvitations(App.RESERV_TYPE_ID,page,20)
                .enqueue(new Callback<InvitationsListBean>() {
                    @Override
                    public void onResponse(final Call<InvitationsListBean> call, Response<InvitationsListBean> response) {
                        // A null body, as with a non-2xx reply, is handled like a network failure
                        // through loadFailed.
                        InvitationsListBean listInvitaions = response.body();
                        if(listInvitaions != null){
                            List<InvitationsListBean.DataBean.DocsBean> docs = listInvitaions.data.docs;
                            // On the first reply with a body, the adapter is created only if
                            // checkDatas accepts docs. Otherwise mAdapter stays null, and the next
                            // reply comes through this branch again.
                            if(mAdapter == null){
                                if(checkDatas(docs)){
                                    mDocs = docs;
                                    mAdapter = new ReservAdapter(mContext,mDocs);
                                    lv_Reserv.getRefreshableView().setAdapter(mAdapter);
                                }
                            }else{

                                //判断是否是下拉刷新
                                if(isPullDownRefresh){
                                    //清空原有数据
                                    mDocs.clear();
                                    // Both mDocs and the adapter's items are emptied before the
                                    // fresh first page goes in, so a refresh replaces the rows
                                    // rather than appending. The footer is hidden again only if
                                    // checkDatas accepts the new list.
                                    mAdapter.getItems().clear();
                                    mDocs.addAll(docs);
                                    if(checkDatas(mDocs)){
                                        mAdapter.setItems(mDocs);
                                        mAdapter.notifyDataSetChanged();
                                        noMoreDataView.setVisibility(View.GONE);
                                    }
                                }else{
                                    // An empty page marks the end: the footer is shown and page
                                    // steps back, e.g. from 3 to 2, so the next pull-up asks for
                                    // page 3 again.
                                    if(docs.size()>0){
                                        mDocs.addAll(docs);
                                        mAdapter.setItems(mDocs);
                                        mAdapter.notifyDataSetChanged();
                                    }else{
                                        noMoreDataView.setVisibility(View.VISIBLE);
                                        page--;
                                    }
                                }

                            }
                            // Stops the refresh animation after every reply with a body, whichever
                            // branch ran.
                            lv_Reserv.onRefreshComplete();

                        }else{
                            Log.e("huanfou","error");
                            loadFailed();
                        }
                    }


                    @Override
                    public void onFailure(Call<InvitationsListBean> call, Throwable t) {
                        Log.e("huanfou", "    error", t);
                        loadFailed();
                    }
                });

    }

    /**
     * 请求失败或没有返回体：停止刷新；上拉失败时退回页码，下次上拉仍取这一页
     */
    private void loadFailed() {
        lv_Reserv.onRefreshComplete();
        // A failed pull-down leaves page at 1, because it was reset rather than incremented.
        if (!isPullDownRefresh) {
            page--;
        }
    }


    @Override
    public String title() {
        return "预约";
    }
}
