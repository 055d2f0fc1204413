/*
 * Builds configured FlycoDialog dialogs from one Builder that holds every option as a public
 * field. A caller fills the Builder through its setters, calls build, and then asks the result for
 * a MaterialDialog, NormalDialog, ActionSheetDialog or NormalListDialog. Each create method makes
 * a new dialog and copies only the options that differ from their -1, null or empty defaults, so
 * the library's own defaults stay in place for anything left unset. The alert dialogs share their
 * common options through setDialog, and those plus the action sheet take animation, size and
 * cancel options from setBaseDialog. Alert button presses are reported to the OnBtnClick callback
 * as an EnumBtnType, and then the dialog dismisses itself.
 */
package com.sellalia.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LayoutAnimationController;
import android.widget.BaseAdapter;

import com.flyco.animation.BounceEnter.BounceTopEnter;
import com.flyco.dialog.entity.DialogMenuItem;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.flyco.dialog.widget.MaterialDialog;
import com.flyco.dialog.widget.NormalDialog;
import com.flyco.dialog.widget.NormalListDialog;
import com.flyco.dialog.widget.base.BaseDialog;
import com.flyco.dialog.widget.internal.BaseAlertDialog;

import java.util.ArrayList;

public final class FlycoDialogUtils {

    private final Builder mBuilder;

    public FlycoDialogUtils(Builder builder) {
        mBuilder = builder;
    }

    /**
     * Applies the options common to every BaseDialog and returns quietly on a null dialog. Show
     * and dismiss animations are passed even when null. Width and height scale are passed only
     * when not -1: a width scale of 0.85 reaches widthScale, while the default -1 leaves the
     * library's own size.
     */
    private void setBaseDialog(final BaseDialog dialog) {
        if (dialog == null) return;

        // 动画
        dialog.showAnim(mBuilder.mShowAnim);
        dialog.dismissAnim(mBuilder.mDismissAnim);
        // 宽高
        if (mBuilder.mWidthScale != -1) {
            dialog.widthScale(mBuilder.mWidthScale);
        }
        if (mBuilder.mHeightScale != -1) {
            dialog.heightScale(mBuilder.mHeightScale);
        }
        // mDialogFlag feeds setCancelable and mDialogCancel feeds setCanceledOnTouchOutside. Both
        // default to false, so unless the Builder changes them, neither cancels the dialog.
        dialog.setCancelable(mBuilder.mDialogFlag);
        dialog.setCanceledOnTouchOutside(mBuilder.mDialogCancel);
    }

    /**
     * Copies the options shared by MaterialDialog and NormalDialog. Any field still at -1 or null
     * is skipped, and so is an empty title or content. It then applies the base options and the
     * click listeners.
     */
    private void setDialog(final BaseAlertDialog dialog) {
        if (dialog == null) return;

        // Title visibility is always applied, and it defaults to true.
        dialog.isTitleShow(mBuilder.isTitleShow);
        if (!TextUtils.isEmpty(mBuilder.mTitle)) {
            dialog.title(mBuilder.mTitle);
        }
        if (mBuilder.mTitleTextColor != -1) {
            dialog.titleTextColor(mBuilder.mTitleTextColor);
        }
        if (mBuilder.mTitleTextSize != -1) {
            dialog.titleTextSize(mBuilder.mTitleTextSize);
        }
        if (!TextUtils.isEmpty(mBuilder.mContent)) {
            dialog.content(mBuilder.mContent);
        }
        if (mBuilder.mContentGravity != -1) {
            dialog.contentGravity(mBuilder.mContentGravity);
        }
        if (mBuilder.mContentTextColor != -1) {
            dialog.contentTextColor(mBuilder.mContentTextColor);
        }
        if (mBuilder.mContentTextSize != -1) {
            dialog.contentTextSize(mBuilder.mContentTextSize);
        }
        // The button count and the three button arrays are passed independently, so callers keep
        // the array lengths consistent with mBtnNum themselves.
        if (mBuilder.mBtnNum != -1) {
            dialog.btnNum(mBuilder.mBtnNum);
        }
        if (mBuilder.mBtnTexts != null) {
            dialog.btnText(mBuilder.mBtnTexts);
        }
        if (mBuilder.mBtnTextColors != null) {
            dialog.btnTextColor(mBuilder.mBtnTextColors);
        }
        if (mBuilder.mBtnTextSizes != null) {
            dialog.btnTextSize(mBuilder.mBtnTextSizes);
        }
        if (mBuilder.mBtnPressColor != -1) {
            dialog.btnPressColor(mBuilder.mBtnPressColor);
        }
        if (mBuilder.mCornerRadius != -1) {
            dialog.cornerRadius(mBuilder.mCornerRadius);
        }
        if (mBuilder.mBgColor != -1) {
            dialog.bgColor(mBuilder.mBgColor);
        }
        setBaseDialog(dialog);
        // Both the one-listener and the two-listener forms are registered. Each listener reports
        // its EnumBtnType to mOnBtnClick and only then dismisses, so setOnBtnClick must be called
        // before any button is pressed.
        dialog.setOnBtnClickL(
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        mBuilder.mOnBtnClick.onClick(EnumBtnType.CENTRE);
                        dialog.dismiss();
                    }
                }
        );
        dialog.setOnBtnClickL(
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        mBuilder.mOnBtnClick.onClick(EnumBtnType.LEFT);
                        dialog.dismiss();
                    }
                },
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        mBuilder.mOnBtnClick.onClick(EnumBtnType.RIGHT);
                        dialog.dismiss();
                    }
                }
        );
    }

    /**
     * Needs mContext to be set. Only the shared alert and base options apply here, so
     * NormalDialog-only fields such as mTitleLineColor and mStyle have no effect on this dialog.
     */
    public MaterialDialog createMaterialDialog() {
        MaterialDialog mMaterialDialog = new MaterialDialog(mBuilder.mContext);
        setDialog(mMaterialDialog);
        return mMaterialDialog;
    }

    /**
     * Applies the NormalDialog-only title line, divider and style first, then hands the dialog to
     * setDialog for the shared options. The style is always passed and defaults to STYLE_ONE.
     */
    public NormalDialog createNormalDialog() {
        NormalDialog mNormalDialog = new NormalDialog(mBuilder.mContext);
        if (mBuilder.mTitleLineColor != -1) {
            mNormalDialog.titleLineColor(mBuilder.mTitleLineColor);
        }
        if (mBuilder.mTitleLineHeight != -1) {
            mNormalDialog.titleLineHeight(mBuilder.mTitleLineHeight);
        }
        if (mBuilder.mDividerColor != -1) {
            mNormalDialog.dividerColor(mBuilder.mDividerColor);
        }
        // 样式
        mNormalDialog.style(mBuilder.mStyle);
        setDialog(mNormalDialog);
        return mNormalDialog;
    }

    /**
     * Picks the first non-null list source in the order items, mListItem, mBaseAdapter, and passes
     * it together with mManimateView. For example, with both items and mBaseAdapter set, only
     * items is used. Returns null when all three are null, so callers must check the result.
     */
    public ActionSheetDialog createActionSheetDialog() {
        ActionSheetDialog actionSheetDialog = null;
        if (mBuilder.items != null) {
            actionSheetDialog = new ActionSheetDialog(mBuilder.mContext, mBuilder.items, mBuilder.mManimateView);
        } else if (mBuilder.mListItem != null) {
            actionSheetDialog = new ActionSheetDialog(mBuilder.mContext, mBuilder.mListItem, mBuilder.mManimateView);
        } else if (mBuilder.mBaseAdapter != null){
            actionSheetDialog = new ActionSheetDialog(mBuilder.mContext, mBuilder.mBaseAdapter, mBuilder.mManimateView);
        }
        if (actionSheetDialog == null) {
            return null;
        }
        if ((mBuilder.mTitleBgColor != -1)) {
            actionSheetDialog.titleBgColor(mBuilder.mTitleBgColor);
        }
        if (!TextUtils.isEmpty(mBuilder.mTitle)) {
            actionSheetDialog.title(mBuilder.mTitle);
        }
        if (mBuilder.mTitleHeight != -1) {
            actionSheetDialog.titleHeight(mBuilder.mTitleHeight);
        }
        // The title size goes through titleTextSize_SP here, while the alert dialogs use
        // titleTextSize.
        if (mBuilder.mTitleTextSize != -1)  {
            actionSheetDialog.titleTextSize_SP(mBuilder.mTitleTextSize);
        }
        if (mBuilder.mTitleTextColor != -1) {
            actionSheetDialog.titleTextColor(mBuilder.mTitleTextColor);
        }
        // 是否显示标题
        actionSheetDialog.isTitleShow(mBuilder.isTitleShow);
        // 列表背景颜色
        if (mBuilder.mLvBgColor != -1) {
            actionSheetDialog.lvBgColor(mBuilder.mLvBgColor);
        }
        // 圆角半径
        if (mBuilder.mCornerRadius != -1) {
            actionSheetDialog.cornerRadius(mBuilder.mCornerRadius);
        }
        // 分割线颜色
        if (mBuilder.mDividerColor != -1) {
            actionSheetDialog.dividerColor(mBuilder.mDividerColor);
        }
        // 分割线高
        if (mBuilder.mDividerHeight != -1) {
            actionSheetDialog.dividerHeight(mBuilder.mDividerHeight);
        }
        // 选中颜色
        if (mBuilder.mItemPressColor != -1) {
            actionSheetDialog.itemPressColor(mBuilder.mItemPressColor);
        }
        // 条目文本颜色
        if (mBuilder.mItemTextColor != -1) {
            actionSheetDialog.itemTextColor(mBuilder.mItemTextColor);
        }
        // 条目文字大小
        if (mBuilder.mItemTextSize != -1) {
            actionSheetDialog.itemTextSize(mBuilder.mItemTextSize);
        }
        // 条目项高度
        if (mBuilder.mItemHeight != -1) {
            actionSheetDialog.itemHeight(mBuilder.mItemHeight);
        }
        // 动画
        actionSheetDialog.layoutAnimation(mBuilder.mLayoutAnimationController);
        // 取消
        if (mBuilder.mCancelTextColor != -1) {
            actionSheetDialog.cancelTextColor(mBuilder.mCancelTextColor);
        }
        // The cancel text is always applied, so the Builder's default label appears unless
        // setCancelText replaces it.
        actionSheetDialog.cancelText(mBuilder.mCancelText);
        if (mBuilder.mCancelTextSize != -1) {
            actionSheetDialog.cancelTextSize(mBuilder.mCancelTextSize);
        }

        // Only the base options are shared with the alert dialogs. mOnBtnClick is not connected to
        // this dialog's items.
        setBaseDialog(actionSheetDialog);
        return actionSheetDialog;
    }

    /**
     * Uses the same source order and returns null the same way as createActionSheetDialog, but
     * takes no animated view.
     */
    public NormalListDialog createNormalListDialog() {
        NormalListDialog dialog = null;
        if (mBuilder.items != null) {
            dialog = new NormalListDialog(mBuilder.mContext, mBuilder.items);
        } else if (mBuilder.mListItem != null) {
            dialog = new NormalListDialog(mBuilder.mContext, mBuilder.mListItem);
        } else if (mBuilder.mBaseAdapter != null){
            dialog = new NormalListDialog(mBuilder.mContext, mBuilder.mBaseAdapter);
        }
        if (dialog == null) {
            return null;
        }
        // 标题
        dialog.isTitleShow(mBuilder.isTitleShow);
        if (!TextUtils.isEmpty(mBuilder.mTitle)) {
            dialog.title(mBuilder.mTitle);
        }
        if (mBuilder.mTitleBgColor != -1) {
            dialog.titleBgColor(mBuilder.mTitleBgColor);
        }
        // The title size is passed only when set.
        if (mBuilder.mTitleTextSize != -1) {
            dialog.titleTextSize_SP(mBuilder.mTitleTextSize);
        }
        if (mBuilder.mTitleTextColor != -1) {
            dialog.titleTextColor(mBuilder.mTitleTextColor);
        }
        if (mBuilder.mLvBgColor != -1) {
            dialog.lvBgColor(mBuilder.mLvBgColor);
        }
        if (mBuilder.mCornerRadius != -1) {
            dialog.cornerRadius(mBuilder.mCornerRadius);
        }
        if (mBuilder.mDividerColor != -1) {
            dialog.dividerColor(mBuilder.mDividerColor);
        }
        if (mBuilder.mDividerHeight != -1) {
            dialog.dividerHeight(mBuilder.mDividerHeight);
        }
        if (mBuilder.mItemPressColor != -1) {
            dialog.itemPressColor(mBuilder.mItemPressColor);
        }
        if (mBuilder.mItemTextColor != -1) {
            dialog.itemTextColor(mBuilder.mItemTextColor);
        }
        if (mBuilder.mItemTextSize != -1) {
            dialog.itemTextSize(mBuilder.mItemTextSize);
        }
        // Extra padding is always passed, and each side defaults to 0.
        dialog.itemExtraPadding(
                mBuilder.mItemExtraLeft,
                mBuilder.mItemExtraTop,
                mBuilder.mItemExtraRight,
                mBuilder.mItemExtraBottom
        );
        dialog.layoutAnimation(mBuilder.mLayoutAnimationController);

        // setBaseDialog is not called here, so the Builder's animations, scales and cancel flags
        // are not applied to this dialog.
        return dialog;
    }

    /**
     * Receives which button was pressed on a MaterialDialog or NormalDialog, just before that
     * dialog dismisses.
     */
    public interface OnBtnClick {
        void onClick(EnumBtnType btnType);
    }

    /**
     * CENTRE comes from the one-listener registration, and LEFT and RIGHT come from the
     * two-listener registration.
     */
    public enum EnumBtnType {
        LEFT, RIGHT, CENTRE
    }

    /**
     * Every option is a public field whose -1, null or false default means unset. The setters
     * return this for chaining, except setDividerColor and the float overload of setTitleTextSize,
     * which return nothing.
     */
    public static class Builder {
        public Context mContext;

        // BaseDialog
        public BounceTopEnter mShowAnim, mDismissAnim;
        public boolean isDimEnabled;
        /**
         * Passed only to the ActionSheetDialog constructors, and may stay null.
         */
        public View mManimateView;
        /**
         * Passed to both list dialogs unconditionally, so null reaches them when it is never set.
         */
        public LayoutAnimationController mLayoutAnimationController;
        /**
         * Fractions handed to widthScale and heightScale. A value of -1 keeps the library's size.
         */
        public float mHeightScale = -1, mWidthScale = -1;
        // 是否显示标题
        public boolean isTitleShow = true;
        // 点击外部是否消失
        public boolean mDialogCancel = false;
        // 点击BACK是否消失
        public boolean mDialogFlag = false;

        /**
         * Values for mStyle, which only createNormalDialog reads.
         */
        public final static int STYLE_ONE = 0;
        public final static int STYLE_TWO = 1;
        public int mStyle = STYLE_ONE;
        // 背景颜色
        public int mBgColor = -1;

        // 标题
        public String mTitle;
        // 标题文字大小
        public float mTitleTextSize = -1;
        // 标题文字颜色
        public int mTitleTextColor = -1;
        // 标题高度
        public float mTitleHeight = -1;

        // NormalDialog
        // 标题分割线颜色
        public int mTitleLineColor = -1;
        // 标题分割线高度
        public float mTitleLineHeight = -1;
        // 分割线颜色
        public int mDividerColor = -1;

        // MaterialDialog
        // 内容
        public String mContent;
        // 内容对齐方式
        public int mContentGravity = -1;
        // 内容文字颜色
        public int mContentTextColor = -1;
        // 内容文字大小
        public float mContentTextSize = -1;
        // 按钮个数
        public int mBtnNum = -1;
        // 按钮文本
        public String[] mBtnTexts;
        // 按钮文字颜色
        public int[] mBtnTextColors;
        // 按钮文字大小
        public float[] mBtnTextSizes;
        // 按钮选中背景
        public int mBtnPressColor = -1;
        // 圆角半径
        public float mCornerRadius = -1;
        // ActionSheetDialog
        public int mTitleBgColor = -1;
        /**
         * Unlike the other action-sheet fields, this one has a non-null default and is always
         * applied.
         */
        public String mCancelText = "取消";
        // 条目文字大小
        public float mItemTextSize = -1;
        // 条目项高度
        public float mItemHeight = -1;
        // 取消按钮
        public int mCancelTextColor = -1;
        public float mCancelTextSize = -1;
        // NormalListDialog
        // 列表内容
        public String[] items;
        /**
         * These are the second and third choices of list source, after items.
         */
        public ArrayList<DialogMenuItem> mListItem;
        public BaseAdapter mBaseAdapter;
        // 列表背景颜色
        public int mLvBgColor = -1;
        // 条目按下颜色
        public int mItemPressColor = -1;
        // 分割线高
        public float mDividerHeight = -1;
        // 条目文字颜色
        public int mItemTextColor = -1;
        // 条目外边距
        public int mItemExtraLeft = 0;
        public int mItemExtraTop = 0;
        public int mItemExtraRight = 0;
        public int mItemExtraBottom = 0;

        // 按钮点击事件
        public OnBtnClick mOnBtnClick;

        public Builder() {
            super();
        }

        /**
         * Returns a new FlycoDialogUtils that shares this Builder rather than copying it. Setter
         * calls made after build still affect dialogs created later.
         */
        public FlycoDialogUtils build() {
            return new FlycoDialogUtils(this);
        }

        public Builder setContext(Context context) {
            mContext = context;
            return this;
        }

        /**
         * Stores mDialogCancel, which later goes to setCanceledOnTouchOutside.
         */
        public Builder setDialogCancel(boolean dialogFlag) {
            mDialogCancel = dialogFlag;
            return this;
        }

        /**
         * Stores mDialogFlag, which later goes to setCancelable.
         */
        public Builder setDialogFlag(boolean dialogFlag) {
            mDialogFlag = dialogFlag;
            return this;
        }

        public Builder setShowAnim(BounceTopEnter showAnim) {
            mShowAnim = showAnim;
            return this;
        }

        public Builder setDismissAnim(BounceTopEnter dismissAnim) {
            mDismissAnim = dismissAnim;
            return this;
        }

        public Builder setDimEnabled(boolean dimEnabled) {
            isDimEnabled = dimEnabled;
            return this;
        }

        public Builder setManimateView(View mManimateView) {
            this.mManimateView = mManimateView;
            return this;
        }

        public Builder setLayoutAnimationController(LayoutAnimationController layoutAnimationController) {
            mLayoutAnimationController = layoutAnimationController;
            return this;
        }

        public Builder setWidthScale(float widthScale) {
            mWidthScale = widthScale;
            return this;
        }

        public Builder setHeightScale(float heightScale) {
            mHeightScale = heightScale;
            return this;
        }

        public Builder setTitleShow(boolean titleShow) {
            isTitleShow = titleShow;
            return this;
        }

        public Builder setStyle(int style) {
            mStyle = style;
            return this;
        }

        public Builder setBgColor(int bgColor) {
            mBgColor = bgColor;
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        /**
         * Both setTitleTextSize overloads write mTitleTextSize. An int argument selects this one,
         * which returns the Builder.
         */
        public Builder setTitleTextSize(int titleTextSize) {
            mTitleTextSize = titleTextSize;
            return this;
        }

        public Builder setTitleTextColor(int titleTextColor) {
            mTitleTextColor = titleTextColor;
            return this;
        }

        public Builder setTitleHeight(float titleHeight) {
            mTitleHeight = titleHeight;
            return this;
        }

        public Builder setTitleLineColor(int titleLineColor) {
            mTitleLineColor = titleLineColor;
            return this;
        }

        public Builder setTitleLineHeight(float titleLineHeight) {
            mTitleLineHeight = titleLineHeight;
            return this;
        }

        /**
         * Read by NormalDialog, ActionSheetDialog and NormalListDialog. It returns nothing, so it
         * ends a setter chain.
         */
        public void setDividerColor(int dividerColor) {
            mDividerColor = dividerColor;
        }

        /**
         * A float argument selects this overload, which returns nothing, so it ends a setter
         * chain.
         */
        public void setTitleTextSize(float titleTextSize) {
            mTitleTextSize = titleTextSize;
        }

        public Builder setContent(String content) {
            mContent = content;
            return this;
        }

        public Builder setContentTextSize(float contentTextSize) {
            mContentTextSize = contentTextSize;
            return this;
        }

        public Builder setContentTextColor(int contentTextColor) {
            mContentTextColor = contentTextColor;
            return this;
        }

        public Builder setContentGravity(int contentGravity) {
            mContentGravity = contentGravity;
            return this;
        }

        public Builder setBtnNum(int btnNum) {
            mBtnNum = btnNum;
            return this;
        }

        /**
         * The array is stored by reference, so changes made to it before a create call are seen by
         * the dialog.
         */
        public Builder setBtnTexts(String[] btnTexts) {
            mBtnTexts = btnTexts;
            return this;
        }

        public Builder setBtnTextColors(int[] btnTextColors) {
            mBtnTextColors = btnTextColors;
            return this;
        }

        public Builder setBtnPressColor(int btnPressColor) {
            mBtnPressColor = btnPressColor;
            return this;
        }

        public Builder setBtnTextSizes(float[] btnTextSizes) {
            mBtnTextSizes = btnTextSizes;
            return this;
        }

        public Builder setCornerRadius(float cornerRadius) {
            mCornerRadius = cornerRadius;
            return this;
        }

        public Builder setTitleBgColor(int titleBgColor) {
            this.mTitleBgColor = titleBgColor;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.mCancelText = cancelText;
            return this;
        }

        public Builder setCancelTextColor(int cancelTextColor) {
            this.mCancelTextColor = cancelTextColor;
            return this;
        }

        public Builder setCancelTextSize(float cancelTextSize) {
            this.mCancelTextSize = cancelTextSize;
            return this;
        }

        /**
         * Takes priority over setListItem and setBaseAdapter when more than one source is set.
         */
        public Builder setItems(String[] items) {
            this.items = items;
            return this;
        }

        public Builder setListItem(ArrayList<DialogMenuItem> listItem) {
            mListItem = listItem;
            return this;
        }

        public Builder setBaseAdapter(BaseAdapter baseAdapter) {
            mBaseAdapter = baseAdapter;
            return this;
        }

        public Builder setLvBgColor(int lvBgColor) {
            this.mLvBgColor = lvBgColor;
            return this;
        }

        public Builder setItemPressColor(int itemPressColor) {
            this.mItemPressColor = itemPressColor;
            return this;
        }

        public Builder setDividerHeight(float dividerHeight) {
            this.mDividerHeight = dividerHeight;
            return this;
        }

        public Builder setItemTextColor(int itemTextColor) {
            this.mItemTextColor = itemTextColor;
            return this;
        }

        public Builder setItemTextSize(float itemTextSize) {
            this.mItemTextSize = itemTextSize;
            return this;
        }

        public Builder setItemExtraLeft(int itemExtraLeft) {
            this.mItemExtraLeft = itemExtraLeft;
            return this;
        }

        public Builder setItemExtraTop(int itemExtraTop) {
            this.mItemExtraTop = itemExtraTop;
            return this;
        }

        public Builder setItemExtraRight(int itemExtraRight) {
            this.mItemExtraRight = itemExtraRight;
            return this;
        }

        public Builder setItemExtraBottom(int itemExtraBottom) {
            this.mItemExtraBottom = itemExtraBottom;
            return this;
        }

        public Builder setItemHeight(float itemHeight) {
            this.mItemHeight = itemHeight;
            return this;
        }

        /**
         * Must be set before any MaterialDialog or NormalDialog button is pressed, because the
         * listeners call it directly.
         */
        public Builder setOnBtnClick(OnBtnClick onBtnClick) {
            this.mOnBtnClick = onBtnClick;
            return this;
        }
    }
}
