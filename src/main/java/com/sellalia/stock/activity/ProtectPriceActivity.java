/*
 * Lets the user pick a protect-price value, either from six preset buttons or from a typed number,
 * and returns it to the caller. initParams must run before initView, because the button labels
 * depend on isPurchase. initView must run before initData and initListener, which use the views it
 * finds. selectProtectPriceType, resetSelection and the text watcher share iSelect and iLast.
 * onClick on the done view returns either the selected button's tag or the typed value under
 * "protect_price_type" with result code 990.
 */
package com.sellalia.stock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.hstrade.R;
import com.sellalia.utils.L;

/**
 * @描述: 设置保护价
 */
public final class ProtectPriceActivity extends BaseActivity implements View.OnClickListener {


    private EditText etPrice;
    private Button[] btPrices;
    /**
     * Index of the button currently highlighted, so that only it needs un-highlighting when
     * another preset is chosen.
     */
    private int iLast = 0;
    /**
     * Index (0 to 5) of the chosen preset; onClick reads this button's tag as the default answer.
     */
    private int iSelect = 0;
    private TextView tvTitle, tvRight;
    private TextView tvTip;
    private boolean isPurchase = true;//是买入品种
    /**
     * Only the value 1 changes the tip text; -1 is kept when the extra is absent.
     */
    private int gpTypt = -1;//证券类型

    /**
     * Called when a positive number is typed: clears every highlight and resets both indexes to 0.
     * Button 0's tag therefore becomes the fallback if the typed value later stops counting.
     */
    private void resetSelection() {
        iSelect = 0;
        iLast = 0;
        for (Button btPrice : btPrices) {
            btPrice.setSelected(false);
        }
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_protect_price);
    }

    @Override
    public void onReceiveMessage(Message msg) {

    }

    @Override
    protected void initParams() {
        try {
            // If reading the extras throws, the exception is logged and the defaults true and -1
            // stay in place.
            isPurchase = getIntent().getBooleanExtra("isPurchase", true);
            gpTypt = getIntent().getIntExtra("gpTypt", -1);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    @Override
    protected void initData() {
        tvTitle.setText("设置保护价");
        tvRight.setText("完成");
        // Fills the tip format with one of two literal labels: the first when gpTypt is 1, the
        // second for any other value.
        tvTip.setText(String.format(context.getResources().getString(R.string.protect_price_tips), gpTypt == 1 ? "北交所" : "沪市"));
        // iSelect is still 0 here, so the first preset starts highlighted.
        btPrices[iSelect].setSelected(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_back) {
            // Back also returns 990, but with null data, so the caller can only tell it apart from
            // "done" by the missing intent.
            setResult(990, null);
            finish();
        } else if (id == R.id.tv_right) {
            Intent intent = new Intent();
            // The button's tag must be a String, or this cast throws. A typed value wins only when
            // it is non-empty and parses to non-zero: "5" returns "5", while "0" returns the
            // preset tag. Text that is not an int, such as "1.5", makes parseInt throw.
            String s = (String) btPrices[iSelect].getTag();
            String proInput = etPrice.getText().toString();
            if (!TextUtils.isEmpty(proInput) && Integer.parseInt(proInput) != 0) {
                s = proInput;
            }
            intent.putExtra("protect_price_type", s);
            setResult(990, intent);
            finish();
        }
    }

    @Override
    protected void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        tvRight.setVisibility(View.VISIBLE);
        tvTip = (TextView) findViewById(R.id.tv_tip);

        etPrice = (EditText) findViewById(R.id.et_price7);
        // Slots 0 to 5 map to btn_price1 to btn_price6; the same order is used by
        // selectProtectPriceType.
        btPrices = new Button[6];
        btPrices[0] = (Button) findViewById(R.id.btn_price1);
        btPrices[1] = (Button) findViewById(R.id.btn_price2);
        btPrices[2] = (Button) findViewById(R.id.btn_price3);
        btPrices[3] = (Button) findViewById(R.id.btn_price4);
        btPrices[4] = (Button) findViewById(R.id.btn_price5);
        btPrices[5] = (Button) findViewById(R.id.btn_price6);
        if (isPurchase) {
            btPrices[0].setText(getResources().getString(R.string.up_priec));
            btPrices[1].setText(getResources().getString(R.string.protect_price_up_1));
            btPrices[2].setText(getResources().getString(R.string.protect_price_up_2));
            btPrices[3].setText(getResources().getString(R.string.protect_price_up_3));
            btPrices[4].setText(getResources().getString(R.string.protect_price_up_4));
            btPrices[5].setText(getResources().getString(R.string.protect_price_up_5));
        } else {
            btPrices[0].setText(getResources().getString(R.string.down_price));
            btPrices[1].setText(getResources().getString(R.string.protect_price_down_1));
            btPrices[2].setText(getResources().getString(R.string.protect_price_down_2));
            btPrices[3].setText(getResources().getString(R.string.protect_price_down_3));
            btPrices[4].setText(getResources().getString(R.string.protect_price_down_4));
            btPrices[5].setText(getResources().getString(R.string.protect_price_down_5));
        }
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tv_back).setOnClickListener(this);
        tvRight.setOnClickListener(this);
        // Typing any positive integer clears the preset highlights. Emptying the field restores
        // none, although iSelect is 0 and button 0's tag would be returned.
        etPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String string = s.toString();
                if (!TextUtils.isEmpty(string)) {
                    if (Integer.parseInt(string) > 0) {

                        resetSelection();
                    }
                }
            }
        });
    }

    /**
     * Ignores preset taps while the field holds a positive number. An unknown view id leaves
     * iSelect unchanged, so the previous choice is re-highlighted.
     */
    public void selectProtectPriceType(View view) {
        int p = view.getId();
        String proInput = etPrice.getText().toString();
        if (!TextUtils.isEmpty(proInput)) {
            if (Integer.parseInt(proInput) > 0)
                return;
        }
        if (p == R.id.btn_price1) {
            iSelect = 0;
        } else if (p == R.id.btn_price2) {
            iSelect = 1;

        } else if (p == R.id.btn_price3) {
            iSelect = 2;

        } else if (p == R.id.btn_price4) {
            iSelect = 3;

        } else if (p == R.id.btn_price5) {
            iSelect = 4;

        } else if (p == R.id.btn_price6) {
            iSelect = 5;
        }
        // Highlight swap example: iLast 0, tap btn_price4, iSelect becomes 3, button 3 is
        // selected, button 0 is cleared, and iLast becomes 3. Tapping the same button again
        // changes nothing.
        btPrices[iSelect].setSelected(true);
        if (iSelect != iLast) {
            btPrices[iLast].setSelected(false);
            iLast = iSelect;
        }
    }
}
