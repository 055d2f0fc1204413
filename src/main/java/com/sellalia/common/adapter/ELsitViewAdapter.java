/*
 * Feeds an ExpandableListView where each group is an Account shown by its masked accName and each
 * child is a string shown in a TextView built in code. With showSelected, the first group is
 * styled as the current account. Tapping a group's state text passes its account name and mode to
 * removeListener. Tapping a child logs and toasts its text with the group's account name. Child
 * listeners copy their positions from groupIndex and childIndex, which getChildView sets right
 * before it builds the child view, so that order must hold.
 */
package com.sellalia.common.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.R;
import com.sellalia.common.bean.Account;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.L;

import java.util.List;

/**
 * 账户切换ExpandableListView
 */
public class ELsitViewAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final List<Account> groups;
    private final List<List<String>> children;
    private final boolean showSelected;
    /**
     * Only passed back to the remove listener; the adapter doesn't read it otherwise.
     */
    private final int mode;
    /**
     * Resolved once at construction into a plain int, so a later skin change doesn't update it.
     */
    private final int textColor;
    private final AccountRemoveListener removeListener;
    /**
     * Scratch positions written by getChildView and read by the txClickListener constructor; they
     * only mean something between those two steps.
     */
    private int groupIndex;
    private int childIndex;

    public ELsitViewAdapter(Context context, List<Account> group, List<List<String>> child,
                            boolean showSelected, int mode, AccountRemoveListener removeListener) {
        this.context = context;
        this.groups = group;
        this.children = child;
        this.showSelected = showSelected;
        this.mode = mode;
        this.textColor = SkinManager.getInstance().getColor(R.color.ql_text_main);
        this.removeListener = removeListener;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        // Must be set before createChildView, whose click listener copies them.
        groupIndex = groupPosition;
        childIndex = childPosition;
        String value = children.get(groupPosition).get(childPosition);
        // convertView is ignored, so a new TextView is built on every call.
        return createChildView(value);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null or empty outer list, or a null inner list, counts as no children; a group index
        // past the end of a non-empty list still throws.
        if (children == null || children.size() == 0 || children.get(groupPosition) == null) {
            return 0;
        }
        return children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        if (groups == null) {
            return 0;
        }
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Inflates a fresh view each time with a null parent, ignoring convertView, so the root
        // layout params from the XML are not applied.
        convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_elv_group, null);
        TextView tv_user = convertView.findViewById(R.id.tv_user);
        TextView tv_state = convertView.findViewById(R.id.tv_state);
        // The first group is the current account: selected icon, red name and a state label. Other
        // groups get the normal icon, the skin color and an empty label.
        if (showSelected) {
            tv_user.setCompoundDrawablesWithIntrinsicBounds(groupPosition == 0 ? R.mipmap.account_select
                    : R.mipmap.account_normal, 0, 0, 0);
            tv_user.setTextColor(groupPosition == 0 ? Color.RED : textColor);
            tv_state.setText(groupPosition == 0 ? "当前账号" : "");
        } else {
            tv_user.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.account_normal, 0, 0, 0);
        }
        tv_user.setText(StringUtils.maskSensitive(groups.get(groupPosition).accName));
        //删除用户
        tv_state.setOnClickListener(v -> {
            if (removeListener != null) {
                removeListener.onAccountRemove(groups.get(groupPosition).accName, mode);
            }
        });
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @SuppressLint("ResourceAsColor")
    public TextView createChildView(String childText) {
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) DensityUtils.dp2px(context, 50.0F));
        TextView textView = new TextView(context);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        textView.setTextColor(context.getResources().getColor(R.color.bg_gray));
        textView.setPadding((int) DensityUtils.dp2px(context, 40.0F), 0, 0, 0);
        textView.setText(childText);
        // The listener constructor copies groupIndex and childIndex, so a direct call of this
        // method picks up whatever positions were stored last.
        textView.setOnClickListener(new txClickListener(childText));
        return textView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class txClickListener implements View.OnClickListener {

        String text;
        int group;
        int child;

        public txClickListener(String text) {
            this.text = text;
            this.group = groupIndex;
            this.child = childIndex;
        }

        @Override
        public void onClick(View v) {
            // The positions were captured when this row view was built.
            String accountName = groups.get(group).accName;
            // Only logs and shows a toast; no selection state changes.
            L.e("股东账号", text + ":" + group + "//" + child + "账户:" + accountName);
            Toast.makeText(context, "股东账号:" + text + "账户:" + accountName, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Mode is the value given to the adapter's constructor, passed back unchanged.
     */
    public interface AccountRemoveListener {
        void onAccountRemove(String name, int mode);
    }
}
