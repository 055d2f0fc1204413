/*
 * Shows a full-width price keyboard popup where the user either picks one of twelve named price
 * types or types a number, and reports each change through KbPriceClickListener. The state lives
 * in priceType, inputBuffer and hasInput. A type button clears the buffer and sets hasInput false.
 * Digit, point, delete, plus and minus keys edit the buffer, and hasInput stays true until the
 * buffer is emptied. The constructor inflates the layout, wires listeners in initViews and ends
 * with restoreState, which picks the visible section from mode and the highlighted type button
 * from priceType. Plus and minus do decimal arithmetic at the given precision on a typed number;
 * otherwise they hand the step to the listener for four of the types.
 */
package com.brisavex.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.options.R;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.NumConverter;

import java.math.BigDecimal;

/**
 * Acts as its own click listener for the twelve price-type buttons; the digit and edit keys use
 * the two listener fields declared further down.
 */
public class PricePoupWindow extends PopupWindow implements View.OnClickListener {
    /**
     * Needed only by showAtBottom, which passes it to DensityUtils to get the navigation bar
     * height.
     */
    private Context context;
    private View contentView;            // PopupWindow 根视图
    /**
     * Sections shown or hidden by updateSectionVisibility according to mode.
     */
    LinearLayout shLayout;
    LinearLayout szLayout;
    /**
     * setButtonsSelected addresses these twelve buttons by position, so its argument order must
     * match them. Each is assigned in initViews and must not be used before that runs.
     */
    private Button btnDsj;
    private Button btnGdj;
    private Button btnZtj;
    private Button btnDtj;
    private Button btnSjzx;
    private Button btnSjfok;
    private Button btnSjioc;
    private Button btnSz1;
    private Button btnSz2;
    private Button btnSz3;
    private Button btnSz4;
    private Button btnSz5;

    /**
     * Null until setPriceClickListener is called; every callback site checks for null, so key
     * presses before then only change local state.
     */
    private KbPriceClickListener priceClickListener;     // 回调
    /**
     * Digit keys keep this at seven characters or fewer; plus and minus replace the whole content
     * with a rescaled decimal string.
     */
    private StringBuilder inputBuffer = new StringBuilder();               // 输入框内的内容
    /**
     * Holds one of the twelve labels while hasInput is false. When the constructor or restoreState
     * gets hasInput true, the same argument is the typed number and is copied into inputBuffer.
     * Typing digits does not update this field, so after deleting the buffer back to empty, plus
     * and minus act on the last label stored here.
     */
    private String priceType = "";                  // 当前价格类型
    /**
     * Switches plus and minus between arithmetic on inputBuffer (true) and delegation through
     * onStepRequested (false).
     */
    private boolean hasInput = false;               // 当前价格是否为手动输入的数字
    /**
     * Decimal places used both for the step from NumConverter.Int2Decimal and for the setScale of
     * plus and minus results.
     */
    private int precision = 1;                      // 输入框精度
    /**
     * Compared with 1 and 18 to show shLayout and with 2 and 19 to show szLayout; any other value
     * hides both.
     */
    private int mode;                               // 市场类型


    /**
     * touchable is passed to setFocusable, not setTouchable. When hasInput is true the buffer is
     * seeded here, and restoreState later replaces its whole content with the same text, so the
     * value is not doubled.
     */
    public PricePoupWindow(Context context, String priceType, boolean hasInput, int precision, int mode, boolean touchable) {
        super();
        this.context = context;
        this.hasInput = hasInput;
        this.priceType = priceType;
        this.precision = precision;
        this.mode = mode;
        if (hasInput) {//初始化inputBuffer
            inputBuffer.append(priceType);
        }

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the popup's size comes from the setWidth and setHeight
        // calls below.
        contentView = inflater.inflate(R.layout.ql_keyboard_price_new, null);  // 设置popwindow显示的视图
        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setFocusable(touchable);
        setOutsideTouchable(false);   //外部点击不关闭ppw
        setBackgroundDrawable(new ColorDrawable(0x00000000));      // 透明背景
        update();
        // 动画
        setAnimationStyle(android.R.style.Animation_Dialog);

        // The dismiss icon closes the popup without any callback and leaves priceType and
        // inputBuffer as they were.
        contentView.findViewById(R.id.iv_dismiss).setOnClickListener((v) -> {
            dismiss();
        });

        // Must run before any click or restoreState call, because setButtonsSelected dereferences
        // the button fields assigned there.
        initViews();
    }

    /**
     * Picks the label, highlights that single button, drops any typed number and reports the
     * label. A click whose id matches none of the branches still clears the buffer and reports the
     * unchanged priceType.
     */
    @Override
    public void onClick(View view) {
        hasInput = false;
        int id = view.getId();
        if (id == R.id.btn_dsj) {
            priceType = "对手价";
            setButtonsSelected(true, false, false, false, false, false, false, false, false, false, false, false);
        } else if (id == R.id.btn_gdj) {
            priceType = "挂单价";
            setButtonsSelected(false, true, false, false, false, false, false, false, false, false, false, false);
        } else if (id == R.id.btn_ztj) {
            priceType = "涨停价";
            setButtonsSelected(false, false, true, false, false, false, false, false, false, false, false, false);
        } else if (id == R.id.btn_dtj) {
            priceType = "跌停价";
            setButtonsSelected(false, false, false, true, false, false, false, false, false, false, false, false);
        } else if (id == R.id.btn_sjzx) {
            priceType = "市价转限";
            setButtonsSelected(false, false, false, false, true, false, false, false, false, false, false, false);
        } else if (id == R.id.btn_sjfok) {
            priceType = "市价FOK";
            setButtonsSelected(false, false, false, false, false, true, false, false, false, false, false, false);
        } else if (id == R.id.btn_sjioc) {
            priceType = "市价IOC";
            setButtonsSelected(false, false, false, false, false, false, true, false, false, false, false, false);
        } else if (id == R.id.btn_sz1) {
            priceType = "对方最优价";
            setButtonsSelected(false, false, false, false, false, false, false, true, false, false, false, false);
        } else if (id == R.id.btn_sz2) {
            priceType = "本方最优价";
            setButtonsSelected(false, false, false, false, false, false, false, false, true, false, false, false);
        } else if (id == R.id.btn_sz3) {
            priceType = "即时成交剩余撤销";
            setButtonsSelected(false, false, false, false, false, false, false, false, false, true, false, false);
        } else if (id == R.id.btn_sz4) {
            priceType = "五档即成剩撤";
            setButtonsSelected(false, false, false, false, false, false, false, false, false, false, true, false);
        } else if (id == R.id.btn_sz5) {
            priceType = "全额成交或撤销";
            setButtonsSelected(false, false, false, false, false, false, false, false, false, false, false, true);
        }

        // Clearing here makes the next digit key start a new number instead of extending the old
        // one.
        inputBuffer.delete(0, inputBuffer.length());
        if (priceClickListener != null) {
            priceClickListener.onPriceChanged(priceType);
        }
    }

    /**
     * The two conditions can't both hold for one mode, so at most one section is visible; e.g.
     * mode 18 shows only shLayout, and mode 5 shows neither.
     */
    private void updateSectionVisibility() {
        shLayout.setVisibility(View.GONE);
        szLayout.setVisibility(View.GONE);

        shLayout.setVisibility(mode == 1 || mode == 18 ? View.VISIBLE : View.GONE);
        szLayout.setVisibility(mode == 2 || mode == 19 ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置显示在某个view之上
     *
     * @param view
     */
    public void showAboveView(View view) {
        int[] location = new int[2];

        // measure(0, 0) passes UNSPECIFIED specs, so the content reports its natural height before
        // the popup is laid out; that height is needed to place the popup above the anchor.
        contentView.measure(0, 0);
        int popHeight = contentView.getMeasuredHeight();

        view.getLocationOnScreen(location);
        // Works as a toggle: calling it while the popup is showing dismisses it instead of moving
        // it.
        if (!isShowing()) {
            // Gravity.NO_GRAVITY places by screen coordinates. y = anchor top minus popup height puts the
            // popup's bottom edge on the anchor's top, e.g. anchor at 1500 and height 600 gives
            // 900.
            showAtLocation(view, Gravity.NO_GRAVITY, 0, location[1] - popHeight);
        } else {
            dismiss();
        }
    }

    private void initViews() {
        shLayout = contentView.findViewById(R.id.ll_sh);
        szLayout = contentView.findViewById(R.id.ll_sz);

        // Visibility is set before the buttons are looked up; restoreState at the end of this
        // method sets it again from the same mode.
        updateSectionVisibility();

        btnDsj = (Button) contentView.findViewById(R.id.btn_dsj);
        btnGdj = (Button) contentView.findViewById(R.id.btn_gdj);
        btnZtj = (Button) contentView.findViewById(R.id.btn_ztj);
        btnDtj = (Button) contentView.findViewById(R.id.btn_dtj);
        btnSjzx = (Button) contentView.findViewById(R.id.btn_sjzx);
        btnSjfok = (Button) contentView.findViewById(R.id.btn_sjfok);
        btnSjioc = (Button) contentView.findViewById(R.id.btn_sjioc);

        btnSz1 = contentView.findViewById(R.id.btn_sz1);
        btnSz2 = contentView.findViewById(R.id.btn_sz2);
        btnSz3 = contentView.findViewById(R.id.btn_sz3);
        btnSz4 = contentView.findViewById(R.id.btn_sz4);
        btnSz5 = contentView.findViewById(R.id.btn_sz5);

        btnDsj.setOnClickListener(this);
        btnGdj.setOnClickListener(this);
        btnZtj.setOnClickListener(this);
        btnDtj.setOnClickListener(this);
        btnSjzx.setOnClickListener(this);
        btnSjfok.setOnClickListener(this);
        btnSjioc.setOnClickListener(this);
        btnSz1.setOnClickListener(this);
        btnSz2.setOnClickListener(this);
        btnSz3.setOnClickListener(this);
        btnSz4.setOnClickListener(this);
        btnSz5.setOnClickListener(this);

        // All eleven digit and point keys share one listener that dispatches on the view id;
        // delete, plus and minus share another.
        contentView.findViewById(R.id.btn_0).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_1).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_2).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_3).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_4).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_5).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_6).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_7).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_8).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_9).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.iv_point).setOnClickListener(digitClickListener);

        contentView.findViewById(R.id.iv_del).setOnClickListener(editClickListener);
        contentView.findViewById(R.id.iv_plus).setOnClickListener(editClickListener);
        contentView.findViewById(R.id.iv_minus).setOnClickListener(editClickListener);

        // 恢复面板显示
        restoreState(priceType, hasInput, precision, mode);
    }

    /*
     *  数字及小数点按键
     */
    private View.OnClickListener digitClickListener = new View.OnClickListener() {
        // Appends one character, then marks the entry as typed, clears every type highlight and
        // reports the whole buffer.
        @Override
        public void onClick(View v) {
            // Caps the buffer at seven characters, decimal point included; e.g. "1234.56" accepts
            // no further key.
            if (inputBuffer.length() >= 7) {
                return;
            }

            int id = v.getId();
            // 0
            if (id == R.id.btn_0) {
                // A buffer that is exactly "0" accepts no further digit, so "05" or "00" can't
                // form; only the point key can follow, giving "0.".
                if (inputBuffer.length() == 1 && TextUtils.equals("0", inputBuffer.toString())) {
                    return;
                }

                inputBuffer.append("0");
            } else if (id == R.id.btn_1) {
                if (inputBuffer.length() == 1 && TextUtils.equals("0", inputBuffer.toString())) {
                    return;
                }

                inputBuffer.append("1");
            } else if (id == R.id.btn_2) {
                if (inputBuffer.length() == 1 && TextUtils.equals("0", inputBuffer.toString())) {
                    return;
                }

                inputBuffer.append("2");
            } else if (id == R.id.btn_3) {
                if (inputBuffer.length() == 1 && TextUtils.equals("0", inputBuffer.toString())) {
                    return;
                }

                inputBuffer.append("3");
            } else if (id == R.id.btn_4) {
                if (inputBuffer.length() == 1 && TextUtils.equals("0", inputBuffer.toString())) {
                    return;
                }

                inputBuffer.append("4");
            } else if (id == R.id.btn_5) {
                if (inputBuffer.length() == 1 && TextUtils.equals("0", inputBuffer.toString())) {
                    return;
                }

                inputBuffer.append("5");
            } else if (id == R.id.btn_6) {
                if (inputBuffer.length() == 1 && TextUtils.equals("0", inputBuffer.toString())) {
                    return;
                }

                inputBuffer.append("6");
            } else if (id == R.id.btn_7) {
                if (inputBuffer.length() == 1 && TextUtils.equals("0", inputBuffer.toString())) {
                    return;
                }

                inputBuffer.append("7");
            } else if (id == R.id.btn_8) {
                if (inputBuffer.length() == 1 && TextUtils.equals("0", inputBuffer.toString())) {
                    return;
                }

                inputBuffer.append("8");
            } else if (id == R.id.btn_9) {
                if (inputBuffer.length() == 1 && TextUtils.equals("0", inputBuffer.toString())) {
                    return;
                }

                inputBuffer.append("9");
            } else if (id == R.id.iv_point) {
                // The point needs at least one character before it and may appear only once, so
                // ".5" and "1.2.3" can't be typed.
                if (inputBuffer.length() == 0) {
                    return;
                }
                // 已经存在小数点
                if (inputBuffer.toString().contains(".")) {
                    return;
                }
                inputBuffer.append(".");
            }

            // Any accepted key makes the entry a typed number, which is why no type button stays
            // highlighted.
            hasInput = true;
            setButtonsSelected(false, false, false,
                    false, false, false, false, false,
                    false, false, false, false);

            // 回调
            if (priceClickListener != null) {
                priceClickListener.onPriceChanged(inputBuffer.toString());
            }
        }
    };

    /**
     * Toggles like showAboveView but anchors to the bottom edge. Only on API level 21 is the popup
     * raised by the navigation bar height that DensityUtils reports.
     */
    public void showAtBottom(View view) {
        if (!isShowing()) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                showAtLocation(view, Gravity.BOTTOM, 0,
                        DensityUtils.getNavigationBarHeight(context));
            } else {
                showAtLocation(view, Gravity.BOTTOM, 0, 0);
            }
        } else {
            dismiss();
        }
    }

    /**
     * When hasInput is false the buffer is left untouched, so earlier typed text stays and the
     * next digit extends it.
     */
    public void restoreState(String priceType, boolean hasInput, int precision, int mode) {
        // 恢复状态
        this.priceType = priceType;
        this.hasInput = hasInput;
        this.precision = precision;
        this.mode = mode;

        if (hasInput) {
            inputBuffer.replace(0, inputBuffer.length(), priceType);
        }

        updateSectionVisibility();

        // 面板上按钮全部清空
        setButtonsSelected(false, false, false,
                false, false, false, false, false,
                false, false, false, false);

        // 恢复面板显示
        if (hasInput || StringUtils.isEmpty(priceType)) {
            // A typed number or an empty label leaves every button unhighlighted.
            return;
        }

        // Labels are compared after trim, so surrounding spaces still match; a label matching none
        // of the twelve leaves all buttons unhighlighted.
        if (StringUtils.equals("对手价", priceType.trim())) {
            setButtonsSelected(true, false, false,
                    false, false, false, false, false,
                    false, false, false, false);
        } else if (StringUtils.equals("挂单价", priceType.trim())) {
            setButtonsSelected(false, true, false,
                    false, false, false, false, false,
                    false, false, false, false);
        } else if (StringUtils.equals("涨停价", priceType.trim())) {
            setButtonsSelected(false, false, true,
                    false, false, false, false, false,
                    false, false, false, false);
        } else if (StringUtils.equals("跌停价", priceType.trim())) {
            setButtonsSelected(false, false, false,
                    true, false, false, false, false,
                    false, false, false, false);
        } else if (StringUtils.equals("市价转限", priceType.trim())) {
            setButtonsSelected(false, false, false,
                    false, true, false, false, false,
                    false, false, false, false);
        } else if (StringUtils.equals("市价FOK", priceType.trim())) {
            setButtonsSelected(false, false, false,
                    false, false, true, false, false,
                    false, false, false, false);
        } else if (StringUtils.equals("市价IOC", priceType.trim())) {
            setButtonsSelected(false, false, false,
                    false, false, false, true, false,
                    false, false, false, false);
        } else if (StringUtils.equals("对方最优价", priceType.trim())) {
            setButtonsSelected(false, false, false,
                    false, false, false, false, true,
                    false, false, false, false);
        } else if (StringUtils.equals("本方最优价", priceType.trim())) {
            setButtonsSelected(false, false, false,
                    false, false, false, false, false,
                    true, false, false, false);
        } else if (StringUtils.equals("即时成交剩余撤销", priceType.trim())) {
            setButtonsSelected(false, false, false,
                    false, false, false, false, false,
                    false, true, false, false);
        } else if (StringUtils.equals("五档即成剩撤", priceType.trim())) {
            setButtonsSelected(false, false, false,
                    false, false, false, false, false,
                    false, false, true, false);
        } else if (StringUtils.equals("全额成交或撤销", priceType.trim())) {
            setButtonsSelected(false, false, false,
                    false, false, false, false, false,
                    false, false, false, true);
        }
    }

    /**
     * Arguments map by position to the twelve fields: the seven general buttons first, then btnSz1
     * to btnSz5. Each call rewrites every button, so a single true gives an exclusive highlight.
     */
    private void setButtonsSelected(boolean btnDsj, boolean btnGdj, boolean btnZtj, boolean btnDtj,
                                    boolean btnSjzx, boolean btnSjfok, boolean btnSjioc,
                                    boolean btnSz1, boolean btnSz2, boolean btnSz3, boolean btn4, boolean btn5) {

        this.btnDsj.setSelected(btnDsj);
        this.btnGdj.setSelected(btnGdj);
        this.btnZtj.setSelected(btnZtj);
        this.btnDtj.setSelected(btnDtj);
        this.btnSjzx.setSelected(btnSjzx);
        this.btnSjfok.setSelected(btnSjfok);
        this.btnSjioc.setSelected(btnSjioc);

        this.btnSz1.setSelected(btnSz1);
        this.btnSz2.setSelected(btnSz2);
        this.btnSz3.setSelected(btnSz3);
        this.btnSz4.setSelected(btn4);
        this.btnSz5.setSelected(btn5);
    }

    private View.OnClickListener editClickListener = new View.OnClickListener() {
        // Delete trims one character, and plus and minus step a typed number or delegate. Any
        // branch that reaches the end reports the buffer, even when delete has left it empty.
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.iv_del) {                //删除
                if (inputBuffer.length() > 0) {
                    inputBuffer.deleteCharAt(inputBuffer.length() - 1);
                }

                // Emptying the buffer ends typed mode, so plus and minus go back to acting on
                // priceType.
                if (inputBuffer.length() == 0) {
                    hasInput = false;
                }
            } else if (id == R.id.iv_plus) {        //加
                // Without a typed number, only 对手价, 挂单价, 涨停价 and 跌停价 ask the listener to step.
                // Other labels, or no listener, make the key a no-op with no onPriceChanged call.
                if (!hasInput) {
                    if (!StringUtils.isEmpty(priceType) && (StringUtils.equals(priceType.trim(), "对手价")
                            || StringUtils.equals(priceType.trim(), "挂单价")
                            || StringUtils.equals(priceType.trim(), "涨停价")
                            || StringUtils.equals(priceType.trim(), "跌停价"))
                            && priceClickListener != null) {
                        priceClickListener.onStepRequested(true);
                    }
                    return;
                }
                // Adds the step string from NumConverter.Int2Decimal and rounds half up to
                // precision decimals; e.g. at precision 2 a sum of 3.105 becomes "3.11".
                // BigDecimal accepts a trailing point, so a buffer like "12." parses.
                String priceStep = new BigDecimal(inputBuffer.toString())
                        .add(new BigDecimal(NumConverter.Int2Decimal(1.0F, precision, precision)))
                        .setScale(precision, BigDecimal.ROUND_HALF_UP).toString();
                // Results of seven characters or more are dropped without any callback, matching
                // the limit on typed input; e.g. "12345.7" is rejected.
                if (priceStep.length() >= 7) {//加后大于6位不在处理
                    return;
                }
                inputBuffer.replace(0, inputBuffer.length(), priceStep);
            } else if (id == R.id.iv_minus) {       //减
                if (!hasInput) {
                    if (!StringUtils.isEmpty(priceType) && (StringUtils.equals(priceType.trim(), "对手价")
                            || StringUtils.equals(priceType.trim(), "挂单价")
                            || StringUtils.equals(priceType.trim(), "涨停价")
                            || StringUtils.equals(priceType.trim(), "跌停价"))
                            && priceClickListener != null) {
                        priceClickListener.onStepRequested(false);
                    }
                    return;
                }

                // Same as plus but subtracting; a result below zero keeps its minus sign, which
                // counts toward the length check below.
                String priceStep = new BigDecimal(inputBuffer.toString())
                        .subtract(new BigDecimal(NumConverter.Int2Decimal(1.0F, precision, precision)))
                        .setScale(precision, BigDecimal.ROUND_HALF_UP).toString();
                if (priceStep.length() >= 7) {//减后大于6位不在处理
                    return;
                }
                inputBuffer.replace(0, inputBuffer.length(), priceStep);
            }

            // The early returns above skip this, so a rejected or delegated step reports nothing.
            if (priceClickListener != null) {
                priceClickListener.onPriceChanged(inputBuffer.toString());
            }
        }
    };

    /**
     * 设置价格类型改变监听
     *
     * @param l
     */
    public void setPriceClickListener(KbPriceClickListener l) {
        // Replaces any earlier listener; passing null silences all callbacks.
        this.priceClickListener = l;
    }

    // 价格点击回调
    public interface KbPriceClickListener {
        /**
         * Receives either a type label from onClick or the buffer text from the digit and edit
         * keys, including an empty string after the last delete.
         */
        void onPriceChanged(String priceType);

        /**
         * isPlus is true for the plus key and false for minus. It is called only when no number is
         * typed and one of the four listed labels is set.
         */
        void onStepRequested(boolean isPlus);
    }
}
