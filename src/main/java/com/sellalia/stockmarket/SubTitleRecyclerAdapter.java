package com.sellalia.stockmarket;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sellalia.R;

import java.util.ArrayList;

/**
 * RecyclerView adapter for the row of sub-title buttons. Each row shows one SMTitleBean's title,
 * stores the bean as the view tag, and hands that tag to the activity's click listener. Item width
 * splits the total width evenly across the titles, but across no more than maxVisibleCount of
 * them. The bean's type picks the styling.
 */
public class SubTitleRecyclerAdapter extends RecyclerView.Adapter<SubTitleRecyclerAdapter.MyViewHolder> {
	Context context;
	int itemWidth;
	int totalWidth;
	/**
	 * Changing this has no effect on itemWidth until setTitles runs again.
	 */
	public int maxVisibleCount = 4;
	ArrayList<SMTitleBean> titles = new ArrayList<SMTitleBean>();
	StockMarketActivity.MyItemClickListener itemClickListener;
	/**
	 * 0 sets background images; any other value sets only text colors, leaving the background as
	 * the layout or a recycled view had it.
	 */
	int barMode = 0;

	public SubTitleRecyclerAdapter(Context context, int totalWidth) {
		this.context = context;
		this.totalWidth = totalWidth;
	}

	public void setTitles(ArrayList<SMTitleBean> titles) {
		this.titles = titles;
		// Integer division with totalWidth 1080: three titles give 360 each, and six give 1080 / 4
		// = 270, so the extra items scroll. The list must not be empty, or the division by its
		// size throws. Callers refresh the RecyclerView themselves.
		if (titles.size() <= maxVisibleCount) {
			itemWidth = totalWidth / titles.size();
		} else {
			itemWidth = totalWidth / maxVisibleCount;
		}
	}

	@Override
	public int getItemCount() {
		return titles.size();
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.ql_item_subtitle_item, parent, false);
		MyViewHolder holder = new MyViewHolder(view);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// setOnItemClickListener must be called before the first click. The tag is the
				// bean set in onBindViewHolder.
				itemClickListener.onItemClick(view, view.getTag());
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		holder.textView.setWidth(itemWidth);
		holder.textView.setText(titles.get(position).getTitle());
		holder.itemView.setTag(titles.get(position));
		// Types other than 0 and 1 get no styling here, so a recycled view keeps its earlier look.
		if (titles.get(position).getType() == 0) {
			if (barMode == 0)
				holder.textView.setBackgroundResource(R.mipmap.btn_whitebar);
			holder.textView.setTextColor(Color.BLACK);
		} else if (titles.get(position).getType() == 1) {
			if (barMode == 0)
				holder.textView.setBackgroundResource(R.mipmap.btn_redbar);
			holder.textView.setTextColor(barMode == 0 ? Color.WHITE : Color.RED);
		}
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {
		public TextView textView;

		public MyViewHolder(View itemView) {
			super(itemView);
			textView = (TextView) itemView.findViewById(R.id.tv_text);
		}
	}

	public void setOnItemClickListener(StockMarketActivity.MyItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

}
