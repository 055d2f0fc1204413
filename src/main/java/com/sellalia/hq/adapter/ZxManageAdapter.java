/*
 * Backs the watch-list editing list. Each row shows a security name with its market icon, a delete
 * icon, a reminder label and a move-to-top icon. All actions work directly on the list given to
 * setData, which is held by reference, so the caller sees every change. Moving to top and toggling
 * the reminder change only the in-memory list. Confirming a delete also writes the whole remaining
 * list as JSON under "zx_data" through the app's spUtils.
 */
package com.sellalia.hq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.hq.R;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;

import java.util.List;

public class ZxManageAdapter extends BaseAdapter {
    private Context context;
    /**
     * Null until setData; getCount then reports 0 and no rows are drawn.
     */
    private List<ZxStockInfo> zxStocks;
    private LayoutInflater inflater;

    public ZxManageAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return zxStocks == null ? 0 : zxStocks.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the ZxStockInfo.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.ql_item_listview_manage_zx, parent, false);
            holder = new ViewHolder();
            holder.deleteIcon = convertView.findViewById(R.id.iv_del);
            holder.nameView = convertView.findViewById(R.id.tv_name);
            holder.remindView = convertView.findViewById(R.id.tv_remind);
            holder.topIcon = convertView.findViewById(R.id.iv_top);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Listeners are recreated on every bind so they hold this row's current position instead
        // of the one from a recycled row.
        holder.deleteIcon.setOnClickListener(new OnDelListener(position));
        ZxStockInfo zxInfo = zxStocks.get(position);
        holder.nameView.setText(zxInfo.name);
        HqUtil.showBDMarketDrawableLeft(context, holder.nameView, zxInfo.market);
        // A true remind flag shows the placeholder label and false clears it, so the text follows
        // each toggle.
        holder.remindView.setText(zxInfo.remind ? "栏目建设中" : "");
        holder.remindView.setOnClickListener(new OnRemindListener(position));
        holder.topIcon.setOnClickListener(new Ontop(position));
        return convertView;
    }
    
    //置顶
    private class Ontop implements View.OnClickListener {
        private int position;

        public Ontop(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            L.i("click pos=" + position);
            // Position 0 is already on top, so it is skipped.
            if(position != 0) {
                ZxStockInfo zxInfo = zxStocks.get(position);
                zxStocks.remove(position);
                zxStocks.add(0, zxInfo);
                notifyDataSetChanged();
            }
        }
    }

    // 删除行为
    private class OnDelListener implements View.OnClickListener {
        private int position;

        public OnDelListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Nothing is removed until the user confirms, and cancelling does nothing.
            DialogUtils dialogUtils = new DialogUtils(context, "是否确认删除该自选？", "", null, false);
            dialogUtils.setonClick(new IClickCallBack() {
                  @Override
                  public void onClickOk() {
                      // Removes the entry at the bound position, then saves the shortened list;
                      // this is the only action here that persists changes.
                      zxStocks.remove(position);
                      QlMobileApp.getInstance().spUtils.putString("zx_data", new Gson().toJson(zxStocks));
                      notifyDataSetChanged();
                  }

                  @Override
                  public void onClickCancel() {

                  }
              }
            );
            dialogUtils.show();
        }
    }

    // 提醒行为建设中
    private class OnRemindListener implements View.OnClickListener {
        private int position;

        public OnRemindListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Flips the flag in memory only, and the rebind updates the label.
            zxStocks.get(position).remind = !zxStocks.get(position).remind;
            notifyDataSetChanged();
        }
    }

    public void setData(List<ZxStockInfo> zxStocks) {
        // Stores the caller's list itself; null is accepted and shows an empty list.
        this.zxStocks = zxStocks;
        notifyDataSetChanged();
    }

    /**
     * 重用控制
     */
    private class ViewHolder {
        public ImageView deleteIcon;
        public TextView nameView;
        public TextView remindView;
        public ImageView topIcon;
    }
}
