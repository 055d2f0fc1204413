/*
 * Full-width popup of price buttons that passes the tapped button's text to a
 * KbPriceClickListener. The constructor inflates the layout and sets popup properties, then
 * initViews wires six buttons and chooses which are visible from subPriceMode. toggleAtBottom
 * shows the popup at the bottom of the window or dismisses it if already showing. A button tap
 * does not close it; the dismiss icon, a touch outside or toggleAtBottom does.
 */
package com.sellalia.stock.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.sellalia.hstrade.R;

public class PoupWindowPrice extends PopupWindow implements View.OnClickListener {

    // ui
    private View contentView;
    private Button btn1, btn2, btn3, btn4, btn5, btn6;
    /**
     * True shows only buttons 4 and 6; false shows buttons 1 to 5 and hides 6.
     */
    private boolean subPriceMode;
    private KbPriceClickListener clickListener;
    /**
     * Last tapped button text; it keeps its previous value if a clicked view matches none of the
     * six ids.
     */
    private String selectedText;

    public PoupWindowPrice(Context context, boolean subPriceMode) {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Stored before initViews runs, because initViews reads it.
        this.subPriceMode = subPriceMode;

        // get view
        this.contentView = inflater.inflate(R.layout.ql_keyboard_sub_price, null);

        // set view
        this.setContentView(contentView);
        // set width
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // set height
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // set focus able
        this.setFocusable(true);
        // Together with the background drawable set below, lets a touch outside the popup dismiss
        // it; focusable also lets the back key close it.
        this.setOutsideTouchable(true);
        // update
        this.update();
        // set background
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // set animation
        this.setAnimationStyle(android.R.style.Animation_Dialog);

        // find view
        contentView.findViewById(R.id.iv_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PoupWindowPrice.this.dismiss();
            }
        });

        // load view
        initViews();
    }

    private void initViews() {
            // button 1, 2
            btn1 = (Button) contentView.findViewById(R.id.btn_1);
            btn2 = (Button) contentView.findViewById(R.id.btn_2);
            btn1.setOnClickListener(this);
            btn2.setOnClickListener(this);
            // button 3, 4
            btn3 = (Button) contentView.findViewById(R.id.btn_3);
            btn4 = (Button) contentView.findViewById(R.id.btn_4);
            btn3.setOnClickListener(this);
            btn4.setOnClickListener(this);
            //button 5,6
            btn5 = (Button) contentView.findViewById(R.id.btn_5);
            btn6 = (Button) contentView.findViewById(R.id.btn_6);
            btn5.setOnClickListener(this);
            btn6.setOnClickListener(this);
            // Button 4 is visible in both modes, button 6 only in sub-price mode, and buttons 1,
            // 2, 3 and 5 only outside it.
            if (subPriceMode) {
                btn1.setVisibility(View.GONE);
                btn2.setVisibility(View.GONE);
                btn3.setVisibility(View.GONE);
                btn4.setVisibility(View.VISIBLE);
                btn5.setVisibility(View.GONE);
                btn6.setVisibility(View.VISIBLE);
            } else {
                btn1.setVisibility(View.VISIBLE);
                btn2.setVisibility(View.VISIBLE);
                btn3.setVisibility(View.VISIBLE);
                btn4.setVisibility(View.VISIBLE);
                btn5.setVisibility(View.VISIBLE);
                btn6.setVisibility(View.GONE);
            }

    }

    @Override
    public void onClick(View view) {
        // Maps the clicked id to that button's current text and forwards it, so the label text is
        // the value the listener receives.
        int id = view.getId();
        if (id == R.id.btn_1) {
            selectedText = btn1.getText().toString();
        } else if (id == R.id.btn_2) {
            selectedText = btn2.getText().toString();
        } else if (id == R.id.btn_3) {
            selectedText = btn3.getText().toString();
        } else if (id == R.id.btn_4) {
            selectedText = btn4.getText().toString();
        } else if (id == R.id.btn_5) {
            selectedText = btn5.getText().toString();
        } else if (id == R.id.btn_6) {
            selectedText = btn6.getText().toString();
        }

        if (clickListener != null) {
            clickListener.onPriceClick(selectedText);
        }
    }

    /**
     * Show the keyboard or hide it depend on the current stauts
     *
     * @param view hide or show parent view
     */
    public void toggleAtBottom(View view) {
        // Anchored to the bottom with zero offsets; the view only supplies the window to show in.
        if (!this.isShowing()) {
            this.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        } else {
            this.dismiss();
        }
    }

    public void setOnPriceClickListener(KbPriceClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**************************************************************************
     * Inner listeners
     **************************************************************************/

    /**
     * The callback interface that being used to monitor
     * the operation upon clicking event on keyboard view
     */

    public interface KbPriceClickListener {
        /**
         * the callback function for click events on the keyboard
         *
         * @param PriceType text of the clicked button
         */
        public void onPriceClick(String PriceType);
    }

    public void onPriceSelected(String priceSelected) {

    }
}
