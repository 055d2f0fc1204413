/*
 * Callbacks a screen exposes for showing error text and receiving Handler messages.
 */
package com.sellalia.common.basenew;

import android.os.Message;

/***
 * @Describe View层基础接口(处理消息以及显示错误信息)
 */
public interface IView {
    void showErrorMessage(String msg);
    void handlerMsg(Message msg);
}
