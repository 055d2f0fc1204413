/*
 * Lists the detail entries of one stock, one row per QQDetailResponse, showing time, formatted
 * price and volume. setData must supply both the responses and the StockInfo before rows are
 * drawn, since getView uses the stock's market, priceTimes and reference prices. The price color
 * compares each entry's price with a reference price. The volume color follows the entry's flag
 * unless HqUtil.isgp reports the market.
 */
package com.sellalia.hq.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellalia.common.bean.QQDetailResponse;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.hq.R;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.NumConverter;

import java.util.List;

public class DetailAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Stored as given, not copied. A null list passed to setData is ignored and the previous list
	 * stays.
	 */
	private List<QQDetailResponse> responses;
	private StockInfo stock;

	public DetailAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<QQDetailResponse> responses, StockInfo stock) {
		if(responses == null)return;
		this.responses = responses;
		this.stock = stock;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return responses ==null? 0: responses.size();
	}

	@Override
	public Object getItem(int position) {
		return responses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QQDetailResponse response = responses.get(position);
		boolean isgp = HqUtil.isgp(stock.market);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.ql_trend_list_item1, null);

			holder = new ViewHolder();

			RelativeLayout rlSubLst = (RelativeLayout) convertView
					.findViewById(R.id.rl_sub_lst);
			holder.sellView = (TextView) convertView
					.findViewById(R.id.tv_item_sub_sell);

			holder.numView = (TextView) convertView
					.findViewById(R.id.tv_item_sub_num);

			holder.priceView = (TextView) convertView
					.findViewById(R.id.tv_item_sub_dj);

			View divider = convertView.findViewById(R.id.divider);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Pushed entries format timeHms with timeToString; other entries treat it as seconds and
		// use secToTime.
		String timeStr = response.isPush?DateUtils.timeToString(response.timeHms) : DateUtils.secToTime(response.timeHms);
		holder.sellView.setText(timeStr);
		// numView shows the integer price converted by NumConverter.Int2Decimal, with the stock's
		// priceTimes passed for both of the last two arguments.
		holder.numView
			.setText(NumConverter.Int2Decimal(
					response.price,
					stock.priceTimes, stock.priceTimes
					));

			// priceView shows realVol. When isgp is true it always gets the title color; otherwise
			// flag 0 gives the up color, 1 gives the down color and any other value gives the main
			// text color.
			holder.priceView.setText("" +  response.realVol);
			if(isgp){
				holder.priceView.setTextColor(context.getResources()
						.getColor(R.color.ql_detail_title_text));
			}else {
				switch (response.flag) {
					case 0:
						holder.priceView.setTextColor(context.getResources()
								.getColor(R.color.ql_price_up));
						break;
					case 1:
						holder.priceView.setTextColor(context.getResources()
								.getColor(R.color.ql_price_down));
						break;
					default:
						holder.priceView.setTextColor(context.getResources()
								.getColor(R.color.ql_text_main));
						break;
				}
			}

		// The reference price is yesterday for isgp markets and ZRJSJ otherwise. For example, with
		// a reference of 1000, price 1050 shows in the up color, 980 in the down color and 1000 in
		// the main color.
		int zx = isgp? stock.yesterday:stock.ZRJSJ;
		int nowPrice = response.price;
		int nowP = 0;
		if(nowPrice > zx){
			nowP = context.getResources().getColor(R.color.ql_price_up);
		}else if(nowPrice < zx){
			nowP = context.getResources().getColor(R.color.ql_price_down);
		}else{
			nowP = context.getResources().getColor(R.color.ql_text_main);
		}
		holder.numView
			.setTextColor(nowP);
		holder.sellView
			.setTextColor(context.getResources().getColor(R.color.ql_text_main));
		// Sizes are applied in dip units, so setTextSize(view, 9) gives 9 dp text whatever the
		// parameter is called.
		setTextSize(holder.sellView, 9);
		setTextSize(holder.numView, 9);
		setTextSize(holder.priceView, 9);

		return convertView;
	}

	private void setTextSize(TextView view, int pix) {
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, pix);
	}

	class ViewHolder {
		TextView sellView;
		TextView numView;
		TextView priceView;
	}
}
