package com.sellalia.common.app;

/**
 * The two buttons of a confirm dialog.
 */
public interface IClickCallBack {
    void onClickOk();

    void onClickCancel();
}
