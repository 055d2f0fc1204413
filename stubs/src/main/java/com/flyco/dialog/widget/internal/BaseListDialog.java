// Stand-in for the list part that FlycoDialog's ActionSheetDialog and NormalListDialog share
// (FlycoDialog is not served; see README).
package com.flyco.dialog.widget.internal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.dialog.entity.DialogMenuItem;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.base.BaseDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A title over a list of entries; a tap on an entry goes to the item listener. */
public abstract class BaseListDialog<T extends BaseListDialog<T>> extends BaseDialog<T> {
    private final BaseAdapter mAdapter;
    private final List<String> mItems = new ArrayList<>();
    protected String mTitle = "";
    private boolean mIsTitleShow = true;
    private int mTitleBgColor = 0xFFF2F2F2;
    private int mTitleTextColor = 0xFF8F8F8F;
    private float mTitleTextSize = 14.5f;
    private float mTitleHeight = 48;
    private int mLvBgColor = Color.WHITE;
    protected float mCornerRadius = 5;
    private int mDividerColor = 0xFFD7D7D9;
    private float mDividerHeight = 0.8f;
    private int mItemPressColor = 0xFFECECEC;
    private int mItemTextColor = 0xFF303030;
    private float mItemTextSize = 17;
    private float mItemHeight = 48;
    private final int[] mItemPadding = new int[4];
    private LayoutAnimationController mLayoutAnimation;
    private OnOperItemClickL mOnOperItemClickL;

    protected BaseListDialog(Context context, String[] items) {
        super(context);
        mItems.addAll(Arrays.asList(items));
        mAdapter = null;
    }

    protected BaseListDialog(Context context, ArrayList<DialogMenuItem> items) {
        super(context);
        for (DialogMenuItem item : items) {
            mItems.add(item.mOperName);
        }
        mAdapter = null;
    }

    protected BaseListDialog(Context context, BaseAdapter adapter) {
        super(context);
        mAdapter = adapter;
    }

    public T isTitleShow(boolean isTitleShow) {
        mIsTitleShow = isTitleShow;
        return self();
    }

    public T title(String title) {
        mTitle = title;
        return self();
    }

    public T titleBgColor(int color) {
        mTitleBgColor = color;
        return self();
    }

    public T titleTextColor(int color) {
        mTitleTextColor = color;
        return self();
    }

    public T titleTextSize_SP(float sizeSp) {
        mTitleTextSize = sizeSp;
        return self();
    }

    public T titleHeight(float heightDp) {
        mTitleHeight = heightDp;
        return self();
    }

    public T lvBgColor(int color) {
        mLvBgColor = color;
        return self();
    }

    public T cornerRadius(float radiusDp) {
        mCornerRadius = radiusDp;
        return self();
    }

    public T dividerColor(int color) {
        mDividerColor = color;
        return self();
    }

    public T dividerHeight(float heightDp) {
        mDividerHeight = heightDp;
        return self();
    }

    public T itemPressColor(int color) {
        mItemPressColor = color;
        return self();
    }

    public T itemTextColor(int color) {
        mItemTextColor = color;
        return self();
    }

    public T itemTextSize(float sizeSp) {
        mItemTextSize = sizeSp;
        return self();
    }

    public T itemHeight(float heightDp) {
        mItemHeight = heightDp;
        return self();
    }

    /** Extra space, in pixels, around each entry's text. */
    public T itemExtraPadding(int left, int top, int right, int bottom) {
        mItemPadding[0] = left;
        mItemPadding[1] = top;
        mItemPadding[2] = right;
        mItemPadding[3] = bottom;
        return self();
    }

    public T layoutAnimation(LayoutAnimationController animation) {
        mLayoutAnimation = animation;
        return self();
    }

    public void setOnOperItemClickL(OnOperItemClickL listener) {
        mOnOperItemClickL = listener;
    }

    /** The title and the list, in a column with rounded corners. */
    protected LinearLayout createList() {
        LinearLayout column = new LinearLayout(mContext);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setBackground(rounded(mLvBgColor, mCornerRadius));
        if (mIsTitleShow) {
            TextView title = text(mTitle, mTitleTextColor, mTitleTextSize);
            title.setGravity(Gravity.CENTER);
            title.setBackground(rounded(mTitleBgColor, mCornerRadius));
            column.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(mTitleHeight)));
        }
        ListView list = new ListView(mContext);
        list.setDivider(new ColorDrawable(mDividerColor));
        list.setDividerHeight(Math.max(1, dp2px(mDividerHeight)));
        list.setAdapter(mAdapter != null ? mAdapter : new TextAdapter());
        list.setLayoutAnimation(mLayoutAnimation);
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (mOnOperItemClickL != null) {
                mOnOperItemClickL.onOperItemClick(parent, view, position, id);
            }
        });
        column.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return column;
    }

    private class TextAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView item = text(mItems.get(position), mItemTextColor, mItemTextSize);
            item.setGravity(Gravity.CENTER);
            item.setMinHeight(dp2px(mItemHeight));
            item.setPadding(mItemPadding[0], mItemPadding[1], mItemPadding[2], mItemPadding[3]);
            item.setBackground(pressable(Color.TRANSPARENT, mItemPressColor));
            item.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return item;
        }
    }
}
