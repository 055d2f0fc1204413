/*
 * Drives a list of rows in which each row shows text, colours and a left and a right selection
 * icon, and keeps track of which rows are selected under the current policy style. setStockItems
 * fills the rows. setPolicyStyle then picks the style, runs the matching init pass that writes
 * each row's leftType and rightType, and redraws. getView turns those type codes into images and
 * attaches click listeners. A tap is routed by style to a change or update method, which moves the
 * selection, rewrites the type codes, reports the new row indexes to the leg or policy listener
 * unless callbacks are suppressed, and redraws; styles 0–5 track one index, styles 6–13 a left and
 * right pair.
 */
package com.sellalia.hq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.common.bean.StockItemData;
import com.sellalia.hq.R;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器：根据策略样式在每行左右两侧显示买卖选择图标，并回调所选行号
 */
public class TZxjAdapter extends BaseAdapter {
    /**
     * Receives the single selected row index for styles 0–5, or -1 when the init pass finds no row
     * to select.
     */
    public interface OnLegPolicySelectListener {
        void onLegPolicySelected(int requestCode);
    }

    /**
     * Receives the left and right row indexes for styles 6–13; either can be -1 when nothing is
     * selected.
     */
    public interface OnPolicySelectListener {
        void onPolicySelected(int leftIndex, int rightIndex);
    }

    /**
     * Rows held by the adapter: setStockItems copies the caller's entries into this list, and the
     * selection methods rewrite each entry's leftType and rightType in place.
     */
    protected List<StockItemData> stockItems = new ArrayList<>();
    private Context context;

    /**
     * Selected row for styles 0–5, with -1 meaning none. It survives setStockItems and
     * setPolicyStyle until resetSelection, so an init pass keeps an earlier pick instead of
     * choosing the first lit row.
     */
    private int legIndex = -1;
    /**
     * Left and right selected rows for styles 6–13, both -1 when unset; in styles 8–11 the pair
     * also bounds which rows get active icons.
     */
    private int leftIndex = -1;
    private int rightIndex = -1;

    private OnLegPolicySelectListener legListener = null;
    private OnPolicySelectListener policyListener = null;
    /**
     * Stays -1 until setPolicyStyle is called; rows still draw, but taps change nothing because
     * both click switches fall to default.
     */
    private int policyStyle = -1; /*0-5 单腿下单, 6-13 策略下单*/
    /**
     * When true, selections change without calling either listener. setPolicyStyle sets it, and
     * each click listener built while binding a row clears it, so it only holds until the next row
     * is bound.
     */
    private boolean suppressCallback = false;

    /**
     * Optional per-row overlays matched to stockItems by position; an entry whose bgColorId is -1,
     * or a row past the end of the list, leaves that overlay hidden.
     */
    protected List<StockItemData> upperBgItems = new ArrayList<>();
    protected List<StockItemData> lowerBgItems = new ArrayList<>();


    /**
     * Handles taps on a row's left icon. One instance is made per bind with that row's position,
     * and the tap is routed by the current style; styles 0, 3 and 4 ignore left taps.
     */
    private class ClickListener implements View.OnClickListener {
        private int position;

        public ClickListener(int pos) {
            position = pos;
            suppressCallback = false;
        }

        @Override
        public void onClick(View v) {
            switch (policyStyle) {
                case 0:
                case 3:
                case 4:
                    break;
                case 5:
                    changeLegSelection(position);
                    break;
                case 1:
                case 2:
                    changeLegSelection(position);
                    break;
                case 6:
                case 7:
                case 12:
                case 13:
                    changeLeftSelection(position);
                    break;
                case 8:
                case 10:
                    updateLeftSelectionRange(position);
                    break;
                case 9:
                case 11:
                    updateLeftSelection(position);
                    break;
                default:
                    break;
            }
            // The selection methods only rewrite type codes in the data, so the list must be
            // redrawn for the icons to change.
            notifyDataSetChanged();
        }
    }

    /**
     * Handles taps on a row's right icon; styles 1, 2 and 5 ignore them, as their selection is
     * made with the left icon.
     */
    private class RightClickListener implements View.OnClickListener {
        private int position;

        public RightClickListener(int pos) {
            position = pos;
            suppressCallback = false;
        }

        @Override
        public void onClick(View v) {
            switch (policyStyle) {
                case 0:
                case 3:
                case 4:
                    setLegIndex(position);
                    break;
                case 8:
                case 10:
                    updateRightSelectionRange(position);
                    break;
                case 9:
                case 11:
                    updateRightSelection(position);
                    break;
                case 6:
                case 7:
                case 12:
                case 13:
                    changeRightSelection(position);
                    break;
                case 5:
                case 1:
                case 2:
                default:
                    break;
            }
            notifyDataSetChanged();
        }
    }

    public TZxjAdapter(Context mContext) {
        context = mContext;
    }

    @Override
    public int getCount() {
        return stockItems != null ? stockItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Rows are read from stockItems directly, so getItem and getItemId return no data.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_listview_txbj_mid, parent, false);
            viewHolder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.mainLayout = (LinearLayout) convertView.findViewById(R.id.ll_main);
            viewHolder.leftIcon = (ImageView) convertView.findViewById(R.id.iv_left);
            viewHolder.rightIcon = (ImageView) convertView.findViewById(R.id.iv_right);
            viewHolder.lowerBgView = convertView.findViewById(R.id.renGouBgView);
            viewHolder.upperBgView = convertView.findViewById(R.id.renGuBgView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A null entry leaves the recycled view showing whatever row it last held.
        StockItemData detail = stockItems.get(position);
        if (detail != null) {
            viewHolder.contentView.setText(detail.stockItem);
            viewHolder.contentView.setTextColor(detail.colorId);
            viewHolder.mainLayout.setBackgroundColor(detail.bgColorId);
            setTypeImage(detail.leftType, viewHolder.leftIcon);
            setTypeImage(detail.rightType, viewHolder.rightIcon);

            // Type 0 still draws an image, but the icon is disabled, so that side can't be tapped;
            // styles 8–11 use type 0 for rows outside the allowed range.
            if (detail.leftType != 0) {
                viewHolder.leftIcon.setEnabled(true);
                // A fresh listener per bind captures this row's position, since the view may be
                // recycled for another row.
                viewHolder.leftIcon.setOnClickListener(new ClickListener(position));
            } else {
                viewHolder.leftIcon.setEnabled(false);
            }
            if (detail.rightType != 0) {
                viewHolder.rightIcon.setEnabled(true);
                viewHolder.rightIcon.setOnClickListener(new RightClickListener(position));
            } else {
                viewHolder.rightIcon.setEnabled(false);
            }

            // Overlays are hidden first because a recycled view may still show the previous row's
            // colour.
            viewHolder.upperBgView.setVisibility(View.INVISIBLE);
            viewHolder.lowerBgView.setVisibility(View.INVISIBLE);

            // A failing lookup, such as a null entry in the overlay list, is logged and leaves
            // that overlay hidden without breaking the row.
            try {
                if (upperBgItems.size() > position) {
                    StockItemData itemData = upperBgItems.get(position);
                    if (itemData.bgColorId != -1) {
                        viewHolder.upperBgView.setVisibility(View.VISIBLE);
                        viewHolder.upperBgView.setBackgroundColor(itemData.bgColorId);
                    }
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }

            try {
                if (lowerBgItems.size() > position) {
                    StockItemData itemData = lowerBgItems.get(position);
                    if (itemData.bgColorId != -1) {
                        viewHolder.lowerBgView.setVisibility(View.VISIBLE);
                        viewHolder.lowerBgView.setBackgroundColor(itemData.bgColorId);
                    }
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
        return convertView;
    }

    /**
     * Caches the row's child views on the view's tag so recycled rows skip the lookups.
     */
    protected class ViewHolder {
        public TextView contentView;
        public LinearLayout mainLayout;
        public View upperBgView;
        private ImageView leftIcon;
        private ImageView rightIcon;

        public View lowerBgView;
    }

    public void setOnLegPolicySelectListener(OnLegPolicySelectListener listener) {
        legListener = listener;
    }

    public void setOnPolicySelectListener(OnPolicySelectListener listener) {
        policyListener = listener;
    }

    /**
     * 单腿下单逻辑
     */
    //policyStyle: 0, 3, 4
    private void setLegIndex(int pos) {
        // legIndex is -1 when the init pass found no row. Otherwise the old row gets the
        // unselected image, and pos always gets the selected one.
        if (pos == legIndex) {
            return;
        }
        // Example for style 0: with legIndex 1 and a tap on row 3, row 1 goes to type 1 and row 3
        // to type 2, then legIndex becomes 3.
        switch (policyStyle) {
            case 0:
            case 3:
                if (legIndex != -1) stockItems.get(legIndex).rightType = 1;
                stockItems.get(pos).rightType = 2;
                break;
            case 4:
                if (legIndex != -1) stockItems.get(legIndex).rightType = 3;
                stockItems.get(pos).rightType = 4;
                break;

            default:
                break;
        }
        legIndex = pos;
        if (null != legListener && !suppressCallback) {
            legListener.onLegPolicySelected(pos);
        }
    }

    /**
     * 单腿下单逻辑
     */
    //policyStyle: 4
    private void initRightLegStyleA() {
        int index = 0;
        for (StockItemData itemData : stockItems) {
            // The first lit row is taken only while legIndex is -1; once an index is set, every
            // other row gets the unselected type. Example: rows 0–3 with row 2 lit and no earlier
            // pick give rightType 3, 3, 4, 3 and legIndex 2.
            if (itemData.isLight && legIndex == -1) {
                legIndex = index;
                itemData.rightType = 4;
            } else {
                if (legIndex == index) {
                    itemData.rightType = 4;
                } else {
                    itemData.rightType = 3;
                }
            }
            index++;
        }

    }

    /**
     * 单腿下单逻辑
     */
    //policyStyle: 1, 5
    private void initLeftLegStyleA() {
        int index = 0;
        for (StockItemData itemData : stockItems) {
            // Same pass as the right-side version for style 4, but it writes leftType with types 4
            // and 3.
            if (itemData.isLight && legIndex == -1) {
                legIndex = index;
                itemData.leftType = 4;
            } else {
                if (legIndex == index) {
                    itemData.leftType = 4;
                } else {
                    itemData.leftType = 3;
                }
            }
            index++;
        }
    }

    /**
     * 单腿下单逻辑
     */
    //policyStyle: 0, 3
    private void initRightLegStyleB() {
        int index = 0;
        for (StockItemData itemData : stockItems) {
            // Same first-lit-row pass, writing rightType with type 2 for the chosen row and 1 for
            // the rest.
            if (itemData.isLight && legIndex == -1) {
                legIndex = index;
                itemData.rightType = 2;
            } else {
                if (legIndex == index) {
                    itemData.rightType = 2;
                } else {
                    itemData.rightType = 1;
                }
            }
            index++;
        }

    }

    /**
     * 单腿下单逻辑
     */
    //policyStyle: 2
    private void initLeftLegStyleB() {
        int index = 0;
        for (StockItemData itemData : stockItems) {
            // Same first-lit-row pass, writing leftType with type 2 for the chosen row and 1 for
            // the rest.
            if (itemData.isLight && legIndex == -1) {
                legIndex = index;
                itemData.leftType = 2;
            } else {
                if (legIndex == index) {
                    itemData.leftType = 2;
                } else {
                    itemData.leftType = 1;
                }
            }
            index++;
        }
    }

    /**
     * 单腿下单逻辑
     */
    private void initPolicyStyle() {
        L.i("TZxjAdapter--->initPolicyStyle");
        switch (policyStyle) {
            case 2:
                initLeftLegStyleB();
                break;
            case 3:
            case 0:
                initRightLegStyleB();
                break;
            case 4:
                initRightLegStyleA();
                break;
            case 5:
            case 1:
                initLeftLegStyleA();
                break;
            default:
                break;
        }
        // Reports legIndex even when it stays -1, so the leg listener also hears when no row was
        // lit.
        if (null != legListener && !suppressCallback) {
            legListener.onLegPolicySelected(legIndex);
        }
    }


    public void setStockItems(List<StockItemData> stockItems) {
        // Replaces the rows but leaves the selection indexes and the new entries' type codes as
        // given; call resetSelection and setPolicyStyle afterwards to recompute them.
        this.stockItems.clear();
        this.stockItems.addAll(stockItems);
        notifyDataSetChanged();
    }

    /**
     * Only clears the indexes: type codes and icons stay until the next setPolicyStyle rewrites
     * them, and no listener is called.
     */
    public void resetSelection() {
        legIndex = -1;
        leftIndex = -1;
        rightIndex = -1;
    }


    /**
     * 策略下单逻辑
     */
    //policyStyle: 9, 11
    private void selectPreviousLightPair() {
        int index = 0;
        for (StockItemData itemData : stockItems) {
            // While both indexes are -1, takes the first lit row after row 0 as left and the row
            // before it as right, so a lit row 0 is skipped. Example: lit row 2 gives left 2,
            // right 1; with no usable lit row both stay -1.
            if (itemData.isLight && leftIndex == -1 && rightIndex == -1) {
                if (index > 0) {
                    leftIndex = index;
                    rightIndex = index - 1;
                }
            }
            ++index;
        }
        refreshRangeForward();
    }

    /**
     * 策略下单逻辑
     */
    //policyStyle: 8, 10
    private void selectNeighborLightPair() {
        int index = 0;
        int count = stockItems.size();
        for (StockItemData itemData : stockItems) {
            // Pairs the first lit row with the next row, or with the previous one when it is the
            // last row. Example: 5 rows with row 4 lit give left 3, right 4; row 1 lit gives left
            // 1, right 2. A one-row list with row 0 lit gives left -1, right 0.
            if (itemData.isLight && leftIndex == -1 && rightIndex == -1) {
                if (index == count - 1) {
                    leftIndex = index - 1;
                    rightIndex = index;
                } else {
                    leftIndex = index;
                    rightIndex = index + 1;
                }
            }
            ++index;
        }
        refreshRangeBackward();
    }

    /**
     * 策略下单逻辑
     */
    //policyStyle: 12
    private void applyPolicyStyle12() {
        int index = 0;
        for (StockItemData itemData : stockItems) {
            // The first lit row, found while both indexes are -1, gets both selections; otherwise
            // each side keeps its index. Style 12 draws the left side with types 2/1 and the right
            // side with 4/3.
            if (itemData.isLight && leftIndex == -1 && rightIndex == -1) {
                leftIndex = index;
                rightIndex = index;
                itemData.leftType = 2;
                itemData.rightType = 4;
            } else {
                if (leftIndex == index) {
                    itemData.leftType = 2;
                } else {
                    itemData.leftType = 1;
                }

                if (rightIndex == index) {
                    itemData.rightType = 4;
                } else {
                    itemData.rightType = 3;
                }
            }
            ++index;
        }
        // May report (-1, -1) when no row is lit and no pair was kept.
        if (null != policyListener && !suppressCallback) {
            policyListener.onPolicySelected(leftIndex, rightIndex);
        }
    }

    /**
     * 策略下单逻辑
     */
    //policyStyle: 13
    private void applyPolicyStyle13() {
        int index = 0;
        for (StockItemData itemData : stockItems) {
            // Same pass as style 12, but the left side uses types 4/3 and the right side 2/1.
            if (itemData.isLight && leftIndex == -1 && rightIndex == -1) {
                leftIndex = index;
                rightIndex = index;
                itemData.leftType = 4;
                itemData.rightType = 2;
            } else {
                if (leftIndex == index) {
                    itemData.leftType = 4;
                } else {
                    itemData.leftType = 3;
                }

                if (rightIndex == index) {
                    itemData.rightType = 2;
                } else {
                    itemData.rightType = 1;
                }
            }
            ++index;
        }
        if (null != policyListener && !suppressCallback) {
            policyListener.onPolicySelected(leftIndex, rightIndex);
        }
    }

    /**
     * 策略下单逻辑
     */
    //policyStyle: 7
    private void applyPolicyStyle7() {
        int index = 0;
        for (StockItemData itemData : stockItems) {
            // Same pass as style 12, with both sides using types 4/3.
            if (itemData.isLight && leftIndex == -1 && rightIndex == -1) {
                leftIndex = index;
                rightIndex = index;
                itemData.leftType = 4;
                itemData.rightType = 4;
            } else {
                if (leftIndex == index) {
                    itemData.leftType = 4;
                } else {
                    itemData.leftType = 3;
                }

                if (rightIndex == index) {
                    itemData.rightType = 4;
                } else {
                    itemData.rightType = 3;
                }
            }
            ++index;
        }
        if (null != policyListener && !suppressCallback) {
            policyListener.onPolicySelected(leftIndex, rightIndex);
        }
    }

    /**
     * 策略下单逻辑
     */
    //policyStyle: 6
    private void applyPolicyStyle6() {
        int index = 0;
        for (StockItemData itemData : stockItems) {
            // Same pass as style 12, with both sides using types 2/1.
            if (itemData.isLight && leftIndex == -1 && rightIndex == -1) {
                leftIndex = index;
                rightIndex = index;
                itemData.leftType = 2;
                itemData.rightType = 2;
            } else {
                if (leftIndex == index) {
                    itemData.leftType = 2;
                } else {
                    itemData.leftType = 1;
                }

                if (rightIndex == index) {
                    itemData.rightType = 2;
                } else {
                    itemData.rightType = 1;
                }
            }
            ++index;
        }
        if (null != policyListener && !suppressCallback) {
            policyListener.onPolicySelected(leftIndex, rightIndex);
        }
    }


    /**
     * 策略下单逻辑
     */
    //policyStyle: 6, 7, 12, 13
    private void changeLeftSelection(int pos) {
        // leftIndex or rightIndex may be -1 when no row was selected; no old row is cleared then.
        // Styles 6 and 7 move only the left side. Styles 12 and 13 move both sides to pos so they
        // stay on one row.
        if (pos == leftIndex) {
            return;
        }
        // Example for style 12 with left 1 and right 1: a tap on row 3 sets row 1 to leftType 1
        // and rightType 3, sets row 3 to leftType 2 and rightType 4, and moves both indexes to 3.
        switch (policyStyle) {
            case 6:
                if (leftIndex != -1) stockItems.get(leftIndex).leftType = 1;
                stockItems.get(pos).leftType = 2;
                leftIndex = pos;
                break;
            case 7:
                if (leftIndex != -1) stockItems.get(leftIndex).leftType = 3;
                stockItems.get(pos).leftType = 4;
                leftIndex = pos;
                break;
            case 12:
                if (leftIndex != -1) stockItems.get(leftIndex).leftType = 1;
                stockItems.get(pos).leftType = 2;
                if (rightIndex != -1) stockItems.get(rightIndex).rightType = 3;
                stockItems.get(pos).rightType = 4;
                leftIndex = pos;
                rightIndex = pos;
                break;
            case 13:
                if (leftIndex != -1) stockItems.get(leftIndex).leftType = 3;
                stockItems.get(pos).leftType = 4;
                if (rightIndex != -1) stockItems.get(rightIndex).rightType = 1;
                stockItems.get(pos).rightType = 2;
                leftIndex = pos;
                rightIndex = pos;
                break;
            default:
                break;
        }
        // pos now equals leftIndex, so the listener gets the updated pair.
        if (null != policyListener && !suppressCallback) {
            policyListener.onPolicySelected(pos, rightIndex);
        }
    }

    /**
     * 策略下单逻辑
     */
    //policyStyle: 6, 7, 12, 13
    private void changeRightSelection(int pos) {
        // Mirror of changeLeftSelection for the right icon, with the same handling of -1.
        if (pos == rightIndex) {
            return;
        }
        switch (policyStyle) {
            case 6:
                if (rightIndex != -1) stockItems.get(rightIndex).rightType = 1;
                stockItems.get(pos).rightType = 2;
                rightIndex = pos;
                break;
            case 7:
                if (rightIndex != -1) stockItems.get(rightIndex).rightType = 3;
                stockItems.get(pos).rightType = 4;
                rightIndex = pos;
                break;
            case 12:
                if (leftIndex != -1) stockItems.get(leftIndex).leftType = 1;
                stockItems.get(pos).leftType = 2;
                if (rightIndex != -1) stockItems.get(rightIndex).rightType = 3;
                stockItems.get(pos).rightType = 4;
                leftIndex = pos;
                rightIndex = pos;
                break;
            case 13:
                if (leftIndex != -1) stockItems.get(leftIndex).leftType = 3;
                stockItems.get(pos).leftType = 4;
                if (rightIndex != -1) stockItems.get(rightIndex).rightType = 1;
                stockItems.get(pos).rightType = 2;
                leftIndex = pos;
                rightIndex = pos;
                break;
            default:
                break;
        }
        if (null != policyListener && !suppressCallback) {
            policyListener.onPolicySelected(leftIndex, pos);
        }
    }


    /**
     * 策略下单逻辑
     */
    //policyStyle: 9, 11
    private void updateLeftSelection(int pos) {
        // No range check here: refreshRangeForward leaves left icons enabled only on rows after
        // rightIndex in the drawn list, so only those rows can be tapped.
        if (pos == leftIndex) {
            return;
        }
        leftIndex = pos;
        refreshRangeForward();
    }

    /**
     * 策略下单逻辑
     */
    //policyStyle: 9, 11
    private void updateRightSelection(int pos) {
        // Likewise, the right icons are enabled only on rows before leftIndex.
        if (pos == rightIndex) {
            return;
        }
        rightIndex = pos;
        refreshRangeForward();
    }

    /**
     * 策略下单逻辑
     */
    //policyStyle: 8, 10
    private void updateLeftSelectionRange(int pos) {
        // refreshRangeBackward enables left icons only on rows before rightIndex, which limits
        // what pos can be.
        if (pos == leftIndex) {
            return;
        }
        leftIndex = pos;
        refreshRangeBackward();
    }

    /**
     * 策略下单逻辑
     */
    //policyStyle: 8, 10
    private void updateRightSelectionRange(int pos) {
        // Right icons are enabled only on rows after leftIndex under refreshRangeBackward.
        if (pos == rightIndex) {
            return;
        }
        rightIndex = pos;
        refreshRangeBackward();
    }


    /**
     * 策略下单逻辑
     */
    //policyStyle: 9, 11
    private void refreshRangeForward() {
        // Left icons are active on rows after rightIndex and right icons on rows before leftIndex,
        // so left stays after right; other rows get type 0. Example: 5 rows with left 2 and right
        // 1 give leftType 0,0,2,1,1 and rightType 3,4,0,0,0. With both -1, every row gets leftType
        // 1 and rightType 0.
        int index = 0;
        for (StockItemData itemData : stockItems) {
            if (index > rightIndex) {
                if (leftIndex == index) {
                    itemData.leftType = 2;
                } else {
                    itemData.leftType = 1;
                }
            } else {
                itemData.leftType = 0;
            }

            if (index < leftIndex) {
                if (index == rightIndex) {
                    itemData.rightType = 4;
                } else {
                    itemData.rightType = 3;
                }
            } else {
                itemData.rightType = 0;
            }

            ++index;
        }

        if (null != policyListener && !suppressCallback) {
            policyListener.onPolicySelected(leftIndex, rightIndex);
        }
    }

    /**
     * 策略下单逻辑
     */
    //policyStyle: 8, 10
    private void refreshRangeBackward() {
        // Opposite order: left icons on rows before rightIndex and right icons on rows after
        // leftIndex, so left stays before right. Example: 5 rows with left 1 and right 2 give
        // leftType 1,2,0,0,0 and rightType 0,0,4,3,3.
        int index = 0;
        for (StockItemData itemData : stockItems) {
            if (index < rightIndex) {
                if (leftIndex == index) {
                    itemData.leftType = 2;
                } else {
                    itemData.leftType = 1;
                }
            } else {
                itemData.leftType = 0;
            }

            if (index > leftIndex) {
                if (index == rightIndex) {
                    itemData.rightType = 4;
                } else {
                    itemData.rightType = 3;
                }
            } else {
                itemData.rightType = 0;
            }

            ++index;
        }
        if (null != policyListener && !suppressCallback) {
            policyListener.onPolicySelected(leftIndex, rightIndex);
        }
    }


    /**
     * 单腿下单逻辑
     */
    //policyStyle: 1, 2, 5
    private void changeLegSelection(int pos) {
        // Styles 1 and 5 use sell images on the left, and style 2 uses buy images. legIndex is
        // -1 when no row was selected, and then no old row is cleared.
        if (pos == legIndex) {
            return;
        }
        switch (policyStyle) {
            case 1:
            case 5:
                if (legIndex != -1) stockItems.get(legIndex).leftType = 3;
                stockItems.get(pos).leftType = 4;
                break;
            case 2:
                if (legIndex != -1) stockItems.get(legIndex).leftType = 1;
                stockItems.get(pos).leftType = 2;
                break;

            default:
                break;
        }
        legIndex = pos;
        if (null != legListener && !suppressCallback) {
            legListener.onLegPolicySelected(pos);
        }
    }

    /**
     * Sets the style and callback suppression, runs that style's init pass, then redraws. The pass
     * keeps any index already set, so call resetSelection first to choose from the lit rows again;
     * an unknown style changes no rows.
     */
    public void setPolicyStyle(int style, boolean suppress) {
        policyStyle = style;
        suppressCallback = suppress;
        switch (policyStyle) {
            case 0:
            case 3:
            case 4:
            case 1:
            case 5:
            case 2:
                initPolicyStyle();
                break;
            case 6:
                applyPolicyStyle6();
                break;
            case 7:
                applyPolicyStyle7();
                break;
            case 12:
                applyPolicyStyle12();
                break;
            case 13:
                applyPolicyStyle13();
                break;
            case 8:
            case 10:
                selectNeighborLightPair();
                break;
            case 9:
            case 11:
                selectPreviousLightPair();
                break;
            default:
                break;
        }
        notifyDataSetChanged();
    }

    /**
     * Maps a type code to an icon: 0 is the plain box, 1 and 2 the buy pair, 3 and 4 the sell
     * pair, with the even code as the selected image; any other code hides the icon.
     */
    private void setTypeImage(int type, ImageView imageView) {

        if (type == 0) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.mipmap.policy_cb_normal);
        } else if (type == 1) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.mipmap.policy_cb_buy_normal);
        } else if (type == 2) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.mipmap.policy_cb_buy);
        } else if (type == 3) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.mipmap.policy_cb_sell_normal);
        } else if (type == 4) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.mipmap.policy_cb_sell);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty list clears all upper overlays.
     */
    public void setUpperBgItems(List<StockItemData> upperBgItems) {
        this.upperBgItems.clear();
        if (upperBgItems != null && upperBgItems.size() > 0) {
            this.upperBgItems.addAll(upperBgItems);
        }
        notifyDataSetChanged();
    }

    /**
     * Same rules as setUpperBgItems, for the lower overlays.
     */
    public void setLowerBgItems(List<StockItemData> lowerBgItems) {
        this.lowerBgItems.clear();
        if (lowerBgItems != null && lowerBgItems.size() > 0) {
            this.lowerBgItems.addAll(lowerBgItems);
        }
        notifyDataSetChanged();
    }
}
