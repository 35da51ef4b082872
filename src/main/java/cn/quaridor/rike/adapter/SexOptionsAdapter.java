package cn.quaridor.rike.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quaridor.rike.R;
import cn.quaridor.rike.activity.myinfo.ChangeSexActivity;

import java.util.ArrayList;

/**
 * 描述: 性别列表
 */
public class SexOptionsAdapter extends BaseAdapter {

    /**
     * The option list is shared with the caller. getOptions hands back this same list, so changing
     * checked flags and then calling notifyDataSetChanged re-renders the marks.
     */
    private ArrayList<ChangeSexActivity.SexOption> options;
    private Context context;

    public SexOptionsAdapter(Context context, ArrayList<ChangeSexActivity.SexOption> options) {
        this.context = context;
        this.options = options;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return getOption(position);
    }

    public ChangeSexActivity.SexOption getOption(int pos){
        return options.get(pos);
    }

    /**
     * This returns the adapter's own list, so edits through it change what getView shows.
     */
    public ArrayList<ChangeSexActivity.SexOption> getOptions(){
        return options;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        SexOptionViewHolder viewHolder = null;
        if (convertView == null) {
            view = View.inflate(context, R.layout.item_myinfo_sex, null);
            viewHolder = new SexOptionViewHolder();
            viewHolder.text = view.findViewById(R.id.changesex_tv_text);
            viewHolder.checkedIcon = view.findViewById(R.id.changesex_iv_checked);
            view.setTag(viewHolder);
        } else {
            viewHolder = (SexOptionViewHolder) convertView.getTag();
        }
        ChangeSexActivity.SexOption option = options.get(position);
        viewHolder.text.setText(option.name);
        // Each row reflects its own checked flag. Keeping one option checked is up to whoever
        // edits the list.
        if (option.checked) {
            viewHolder.checkedIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space, so row text stays aligned whether or not the row
            // is checked.
            viewHolder.checkedIcon.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    static class SexOptionViewHolder{
        public TextView text;
        public ImageView checkedIcon;
    }
}
