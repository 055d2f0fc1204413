/*
 * A custom LinearLayout that shows one rise/fall order cell: a total amount, a profit text, a
 * max-profit text, a max-loss amount, a quantity input and an order button. setCell binds a
 * RiseFallCell model, and the AmountTextWatcher then recomputes total and loss as price × quantity
 * on every edit, writing the quantity back into that same model object. The "+" text view and the
 * order button both go through the same input and model, so setCell should be called before the
 * user can type or press anything; until then edits are ignored.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.sellalia.R;
import com.sellalia.utils.L;

import java.util.Locale;

/**
 * 涨跌单元格的自定义view
 */
public class RiseFallCellView extends LinearLayout {

    private TextView txtTotal;
    private TextView profitText;
    private TextView maxProfitText;
    private TextView maxLossText;
    private EditText amountInput;
    private Button placeOrderButton;
    private ImageView upImage;
    private ImageView downImage;
    private LinearLayout placeOrderLayout;
    private LinearLayout borderLayout;
    /**
     * Receives the bound cell when the order button is pressed with a non-zero quantity; with no
     * listener the button does nothing.
     */
    public IPlaceOrder placeOrderListener;
    private TextView addAmountView;

    /**
     * Shared with the watcher, which writes each valid quantity into it, so the caller's
     * RiseFallCell object is changed as the user types.
     */
    private RiseFallCell cell;

    public RiseFallCellView(Context context) {
        super(context);
        init(context);
    }

    public RiseFallCellView(Context context, AttributeSet set) {
        super(context, set);
        init(context);
    }

    /**
     * Kept from init for toasts and for resolving color resources in setColors.
     */
    private Context context;

    /**
     * 设置单元格的颜色
     */
    private void setColors(int backGroundDrawable, int stingColor) {
        // stingColor is a color resource id, resolved through ContextCompat and used for both the
        // button text and the order layout background; backGroundDrawable is a drawable resource
        // for the border.
        placeOrderButton.setTextColor(ContextCompat.getColor(context, stingColor));
        placeOrderLayout.setBackgroundColor(ContextCompat.getColor(context, stingColor));
        borderLayout.setBackgroundResource(backGroundDrawable);

    }

    /**
     * Applies the colors, then shows or hides each arrow; imageDrawable is set only on the down
     * arrow, so the up arrow keeps its layout image.
     */
    public void setStyle(int backGroundDrawable, int stingColor, int imageDrawable, boolean isShowUp, boolean isShowDown) {
        setColors(backGroundDrawable, stingColor);
        upImage.setVisibility(isShowUp ? View.VISIBLE : View.GONE);
        downImage.setVisibility(isShowDown ? View.VISIBLE : View.GONE);
        downImage.setImageResource(imageDrawable);
    }

    private void init(Context context) {
        this.context = context;
        //加载自定义layout的布局
        inflate(context, R.layout.rise_fall_cell_item, this);
        //总计
        txtTotal = (TextView) findViewById(R.id.txt_zjtr);
        //盈亏概率
        profitText = (TextView) findViewById(R.id.txt_ylgl);
        //最大收益
        maxProfitText = (TextView) findViewById(R.id.txt_zdsy);
        //最大可损失
        maxLossText = (TextView) findViewById(R.id.txt_zdks);
        amountInput = (EditText) findViewById(R.id.et_amount);
        // Attached before any cell is bound; while cell is null the watcher does nothing, so text
        // set here is not applied to any model.
        amountInput.addTextChangedListener(new AmountTextWatcher());

        placeOrderButton = (Button) findViewById(R.id.btn_prace_order);

        upImage = (ImageView) findViewById(R.id.image_up);
        downImage = (ImageView) findViewById(R.id.image_down);

        placeOrderLayout = (LinearLayout) findViewById(R.id.btn_place_order);

        borderLayout = (LinearLayout) findViewById(R.id.line_view_border);

        placeOrderButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs both a listener and a bound cell; a zero quantity (e.g. after the input
                // was cleared) shows a toast instead of placing the order.
                if (placeOrderListener != null && cell != null) {
                    if (cell.quantity == 0) {
                        Toast.makeText(context, context.getString(R.string.txt_input_wt_num), Toast.LENGTH_SHORT).show();
                    } else {
                        placeOrderListener.placeOrder(cell);
                    }
                }
            }
        });

        addAmountView = (TextView) findViewById(R.id.txt_amount_add);
        addAmountView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Increments the typed number: empty input becomes "1", "4" becomes "5", and
                // unparsable text also resets to "1". Each setText runs the watcher, so "999"
                // becomes "1000", which is over three characters and is rolled back to the
                // previous quantity with a toast.
                String quantityStr = amountInput.getText().toString();
                if (TextUtils.isEmpty(quantityStr)) {
                    amountInput.setText("1");
                } else {
                    try {
                        int quantity = Integer.parseInt(quantityStr);
                        amountInput.setText(String.valueOf(quantity + 1));
                    } catch (Exception e) {
                        amountInput.setText("1");
                    }
                }
                // Puts the cursor after the last digit so further typing appends.
                amountInput.setSelection(amountInput.getText().length());
            }
        });
    }


    /**
     * 设置单元格的数据
     */
    public void setCell(RiseFallCell cell) {
        try {
            // The cell is stored before any text is set, so the setText on the input below makes
            // the watcher recompute totals against this new cell.
            this.cell = cell;
            // Shows the unit price first; for a non-zero quantity the watcher overwrites this with
            // price × quantity when the input text is set.
            txtTotal.setText(String.format(Locale.CHINA, "%d元", cell.price));
            profitText.setText(cell.profit);
            maxProfitText.setText(cell.limitText);
            // A zero amount is shown without a minus sign, the same rule the watcher uses.
            if (cell.price == 0) {
                maxLossText.setText(String.format(Locale.CHINA, "%d元", cell.price));
            } else {
                maxLossText.setText(String.format(Locale.CHINA, "-%d元", cell.price));
            }
            // With zero quantity both amounts show zero and the input text is left as it was.
            if (cell.quantity == 0) {
                txtTotal.setText("0元");
                maxLossText.setText("0元");
                amountInput.setSelection(0);
            } else {
                amountInput.setText(String.valueOf(cell.quantity));
                amountInput.setSelection(amountInput.getText().length());
            }

        } catch (Exception e) {

            // Any exception, for example from a null cell, is only logged, leaving the views
            // partly updated.
            L.e(e.getMessage());
        }
    }


    /**
     * 用以监测输入框内容改变监听器
     */
    private class AmountTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Recomputes on every edit. Example with price 50: input "3" gives total "150元" and loss
         * "-150元", and cell.quantity becomes 3; empty input counts as 0 and shows "0元" for both.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String ams = s.toString();
            int amStr = 0;
            if (null != cell) {
                try {
                    // More than three characters is rejected: the input is restored to the last
                    // accepted cell.quantity.
                    if (ams.length() > 3) {
                        Toast.makeText(context, context.getString(R.string.txt_max_wt_num), Toast.LENGTH_SHORT).show();
                        // The listener is removed around setText so restoring the text does not
                        // call this method again recursively.
                        amountInput.removeTextChangedListener(this);
                        amountInput.setText(String.valueOf(cell.quantity));
                        amountInput.setSelection(amountInput.getText().length());
                        amountInput.addTextChangedListener(this);
                    } else {
                        if (TextUtils.isEmpty(ams)) {
                            amStr = 0;
                        } else {
                            // Non-digit text makes parseInt throw; the catch only logs it, so
                            // cell.quantity keeps its previous value.
                            amStr = Integer.parseInt(ams);
                        }
                        int total = cell.price * amStr;
                        txtTotal.setText(String.format(Locale.CHINA, "%d元", total));
                        if (total == 0) {
                            maxLossText.setText(String.format(Locale.CHINA, "%d元", total));
                        } else {
                            maxLossText.setText(String.format(Locale.CHINA, "-%d元", total));
                        }
                        cell.quantity = amStr;
                        if (amStr == 0) {
                            /* 光标定位在第一位 */
                            amountInput.setSelection(0);
                        } else {
                            /* 光标定位在最后一位 */
                            amountInput.setSelection(amountInput.getText().length());
                        }
                    }
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }


    public interface IPlaceOrder {

        void placeOrder(RiseFallCell cell);
    }

    /**
     * 单元格的数据模型
     */
    public static class RiseFallCell {

        /**
         * Starts at 1, so a freshly built cell passes the order button's zero check until the user
         * clears the input.
         */
        private int quantity = 1;
        private String code;
        private int price;
        private double ratio;
        /**
         * No setter exists for this field, so the max-profit view shows this initial text.
         */
        private String limitText = "无限";
        private String profit;
        private int maxProfit;
        private int maxLoss;

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public String getCode() {
            return code;
        }

        public double getRatio() {
            return ratio;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public void setMaxLoss(int maxLoss) {
            this.maxLoss = maxLoss;
        }

        public void setRatio(double ratio) {
            this.ratio = ratio;
        }

        public int getMaxProfit() {
            return maxProfit;
        }

        public int getPrice() {
            return price;
        }

        public int getMaxLoss() {
            return maxLoss;
        }

        public void setMaxProfit(int maxProfit) {
            this.maxProfit = maxProfit;
        }

        public void setProfit(String profit) {
            this.profit = profit;
        }

        public int getQuantity() {
            return quantity;
        }
    }
}
