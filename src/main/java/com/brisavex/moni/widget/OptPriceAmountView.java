/*
 * Shows one strategy order's contract name, price and quantity with step buttons and a FOK
 * checkbox, and writes each edit back into the bound CelueOrderList. Clicks on the four step areas
 * go through onClick to increaseValue or decreaseValue. These rewrite the text and then set the
 * bean field through updateOrderField. Typing in the quantity box reaches the same field through a
 * TextWatcher. After each change the registered OnCalculateListener is told to recompute. Edits
 * are stored only after setOrderBean binds a bean, because every write-back returns early while
 * the bean is null.
 */
package com.brisavex.moni.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brisavex.moni.bean.CelueOrderList;
import com.sellalia.options.R;
import com.sellalia.utils.L;

public class OptPriceAmountView extends LinearLayout implements View.OnClickListener {

    private Context context;
    /**
     * Optional; notifyCalculateListener does nothing while it is null.
     */
    private OnCalculateListener calculateListener;

    private TextView nameText;
    private TextView buyText;    // 买入
    private TextView sellText;   // 卖出
    private CheckBox fokCheckBox;
    private TextView priceText;
    private EditText quantityEdit;

    /**
     * Bound order that edits are written into. It stays null until setOrderBean receives a
     * non-null bean, and it is never reset to null afterwards.
     */
    private CelueOrderList orderBean;

    public OptPriceAmountView(Context context) {
        this(context, null);
    }

    public OptPriceAmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Price steps by 0.0001 and is shown with four decimals; quantity steps by 1 and shows no
        // decimals. For the quantity buttons, setText also fires the TextWatcher on quantityEdit,
        // so the listener is called from there as well as here.
        if (id == R.id.ll_ren_gou_price_del) {
            decreaseValue(priceText, 0.0001f, 4);
            notifyCalculateListener();
        } else if (id == R.id.ll_rengou_price_add) {
            increaseValue(priceText, 0.0001f, 4);
            notifyCalculateListener();
        } else if (id == R.id.ll_rengou_quantity_del) {
            decreaseValue(quantityEdit, 1f, 1);
            notifyCalculateListener();
        } else if (id == R.id.ll_rengou_add_quantity) {
            increaseValue(quantityEdit, 1f, 1);
            notifyCalculateListener();
        }
    }

    private void notifyCalculateListener() {
        if (calculateListener != null) {
            calculateListener.onCalculate();
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // The inflated layout is attached to this view, so the findViewById calls below search
        // inside it.
        LayoutInflater.from(context).inflate(R.layout.ql_price_amount_view, this, true);

        nameText = findViewById(R.id._tv_rengou_name);
        buyText = findViewById(R.id.tv_renGouBuy);
        sellText = findViewById(R.id.tv_renGouSell);
        fokCheckBox = findViewById(R.id.cb_renGouFok);
        priceText = findViewById(R.id.tv_rengou_price);
        quantityEdit = findViewById(R.id.et_rengou_quantity);

        LinearLayout reduceBtn1 = findViewById(R.id.ll_ren_gou_price_del);
        LinearLayout increaseBtn1 = findViewById(R.id.ll_rengou_price_add);
        LinearLayout reduceBtn2 = findViewById(R.id.ll_rengou_quantity_del);
        LinearLayout increaseBtn2 = findViewById(R.id.ll_rengou_add_quantity);

        reduceBtn1.setOnClickListener(this);
        increaseBtn1.setOnClickListener(this);
        reduceBtn2.setOnClickListener(this);
        increaseBtn2.setOnClickListener(this);

        // Only the bean's flag is updated here and no recalculation is triggered. setOrderBean
        // does not set the box from the bean.
        fokCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (orderBean == null) {
                    return;
                }
                orderBean.setFokFlag(isChecked ? 1 : 0);
            }
        });

        quantityEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // 价格：0，数量:1
                updateOrderField(1, editable.toString());
                notifyCalculateListener();
            }
        });
    }

    /**
     * The third argument is a mode flag, not an amount: 1 means the quantity box and any other
     * value means the price box. Nothing happens unless the parsed value is above zero, so an
     * empty or unparseable box (read as 0) stays unchanged, and a quantity of 1 drops to 0 and
     * then stops.
     */
    public void decreaseValue(TextView view, float step, int quantity) {
        float currentValue = parseValue(view);
        if (currentValue > 0) {
            currentValue -= step;
            if (quantity == 1) {
                view.setText(String.format("%.0f", currentValue, quantity));
            } else {
                view.setText(String.format("%.4f", currentValue, quantity));
            }
            //更新模型属性
            updateOrderField(quantity, view.getText().toString());
        }
    }

    // 根据买卖方向设置买卖栏背景色
    public void updateBuySellColors(String bstype, TextView tvRenGouBuy, TextView tvRenGouSell) {
        String buy = "买入";
        if (buy.equals(bstype)) {
            tvRenGouBuy.setBackgroundColor(ContextCompat.getColor(context, R.color.ql_red_button));
            tvRenGouSell.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_2));
        } else {
            tvRenGouBuy.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_2));
            tvRenGouSell.setBackgroundColor(ContextCompat.getColor(context, R.color.ql_txbj_put_bg));
        }
    }

    // 增加指定文本框的值，单位为每次增加的步长
    public void increaseValue(TextView view, float step, int quantity) {
        float currentValue = parseValue(view);
        currentValue += step;
        if (quantity == 1) {
            view.setText(String.format("%.0f", currentValue, quantity));
        } else {
            view.setText(String.format("%.4f", currentValue, quantity));
        }
        updateOrderField(quantity, view.getText().toString());
    }

    // 从文本框获取当前值
    private float parseValue(TextView view) {
        String currentText = view.getText().toString().trim();
        TextUtils.isEmpty(currentText);
        float currentValue = 0;
        try {
            currentValue = Float.parseFloat(currentText);
        } catch (NumberFormatException e) {
            L.e(e.getMessage());
        }
        return currentValue;
    }

    /**
     * 更新模型属性
     *
     * @param quantity 当前修改数据类型 -- 0：表示价格 1：表示数量
     * @param value    当前修改后数据值
     */
    private void updateOrderField(int quantity, String value) {
        // Edits made before a bean is bound change only the display.
        if (orderBean == null) {
            return;
        }
        if (quantity == 1) {
            orderBean.setWtNum(value);
        } else {
            orderBean.setWtPrice(value);
        }
    }

    /**
     * 外部使用
     **/
    public void setOrderBean(CelueOrderList orderBean) {
        // A null bean is ignored and the previous binding is kept. Setting the quantity text fires
        // the TextWatcher, which writes the same wtNum back and notifies the listener if one is
        // already set.
        if (orderBean == null) {
            return;
        }
        this.orderBean = orderBean;
        nameText.setText(this.orderBean.getContractName());
        priceText.setText(this.orderBean.getWtPrice());
        quantityEdit.setText(this.orderBean.getWtNum());
        updateBuySellColors(this.orderBean.getBsType(), buyText, sellText);
    }

    public void setListener(OnCalculateListener listener) {
        this.calculateListener = listener;
    }
    /**
     * Takes no arguments, so a listener must read the current values elsewhere, such as from the
     * bound bean.
     */
    public interface OnCalculateListener {
        void onCalculate();
    }
}
