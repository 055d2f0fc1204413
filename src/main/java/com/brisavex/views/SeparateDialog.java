/*
 * A dialog that shows one GroupPositionInfo's combo fields next to a quantity entry. On confirm,
 * it passes a new GroupPositionInfo carrying the entered quantity to a registered listener.
 * newInstance stores the position in a static field, and onCreateView inflates the layout and
 * calls initViews to fill the labels from that field. A text watcher keeps the deposit figure in
 * step with the quantity box. The minus and plus rows step the quantity between 1 and kbsl, and
 * confirm checks the entry against kysl before building the copy it hands on. Without
 * setOrderConfirmListener, confirm only closes the dialog.
 */
package com.brisavex.views;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.common.bean.GroupPositionInfo;
import com.sellalia.options.R;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.NumberUtil;
import com.thefinestartist.utils.log.LogUtil;

import java.math.BigDecimal;

public class SeparateDialog extends DialogFragment implements View.OnClickListener{
    private TextView titleView;
    private TextView codeView;
    private TextView nameView;
    private TextView holdNumView;
    private TextView comboIdView;
    private EditText quantityInput;
    private TextView legNumView;
    private TextView depositView;
    private LinearLayout addLayout;
    private LinearLayout deleteLayout;
    /**
     * Because this field is static, every instance reads whatever the latest newInstance call
     * stored; it is not kept in the fragment's arguments. initViews and the watcher replace null
     * with an empty GroupPositionInfo so later field reads do not throw.
     */
    private static GroupPositionInfo groupPosition;
    private OrderConfirmListerner orderConfirmListener;
    /**
     * The position is recorded before construction because initViews reads the static field when
     * the view is created; there is no constructor argument.
     */
    public static SeparateDialog newInstance(GroupPositionInfo groupPosition) {
        SeparateDialog.groupPosition = groupPosition;
        return new SeparateDialog();
    }
    /**
     * The listener receives a fresh GroupPositionInfo: the entered quantity in kysl, plus market,
     * combo and leg fields copied from the shown position.
     */
    public interface OrderConfirmListerner{
        public void onOrderConfirm(GroupPositionInfo groupPosition);
    }
    private View rootView;

    private void initViews(){
        if(groupPosition==null){
            groupPosition = new GroupPositionInfo();
        }
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        codeView = (TextView) rootView.findViewById(R.id.tv_cldm);
        nameView = (TextView) rootView.findViewById(R.id.tv_clmc);
        comboIdView = (TextView) rootView.findViewById(R.id.tv_comboid);
        holdNumView = (TextView) rootView.findViewById(R.id.tv_kbnum);
        deleteLayout = (LinearLayout) rootView.findViewById(R.id.line_wtnum_del);
        addLayout = (LinearLayout) rootView.findViewById(R.id.line_wtnum_add);
        quantityInput = (EditText) rootView.findViewById(R.id.et_wtnum);
        legNumView = (TextView) rootView.findViewById(R.id.tv_hynum);
        depositView = (TextView) rootView.findViewById(R.id.tv_bzjsq);
        // The initial deposit uses kbsl, the same value placed in the quantity box below, so the
        // two start out consistent.
        depositView.setText(NumConverter.multiply(groupPosition.dwbzjsq, String.valueOf(groupPosition.kbsl),2));
        LinearLayout line_bzjsq = (LinearLayout) rootView.findViewById(R.id.line_bzjsq);

        quantityInput.setText(groupPosition.kbsl+"");
        holdNumView.setText(groupPosition.kbsl+"");
        comboIdView.setText(groupPosition.comboId);
        nameView.setText(groupPosition.comboName);
        codeView.setText(groupPosition.comboCode);
        titleView.setText("解除组合");
        titleView.setTextColor(getResources().getColorStateList(R.color.ql_price_down));
        legNumView.setText(String.valueOf(groupPosition.legCount));
        // Puts the cursor after the prefilled number so typing appends to it.
        quantityInput.setSelection(quantityInput.getText().toString().trim().length());
        // The watcher is attached only after the setText calls above, so the initial fill does not
        // run it; later edits, including those made by adjustQuantity, do.
        quantityInput.addTextChangedListener(quantityWatcher);

        rootView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.btn_confirm).setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        addLayout.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if(viewId == R.id.btn_cancel){
            SeparateDialog.this.dismiss();
        }else if(viewId == R.id.btn_confirm){
            if (orderConfirmListener != null) {
                // kysl falls back to 0 when missing, so the comparison below then rejects any
                // positive entry.
                String kysl = "0";
                if (groupPosition != null && !TextUtils.isEmpty(groupPosition.kysl))
                    kysl = groupPosition.kysl;
                // A non-numeric entry skips the callback but still falls through to dismiss.
                if (StringUtils.isNumeric(quantityInput.getText().toString())) {
                    BigDecimal big1 = new BigDecimal(quantityInput.getText().toString());
                    BigDecimal big2 = new BigDecimal(kysl);
                    // Rejects entries above kysl. For example, with kysl 10 and entry 12,
                    // compareTo gives -1, so a toast is shown and the method returns before
                    // dismiss, leaving the dialog open for correction.
                    if (big2.compareTo(big1) < 0) {
                        Toast.makeText(getContext(), "委托数量大于可报数量!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (groupPosition == null) {
                        groupPosition = new GroupPositionInfo();
                    }
                    // The listener receives this separate object, not the shared static position;
                    // here kysl holds the quantity typed by the user.
                    GroupPositionInfo orderPosition = new GroupPositionInfo();
                    orderPosition.kysl = quantityInput.getText().toString();
                    orderPosition.market = groupPosition.market;
                    orderPosition.comboCode = groupPosition.comboCode;
                    orderPosition.comboName = groupPosition.comboName;
                    orderPosition.comboId = groupPosition.comboId;
                    orderPosition.LegCode1 = groupPosition.LegCode1;
                    orderPosition.LegType1 = groupPosition.LegType1;
                    orderPosition.LegCode2 = groupPosition.LegCode2;
                    orderPosition.LegType2 = groupPosition.LegType2;
                    orderPosition.LegDirect1 = groupPosition.LegDirect1;
                    orderPosition.LegDirect2 = groupPosition.LegDirect2;
                    orderConfirmListener.onOrderConfirm(orderPosition);
                }
            }
            // Reached after a successful callback, a missing listener or a non-numeric entry; only
            // the over-limit case above returns without closing.
            SeparateDialog.this.dismiss();
        }else if(viewId == R.id.line_wtnum_del){
            adjustQuantity(R.id.line_wtnum_del);
        }else if(viewId == R.id.line_wtnum_add){
            adjustQuantity(R.id.line_wtnum_add);
        }
    }

    private final TextWatcher quantityWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty box is treated as 0, so clearing the entry still refreshes the deposit.
            String quantityStr = s.toString();
            if (TextUtils.isEmpty(quantityStr))
                quantityStr = "0";
            if (StringUtils.isNumeric(quantityStr)) {
                if(groupPosition==null){
                    groupPosition = new GroupPositionInfo();
                }
                // Non-numeric text leaves the deposit at its last value.
                depositView.setText(NumConverter.multiply(groupPosition.dwbzjsq, quantityStr, 2));
            }
        }
    };
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature has to be requested before content is added, so this runs ahead of
        // inflation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A ColorDrawable of color 0 makes the dialog window's background transparent.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        rootView = inflater.inflate(R.layout.ql_dialog_separate, container, false);
        initViews();
        return rootView;


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 数量增加和减少
     */
    private void adjustQuantity(int resId) {
        // Empty or non-numeric text is read as 0; from there minus does nothing and plus moves to
        // 1 if kbsl is at least 1.
        String quantityStr = quantityInput.getText().toString().trim();
        if (StringUtils.isEmpty(quantityStr) || !StringUtils.isNumeric(quantityStr)) {
            quantityStr = "0";
        }
        double quantityD;
        try {
            quantityD = Double.parseDouble(quantityStr);
        } catch (Exception e) {
            return ;
        }
        // Truncates any fraction, so a parsed 3.0 becomes 3.
        int quantityInt = (int)quantityD;
        if (resId == R.id.line_wtnum_del) {
            // Keeps the quantity at 1 or above: an entry of 1 or 0 stays unchanged, while 5
            // becomes 4.
            if (quantityInt == 1 || quantityInt == 0) {
                return ;
            }
            quantityInt--;
        } else if (resId == R.id.line_wtnum_add) {
            // If kbsl cannot be parsed, the error is logged and the limit stays 0, so plus leaves
            // any non-negative quantity unchanged.
            double kbsl = 0;
            try {
                kbsl = NumberUtil.parseDouble(groupPosition.kbsl);
            } catch (Exception e) {
                LogUtil.e(e.getMessage());
            }
            // Caps at kbsl: with kbsl 3, entry 2 becomes 3 and entry 3 stays 3. This cap uses
            // kbsl, whereas confirm compares against kysl.
            if (quantityInt >= kbsl) {
                return ;
            }
            quantityInt++;
        }
        // Setting the text fires quantityWatcher, which updates the deposit.
        quantityInput.setText(String.valueOf(quantityInt));
    }

    /**
     * Must be set before the confirm click for any order to be passed on.
     */
    public void setOrderConfirmListener(OrderConfirmListerner listener) {
        orderConfirmListener = listener;
    }

}
