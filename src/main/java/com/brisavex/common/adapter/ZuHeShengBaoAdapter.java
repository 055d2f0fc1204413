/*
 * Renders one list row per GroupDepositInfo, each row holding an upper and a lower PositionInfo
 * leg, and each leg is split into a left and a right layout. Every newly inflated row's horizontal
 * scroll view is registered with the CombinationFragment so the rows scroll sideways together. For
 * each leg, getView fills text with "- - -" placeholders for empty values and colours the whole
 * leg by the sign of its parsed fdyk. Row taps are forwarded to AdapterItemClickListener with the
 * item that is current at tap time. setData swaps the backing list and invalidates the list view.
 */
package com.brisavex.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.brisavex.common.fragment.CombinationFragment;
import com.brisavex.views.HScrollViewZHSB;
import com.sellalia.common.bean.GroupDepositInfo;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.options.R;
import com.sellalia.utils.L;
import com.sellalia.utils.rxjava.RxViewUtil;

import java.util.List;

public class ZuHeShengBaoAdapter extends BaseAdapter {

    Context context;
    /**
     * Stays null until setData is called, and getCount treats null as an empty list.
     */
    List<GroupDepositInfo> dataList;// 组合生保信息
    private LayoutInflater inflater;
    private AdapterItemClickListener itemClickListener;
    /**
     * Used only to register the scroll view of each newly inflated row; when it is null, rows are
     * not linked for scrolling.
     */
    private CombinationFragment fragment;

    public ZuHeShengBaoAdapter(Context context, CombinationFragment fragment, AdapterItemClickListener listener) {
        this.context = context;
        this.fragment = fragment;
        this.itemClickListener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        if (dataList == null) {
            return 0;
        } else {
            return dataList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Indexes dataList directly, so callers must pass a position below getCount().
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id refers to a slot in the list, not to a
        // particular GroupDepositInfo.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and the findViewById lookups run only for a new row; a recycled row reuses the
        // ViewHolder stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lin_content, parent, false);
            holder = new ViewHolder();

            holder.mainLayout = convertView.findViewById(R.id.ll_main);
            holder.scrollView = convertView.findViewById(R.id.hsvc);
            holder.indexView = convertView.findViewById(R.id.tv_xuhao);
            holder.nameView = convertView.findViewById(R.id.tv_celuename);

            holder.topLeftLayout = convertView.findViewById(R.id.ll_top_left);
            holder.topMarketView = convertView.findViewById(R.id.top_tv_hymc);
            holder.topTypeView = convertView.findViewById(R.id.top_tv_qqlb);
            holder.topSideView = convertView.findViewById(R.id.top_tv_cclb);
            holder.topAvailableView = convertView.findViewById(R.id.top_tv_kysl);
            holder.topPositionView = convertView.findViewById(R.id.top_tv_sjcc);
            holder.topComboAmountView = convertView.findViewById(R.id.top_tv_zhdjsl);

            holder.bottomLeftLayout = convertView.findViewById(R.id.ll_bottom_left);
            holder.bottomMarketView = convertView.findViewById(R.id.bottom_tv_hymc);
            holder.bottomTypeView = convertView.findViewById(R.id.bottom_tv_qqlb);
            holder.bottomSideView = convertView.findViewById(R.id.bottom_tv_cclb);
            holder.bottomAvailableView = convertView.findViewById(R.id.bottom_tv_kysl);
            holder.bottomPositionView = convertView.findViewById(R.id.bottom_tv_sjcc);
            holder.bottomComboAmountView = convertView.findViewById(R.id.bottom_tv_zhdjsl);
            holder.depositStatusView = convertView.findViewById(R.id.tv_sfbzj);

            holder.topRightLayout = convertView.findViewById(R.id.ll_top_right);
            holder.topLatestPriceView = convertView.findViewById(R.id.top_tv_zxj);
            holder.topCostView = convertView.findViewById(R.id.top_tv_cbj);
            holder.topFloatPnlView = convertView.findViewById(R.id.top_tv_fdyk);
            holder.topMarginView = convertView.findViewById(R.id.top_tv_ywczybzj);

            holder.bottomRightLayout = convertView.findViewById(R.id.ll_bottom_right);
            holder.bottomLatestPriceView = convertView.findViewById(R.id.bottom_tv_zxj);
            holder.bottomCostView = convertView.findViewById(R.id.bottom_tv_cbj);
            holder.bottomFloatPnlView = convertView.findViewById(R.id.bottom_tv_fdyk);
            holder.bottomMarginView = convertView.findViewById(R.id.bottom_tv_ywczybzj);

            // This setup runs once per inflated row, so the fragment collects one scroll view per
            // physical row rather than one per data item.
            holder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // 让行内的横向滚动与其他行联动
            if (fragment != null) {
                fragment.addScrollView(holder.scrollView);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled row may carry GONE layouts from an earlier item with a missing leg, so
        // everything is made visible again before this item's data decides what to hide.
        holder.topComboAmountView.setVisibility(View.VISIBLE);
        holder.bottomComboAmountView.setVisibility(View.VISIBLE);
        holder.topLeftLayout.setVisibility(View.VISIBLE);
        holder.bottomLeftLayout.setVisibility(View.VISIBLE);
        holder.topRightLayout.setVisibility(View.VISIBLE);
        holder.bottomRightLayout.setVisibility(View.VISIBLE);

        GroupDepositInfo info = dataList.get(position);
        if (info != null) {
            // The displayed index is 1-based: position 0 shows "1".
            holder.indexView.setText(String.valueOf(position + 1));
            holder.nameView.setText(StringUtils.isEmpty(info.clmc) ? "- - -" : info.clmc);

            //上边的数值
            PositionInfo topVal = info.topValues;
            if (topVal != null) {
                holder.topMarketView.setText(StringUtils.isEmpty(topVal.hyName) ? "- - -" : topVal.hyName);
                if (!StringUtils.isEmpty(topVal.hyType)) {
                    // Only "C" and "P" map to a label; an empty hyType shows the placeholder.
                    if (TextUtils.equals(topVal.hyType, "C")) {
                        holder.topTypeView.setText("认购");
                    } else if (TextUtils.equals(topVal.hyType, "P")) {
                        holder.topTypeView.setText("认沽");
                    }
                } else {
                    holder.topTypeView.setText("- - -");
                }
                // Only type values 0 and 1 set the side label.
                if (topVal.type == 0) {
                    holder.topSideView.setText("权利方");
                } else if (topVal.type == 1) {
                    holder.topSideView.setText("义务方");
                }

                // kysl is read from the group rather than the leg, so the top and bottom legs show
                // the same value.
                holder.topAvailableView.setText(StringUtils.isEmpty(info.kysl) ? "- - -" : info.kysl);
                holder.topPositionView.setText(StringUtils.isEmpty(topVal.sjcc) ? "- - -" : topVal.sjcc);
                // comboAmount is shown as a number with no placeholder, so zero displays as "0".
                holder.topComboAmountView.setText(String.valueOf(topVal.comboAmount));
                holder.topLatestPriceView.setText(StringUtils.isEmpty(topVal.nowPrice) ? "- - -" : topVal.nowPrice);
                holder.topCostView.setText(StringUtils.isEmpty(topVal.CBJ) ? "- - -" : topVal.CBJ);
                holder.topFloatPnlView.setText(StringUtils.isEmpty(topVal.fdyk) ? "- - -" : topVal.fdyk);
                holder.topMarginView.setText(StringUtils.isEmpty(topVal.bzj) ? "- - -" : topVal.bzj);

                //这里是取正负0的值的，如果不是数字的话默认就是0.0
                double fdyk = 0.0;
                try {
                    fdyk = Double.parseDouble(topVal.fdyk);
                } catch (Exception e) {
                    L.e(e.getMessage());
                }

                // With fdyk "12.5" the leg uses ql_price_up, with "-3" it uses text_blue_1, and
                // with "0", "-0" or unparsable text it keeps ql_text_main, because -0.0 is neither
                // above nor below zero.
                int color = context.getResources().getColor(R.color.ql_text_main);
                if (fdyk > 0) {
                    color = context.getResources().getColor(R.color.ql_price_up);
                } else if (fdyk < 0) {
                    color = context.getResources().getColor(R.color.text_blue_1);
                }

                // Every text view in the leg takes the same colour, not only the fdyk cell.
                holder.topMarketView.setTextColor(color);
                holder.topTypeView.setTextColor(color);
                holder.topSideView.setTextColor(color);
                holder.topAvailableView.setTextColor(color);
                holder.topPositionView.setTextColor(color);
                holder.topComboAmountView.setTextColor(color);
                holder.topLatestPriceView.setTextColor(color);
                holder.topCostView.setTextColor(color);
                holder.topFloatPnlView.setTextColor(color);
                holder.topMarginView.setTextColor(color);
            } else {
                holder.topLeftLayout.setVisibility(View.GONE);
                holder.topRightLayout.setVisibility(View.GONE);
            }

            //保证金
            holder.depositStatusView.setText(StringUtils.isEmpty(info.bzjsf) ? "无仓位" : info.bzjsf);

            // 下边的数值
            PositionInfo bottomVal = info.bottomValues;
            if (bottomVal != null) {
                holder.bottomMarketView.setText(StringUtils.isEmpty(bottomVal.hyName) ? "- - -" : bottomVal.hyName);
                if (!StringUtils.isEmpty(bottomVal.hyType)) {
                    if (TextUtils.equals(bottomVal.hyType, "C")) {
                        holder.bottomTypeView.setText("认购");
                    } else if (TextUtils.equals(bottomVal.hyType, "P")) {
                        holder.bottomTypeView.setText("认沽");
                    }
                } else {
                    holder.bottomTypeView.setText("- - -");
                }
                if (bottomVal.type == 0) {
                    holder.bottomSideView.setText("权利方");
                } else if (bottomVal.type == 1) {
                    holder.bottomSideView.setText("义务方");
                }

                holder.bottomAvailableView.setText(StringUtils.isEmpty(info.kysl) ? "- - -" : info.kysl);
                holder.bottomPositionView.setText(StringUtils.isEmpty(bottomVal.sjcc) ? "- - -" : bottomVal.sjcc);
                holder.bottomComboAmountView.setText(String.valueOf(bottomVal.comboAmount));
                holder.bottomLatestPriceView.setText(StringUtils.isEmpty(bottomVal.nowPrice) ? "- - -" : bottomVal.nowPrice);
                holder.bottomCostView.setText(StringUtils.isEmpty(bottomVal.CBJ) ? "- - -" : bottomVal.CBJ);
                holder.bottomFloatPnlView.setText(StringUtils.isEmpty(bottomVal.fdyk) ? "- - -" : bottomVal.fdyk);
                holder.bottomMarginView.setText(StringUtils.isEmpty(bottomVal.bzj) ? "- - -" : bottomVal.bzj);

                //这里是取正负0的值的，如果不是数字的话默认就是0.0
                double fdyk = 0.0;
                try {
                    fdyk = Double.parseDouble(bottomVal.fdyk);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                int color = context.getResources().getColor(R.color.ql_text_main);
                if (fdyk > 0) {
                    color = context.getResources().getColor(R.color.ql_price_up);
                } else if (fdyk < 0) {
                    color = context.getResources().getColor(R.color.text_blue_1);
                }

                holder.bottomMarketView.setTextColor(color);
                holder.bottomTypeView.setTextColor(color);
                holder.bottomSideView.setTextColor(color);
                holder.bottomAvailableView.setTextColor(color);
                holder.bottomPositionView.setTextColor(color);
                holder.bottomComboAmountView.setTextColor(color);
                holder.bottomLatestPriceView.setTextColor(color);
                holder.bottomCostView.setTextColor(color);
                holder.bottomFloatPnlView.setTextColor(color);
                holder.bottomMarginView.setTextColor(color);
            } else {
                holder.bottomLeftLayout.setVisibility(View.GONE);
                holder.bottomRightLayout.setVisibility(View.GONE);
            }
        }

        //添加防多次点击
        MyItemClickListener listener = new MyItemClickListener(position);
        // A fresh listener is bound on every getView, so a recycled row reports its new position.
        // Both the index cell and the main layout trigger it, with the 1000 ms window that the
        // preceding comment uses to stop repeated taps.
        RxViewUtil.clicks(1000L, listener::onClick, holder.indexView, holder.mainLayout);
        return convertView;
    }

    /**
     * Stores the caller's list reference and calls notifyDataSetInvalidated, so the list view
     * rebuilds its rows from the new data.
     */
    public void setData(List<GroupDepositInfo> buyList) {
        this.dataList = buyList;
        notifyDataSetInvalidated();
    }

    /**
     * Captures only the position. The item is looked up in dataList when the tap happens, so it
     * reflects whatever list setData last supplied.
     */
    private class MyItemClickListener implements View.OnClickListener {
        private final int position;

        private MyItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // A null listener turns taps into no-ops.
            if (itemClickListener != null) {
                itemClickListener.onGroupDepositClick(dataList.get(position), position, v);
            }
        }
    }

    /**
     * Caches the row's views so a recycled row skips the findViewById calls. The fields are
     * grouped as shared cells, top-left, bottom-left, deposit status, top-right and bottom-right.
     */
    private static class ViewHolder {
        LinearLayout mainLayout;
        HScrollViewZHSB scrollView;
        TextView indexView;
        TextView nameView;

        LinearLayout topLeftLayout;
        TextView topMarketView;
        TextView topTypeView;
        TextView topSideView;
        TextView topAvailableView;
        TextView topPositionView;
        TextView topComboAmountView;

        LinearLayout bottomLeftLayout;
        TextView bottomMarketView;
        TextView bottomTypeView;
        TextView bottomSideView;
        TextView bottomAvailableView;
        TextView bottomPositionView;
        TextView bottomComboAmountView;

        TextView depositStatusView;

        LinearLayout topRightLayout;
        TextView topLatestPriceView;
        TextView topCostView;
        TextView topFloatPnlView;
        TextView topMarginView;

        LinearLayout bottomRightLayout;
        TextView bottomLatestPriceView;
        TextView bottomCostView;
        TextView bottomFloatPnlView;
        TextView bottomMarginView;
    }

    // 条目点击回调
    public interface AdapterItemClickListener {
        /**
         * Receives the GroupDepositInfo at the tapped position, that position, and the view that
         * was tapped, either indexView or mainLayout.
         */
        void onGroupDepositClick(GroupDepositInfo info, int position, View v);
    }
}
