/*
 * Bottom sheet dialog that lets the user scroll to one StockWTJGType and reports it on OK.
 * setPickerData must run before the view is created, because onCreateView hands the adapter built
 * there to the ScrollPickerView. Scrolling updates selectedType and selectedPosition; OK passes
 * both to the registered listener and dismisses, while Cancel only dismisses. onStart sizes the
 * sheet to a third of the screen height and turns off hiding by drag.
 */
package com.sellalia.stock.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.sellalia.common.bean.StockWTJGType;
import com.sellalia.hstrade.R;
import com.sellalia.utils.L;
import com.sellalia.widgetmodle.scorllpicker.adapter.ScrollPickerAdapter;
import com.sellalia.widgetmodle.scorllpicker.provider.ADefaultItemViewProvider;
import com.sellalia.widgetmodle.scorllpicker.view.ScrollPickerView;

import java.util.List;

/**
 * Bottom dialog fragment that provides a scroll picker window for users to
 * manually choose a value from the given items list.
 **/
public class BottomScrollPickerView extends BottomSheetDialogFragment {
    private static final String TAG = BottomScrollPickerView.class.getSimpleName();
    /* non-visual variables */
    private StockWTJGType selectedType;
    /**
     * Given to the builder as the initial selection, so a three-item list starts on its middle
     * item. selectedType stays null until the adapter reports a scroll.
     */
    private int selectedPosition = 1;
    /**
     * Null when the no-argument constructor is used, and that null then reaches the adapter
     * builder and the layout manager.
     */
    private final Context context;
    private OnBottomScrollPickerViewListener pickListener;
    private BottomSheetBehavior bottomSheetBehavior;
    private ScrollPickerAdapter pickerAdapter;
    /* views */
    private ScrollPickerView scrollPickerView;
    private TextView cancelButton, okButton;
    /**
     * Registered on the sheet behavior in onStart; both methods are empty.
     */
    private final BottomSheetBehavior.BottomSheetCallback bottomSheetCallback =
            new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                }

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {
                }
            };

    public BottomScrollPickerView() {
        // Fragments need a no-argument constructor for recreation; this one leaves context null.
        this(null);
    }

    public BottomScrollPickerView(Context context) {
        this.context = context;
    }

    @Override
    public void dismiss() {
        if (pickerAdapter != null) {
            // Dropping the adapter means setPickerData must be called again before the next show.
            pickerAdapter = null;
        }
        super.dismiss();
    }

    /**
     * Builds the adapter with three visible rows, no looping and light grey dividers, showing each
     * item's name, or empty text for null entries. It starts on the current selectedPosition, so
     * rebuilding keeps the last picked position. The list is raw and its element type is not
     * checked.
     */
    public void setPickerData(List listData) {
        ScrollPickerAdapter.ScrollPickerAdapterBuilder builder = new ScrollPickerAdapter.ScrollPickerAdapterBuilder<StockWTJGType>(context);
        builder.setDataList(listData);
        builder.setSelectedPosition(selectedPosition);
        builder.setVisibleItemCount(3);
        builder.setDividerColor("#E5E5E5");
        builder.setLoopEnabled(false);
        builder.setItemViewProvider(new ADefaultItemViewProvider<StockWTJGType>() {
            @Override
            public String getText(StockWTJGType data) {
                return data == null ? "" : data.name;
            }
        });
        builder.setOnScrollListener(new ScrollPickerAdapter.OnScrollListener<StockWTJGType>() {
            @Override
            public void onScrolled(View itemView, StockWTJGType data, int position) {
                // Keeps the latest scrolled item so the OK button can report it.
                selectedType = data;
                selectedPosition = position;
                L.i(TAG, "onScrolled: " + position);
            }
        });
        // Item taps do nothing; only scrolling changes the selection.
        builder.setOnClickListener(new ScrollPickerAdapter.OnClickListener<StockWTJGType>() {
            @Override
            public void onClick(View itemView, StockWTJGType data) {
            }
        });
        pickerAdapter = builder.build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottomscrollpickerview, container, false);
        ActionListener actionListener = new ActionListener();
        scrollPickerView = view.findViewById(R.id.scrollPickerView);
        cancelButton = view.findViewById(R.id.btnCancel);
        okButton = view.findViewById(R.id.btnOk);

        cancelButton.setOnClickListener(actionListener);
        okButton.setOnClickListener(actionListener);

        // Vertical layout; the adapter is null if setPickerData was not called or dismiss has
        // cleared it.
        scrollPickerView.setLayoutManager(new LinearLayoutManager(context));
        scrollPickerView.setAdapter(pickerAdapter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // Stretches the material bottom sheet container to full height before the posted code
            // below sets its own height.
            dialog.findViewById(R.id.design_bottom_sheet).getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        final View contentView = getView();

        if (contentView != null) {
            // Deferred with post so the content is attached to its CoordinatorLayout parent, whose
            // layout params carry the BottomSheetBehavior.
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    final View parent = (View) contentView.getParent();
                    CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) (parent).getLayoutParams();
                    bottomSheetBehavior = (BottomSheetBehavior) layoutParams.getBehavior();
                    bottomSheetBehavior.addBottomSheetCallback(bottomSheetCallback);
                    // The sheet cannot be swiped away; the buttons close it.
                    bottomSheetBehavior.setHideable(false);
                    // Sheet takes a third of the screen height
                    int defaultHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight() / 3;
                    // The same value is used as layout height and peek height, so the sheet opens
                    // fully at that size; a 1920px display gives 640px.
                    layoutParams.height = defaultHeight;
                    parent.setLayoutParams(layoutParams);
                    bottomSheetBehavior.setPeekHeight((int) defaultHeight);
                    parent.setBackgroundColor(Color.WHITE);
                }
            });
        }
    }

    public void setOnPickListener(OnBottomScrollPickerViewListener listener) {
        this.pickListener = listener;
    }

    /**
     * Callback interface
     **/
    public interface OnBottomScrollPickerViewListener {
        void onPicked(StockWTJGType item, int position);
    }

    /**
     * OK calls the listener, if any, with the last scrolled item and position, then dismisses;
     * Cancel only dismisses.
     */
    private class ActionListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btnCancel) {
                dismiss();
            } else if (id == R.id.btnOk) {
                if (pickListener != null) {
                    pickListener.onPicked(selectedType, selectedPosition);
                }
                dismiss();
            }
        }
    }
}
