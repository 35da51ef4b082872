/*
 * Base for fragments whose content is wrapped in a StateLayout that can show content, empty or
 * error states. onCreateView sets the context, wraps the subclass's content view, then runs the
 * subclass's view, data and listener setup before returning the wrapper. The checkDatas overloads
 * turn a result into one of those states, and findViewById searches inside the wrapper.
 */
package cn.quaridor.rike.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.quaridor.rike.ui.StateLayout;

import java.util.Collection;
import java.util.Map;

public abstract class BaseFragment extends Fragment {

    /**
     * Created in onCreateView; every helper here uses it, so none of them may run before that.
     */
    protected StateLayout stateLayout;
    protected Context mContext ;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The hosting activity at the time the view is created.
        mContext = getActivity();

        // getContentView's result goes straight to StateLayout.wrap, so it must be a value that
        // method accepts.
        stateLayout=StateLayout.wrap(mContext,getContentView());

        // Initialisation runs in order: views, then data, then listeners. If any step throws, the
        // exception is logged with its stack trace, the remaining steps are skipped, and the
        // layout is returned showing its error state.
        try {
            initView();
            initData();
            initListener();
        }catch (Exception e){
            Log.e("huanfou",e.toString(),e);
            stateLayout.showError();
        }

        return stateLayout;
	}

    /**
     * 布局view
     */
	public abstract Object getContentView();

    protected abstract void initView();

    public abstract void initData();

    protected abstract void initListener();

    public abstract String title();

    /**
     * The cast is unchecked: the caller's target type picks T, so a wrong type fails with
     * ClassCastException where the value is used.
     */
    public <T>  T findViewById(int id) {
        return (T)stateLayout.findViewById(id);
    }

    /**
     * Null selects the error state, an empty collection the empty state, and anything else the
     * content state; only the last returns true, so callers can bind data only on true.
     */
    public boolean checkDatas(Collection<?> datas){
        boolean flag = false;
        if(datas==null){
            stateLayout.showError();
        }else{
            if(datas.isEmpty()){
                stateLayout.showEmpty();
            }else{
                stateLayout.showContent();
                flag = true;
            }
        }
        return flag;
    }


    /**
     * Same three outcomes for a string: null gives error, "" gives empty, and any other text gives
     * content and true.
     */
    public boolean checkDatas(String datas){
        boolean flag = false;
        if(datas==null){
            stateLayout.showError();
        }else{
            if(datas.isEmpty()){
                stateLayout.showEmpty();
            }else{
                stateLayout.showContent();
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Same three outcomes for a map, judged by null and by whether it has entries.
     */
    public boolean checkDatas(Map<?,?> datas){
        boolean flag = false;
        if(datas==null){
            stateLayout.showError();
        }else{
            if(datas.isEmpty()){
                stateLayout.showEmpty();
            }else{
                stateLayout.showContent();
                flag = true;
            }
        }
        return flag;
    }

}
