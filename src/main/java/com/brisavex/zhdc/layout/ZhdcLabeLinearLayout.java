/*
 * Builds a header row of label TextViews from list entries read out of an INI-style file, and
 * appends each entry's field id to the caller's showFields. Only some entries get a label. Each
 * label has an equal share of the row's width.
 */
package com.brisavex.zhdc.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sellalia.R;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;
import com.sellalia.utils.TextSizeUtils;

import java.util.List;

public class ZhdcLabeLinearLayout extends LinearLayout {

	public ZhdcLabeLinearLayout(Context context) {
		this(context, null);
	}

	public ZhdcLabeLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ZhdcLabeLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void loadCombinedLabels(MIniFile miniFile, List<Integer> showFields) {
		// 处理组合的内容
		int num = miniFile.ReadInt("组合对冲持仓列表", "cn", 0);
		for (int i = 0; i < num; i++) {
			String listInfo = miniFile.ReadString("组合对冲持仓列表", String.format(
					"c%d", i + 1), "");
			// The title is comma-separated field 1 of the entry, and the field id is
			// colon-separated part 1 of its comma field 3.
			String title = STD.getValue(listInfo, 1, ',');
			Integer field = STD.getValueInt(
					STD.getValue(listInfo, 3, ','), 1, ':');
			showFields.add(field);
			TextView text = null;
			// Index 1 shows its own title; later odd indexes pair with the entry before, e.g. i =
			// 3 reads c3 and shows "c3-title/c4-title". Even indexes add no label but still add
			// their field id.
			if (i == 1) {
				text = new TextView(getContext());
				text.setText(title);
			} else if ((i + 1) % 2 == 0) {
				text = new TextView(getContext());
				listInfo = miniFile.ReadString("组合对冲持仓列表",
						String.format("c%d", i), "");
				text.setText(String.format("%s/%s",
						STD.getValue(listInfo, 1, ','), title));
			}
			if (text != null) {
				// Zero width with weight 1 splits the row evenly among the labels.
				LayoutParams lp = new LayoutParams(
                        0,
                        LayoutParams.MATCH_PARENT, 1.0f);
				text.setTextColor(ContextCompat.getColor(getContext(), R.color.ql_text_main));
				text.setGravity(Gravity.CENTER);
				text.setLayoutParams(lp);
				TextSizeUtils.setTextSize(text, getContext(), com.sellalia.R.dimen.page_center_list_control_size);
				addView(text);
			}
		}
	}
}
