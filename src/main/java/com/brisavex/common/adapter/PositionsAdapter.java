/*
 * Feeds a ListView with option position rows: setPositions swaps in a list, and getView inflates
 * or reuses a row, caches its views in a ViewHolder and fills a direction badge plus eleven text
 * fields from the PositionInfo at that index. Each newly inflated row hands its horizontal
 * scroller to the owning OptionsOpenActivityNew through addScrollView, so the activity holds every
 * scroller the list creates. Recycled rows reuse the holder kept in the view tag and are not
 * registered again. getCount reports zero while no list has been set.
 */
package com.brisavex.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.brisavex.common.activity.OptionsOpenActivityNew;
import com.brisavex.views.HScrollViewPosition;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.options.R;
import com.sellalia.utils.NumConverter;

import java.util.List;

public class PositionsAdapter extends BaseAdapter {

    Context context;

    private OptionsOpenActivityNew activity;

    /**
     * Holds the caller's list itself, not a copy; it stays null until setPositions runs, which
     * getCount turns into an empty list.
     */
    List<PositionInfo> positions;

    /**
     * activity may be null, in which case new rows skip scroller registration.
     */
    public PositionsAdapter(Context context, OptionsOpenActivityNew activity, AdapterItemClickListener listener) {
        super();
        this.context = context;
        this.activity = activity;
    }

    /**
     * notifyDataSetInvalidated tells the ListView the old data is no longer valid rather than just
     * changed; changes the caller later makes to the same list reach getView without another call
     * but need a notify to redraw.
     */
    public void setPositions(List<PositionInfo> Positions) {
        this.positions = Positions;
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return positions == null ? 0 : positions.size();
    }

    @Override
    public Object getItem(int position) {
        // No null guard here, unlike getCount: positions must be set and position must lie in
        // 0..getCount()-1.
        return positions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the row index, so it does not follow an item when the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflated with no parent, so the parent applies no layout params from the layout's
            // root element.
            convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_listview_optionsopen_new, null, false);
            viewHolder = new ViewHolder();
            LinearLayout ll_main = (LinearLayout) convertView.findViewById(R.id.ll_main);
            viewHolder.directionText = (TextView) convertView.findViewById(R.id.tv_ccfx);
            viewHolder.scrollView = (HScrollViewPosition) convertView.findViewById(R.id.hsvc);
            viewHolder.field1Text = (TextView) convertView.findViewById(R.id.tv_filed1);
            viewHolder.field2Text = (TextView) convertView.findViewById(R.id.tv_filed2);
            viewHolder.field3Text = (TextView) convertView.findViewById(R.id.tv_filed3);
            viewHolder.field4Text = (TextView) convertView.findViewById(R.id.tv_filed4);
            viewHolder.field5Text = (TextView) convertView.findViewById(R.id.tv_filed5);
            viewHolder.field6Text = (TextView) convertView.findViewById(R.id.tv_filed6);
            viewHolder.field7Text = (TextView) convertView.findViewById(R.id.tv_filed7);
            viewHolder.field8Text = (TextView) convertView.findViewById(R.id.tv_filed8);
            viewHolder.field9Text = (TextView) convertView.findViewById(R.id.tv_filed9);
            viewHolder.field10Text = (TextView) convertView.findViewById(R.id.tv_filed10);
            viewHolder.field11Text = (TextView) convertView.findViewById(R.id.tv_filed11);
            TextView dqDateText = (TextView) convertView.findViewById(R.id.tv_dqDate);
            TextView dqDaysText = (TextView) convertView.findViewById(R.id.tv_dqDays);
            LinearLayout ll_show = (LinearLayout) convertView.findViewById(R.id.ll_show);
            TextView order = (TextView) convertView.findViewById(R.id.tv_order);
            TextView hqText = (TextView) convertView.findViewById(R.id.tv_hq);
            TextView detailText = (TextView) convertView.findViewById(R.id.tv_detail);
            TextView qpText = (TextView) convertView.findViewById(R.id.tv_qp);
            // Overscroll glow is turned off for every row's scroller.
            viewHolder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // Registration happens only in the inflate branch, so each scroller is passed to the
            // activity once, not on every rebind.
            if (activity != null) {
                activity.addScrollView(viewHolder.scrollView);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A null entry skips all binding below, so a reused row keeps whatever it showed for its
        // previous item.
        PositionInfo positionInfo = positions.get(position);
        if (positionInfo != null) {
            // Visibility is set on each bind because the row may be a recycled view.
            viewHolder.directionText.setVisibility(View.VISIBLE);
            // bdFlag == 1 takes precedence over type; otherwise type 0 picks the second label and
            // any other type the third. Example: bdFlag 0, type 2 gives the third label.
            String direction = positionInfo.bdFlag == 1 ? "备兑" : positionInfo.type == 0 ? "权利" : "义务";
            viewHolder.directionText.setText(direction);
            // Colour and background follow the same precedence as the label, so bdFlag 0, type 2
            // yields ql_price_down text on bg_rectangle_green.
            int textColor = positionInfo.bdFlag == 1 ? R.color.ql_yellow : positionInfo.type == 0 ? R.color.ql_price_up : R.color.ql_price_down;
            viewHolder.directionText.setTextColor(context.getResources().getColor(textColor));
            int drawableResId = positionInfo.bdFlag == 1 ? R.drawable.bg_rectangle_yellow :
                    positionInfo.type == 0 ? R.drawable.bg_rectangle_red : R.drawable.bg_rectangle_green;
            viewHolder.directionText.setBackgroundResource(drawableResId);
            // Empty values are written as "" rather than skipped, so a recycled row never keeps
            // the previous item's text.
            viewHolder.field1Text.setText(StringUtils.isEmpty(positionInfo.hyName) ? "" : positionInfo.hyName);// 合约名称
            // Only the two quantity fields go through NumConverter.removeDecimalPoint; prices,
            // profit and the Greeks are shown exactly as received.
            viewHolder.field2Text.setText(StringUtils.isEmpty(positionInfo.sjcc) ? "" :
                    NumConverter.removeDecimalPoint(positionInfo.sjcc));// 持仓量
            viewHolder.field3Text.setText(StringUtils.isEmpty(positionInfo.kysl) ? "" :
                    NumConverter.removeDecimalPoint(positionInfo.kysl));// 可用余数
            viewHolder.field4Text.setText(StringUtils.isEmpty(positionInfo.CBJ) ? "" :
                    positionInfo.CBJ);// 成本价
            viewHolder.field5Text.setText(StringUtils.isEmpty(positionInfo.xj) ? "" :
                    positionInfo.xj);// 现价
            viewHolder.field6Text.setText(StringUtils.isEmpty(positionInfo.fdyk) ? "" :
                    positionInfo.fdyk);// 浮动盈亏
            viewHolder.field7Text.setText(StringUtils.isEmpty(positionInfo.delta) ? "" :
                    positionInfo.delta);// Delta
            viewHolder.field8Text.setText(StringUtils.isEmpty(positionInfo.gamma) ? "" :
                    positionInfo.gamma);// Gamma
            viewHolder.field9Text.setText(StringUtils.isEmpty(positionInfo.vega) ? "" :
                    positionInfo.vega);// Vega
            viewHolder.field10Text.setText(StringUtils.isEmpty(positionInfo.theta) ? "" :
                    positionInfo.theta);// Theta
            viewHolder.field11Text.setText(StringUtils.isEmpty(positionInfo.rho) ? "" :
                    positionInfo.rho);// Rho
        }

        return convertView;
    }

    public interface AdapterItemClickListener {
    }

    /**
     * Caches the row's lookups; stored as the row's tag and read back when the view is reused.
     */
    private class ViewHolder {

        TextView directionText;
        HScrollViewPosition scrollView;
        TextView field1Text;
        TextView field2Text;
        TextView field3Text;
        TextView field4Text;
        TextView field5Text;
        TextView field6Text;
        TextView field7Text;
        TextView field8Text;
        TextView field9Text;
        TextView field10Text;
        TextView field11Text;
    }
}
