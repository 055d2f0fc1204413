/*
 * Event for the LiveEventBus channels: a Builder collects type, what, arg1, arg2, obj and pageId,
 * and the constructor copies them and builds an android Message from them. Receivers that get only
 * the Message see what, arg1, arg2, obj and the pageId in its Bundle, but not type.
 */
package com.sellalia.common.liveeventbus;

import android.os.Bundle;
import android.os.Message;

/**
 * description：通知包对象
 */
public class LiveEventBusInfo {

    public Message message;

    public int type;//类型：GP(股票)/QQ(期权)/HQ（行情）
    public int what;//动作：Login(登录)/Reonnect(重连)/Disconnect(断开连接)
    public int arg1;//备用
    public int arg2;//备用
    public Object obj;//备用

    public int pageId;//页面id,放入Message的data中

    public LiveEventBusInfo(Builder builder) {

        this.type = builder.type;
        this.what = builder.what;
        this.arg2 = builder.arg2;
        this.arg1 = builder.arg1;
        this.obj = builder.obj;
        this.pageId = builder.pageId;

        // The Message is built once here, so later writes to this object's public fields do not
        // reach it.
        this.message = new Message();
        this.message.obj = this.obj;
        this.message.arg1 = this.arg1;
        this.message.arg2 = this.arg2;
        this.message.what = this.what;

        Bundle bundle = new Bundle();
        bundle.putInt("pageId", this.pageId);
        message.setData(bundle);
    }

    /**
     * Fields left unset stay at 0 or null, so an event built without setWhat carries what 0.
     */
    public static class Builder {

        public int type;//类型：GP(股票)/QQ(期权)/HQ（行情）
        public int what;//动作：Login(登录)/Reonnect(重连)/Disconnect(断开连接)
        public int arg1;//备用
        public int arg2;//备用
        public Object obj;//备用

        public int pageId;//页面id

        public Builder setArg1(int arg1) {
            this.arg1 = arg1;
            return this;
        }

        public Builder setArg2(int arg2) {
            this.arg2 = arg2;
            return this;
        }

        public Builder setPageId(int pageId) {
            this.pageId = pageId;
            return this;
        }

        public Builder setWhat(int what) {
            this.what = what;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setObj(Object obj) {
            this.obj = obj;
            return this;
        }

        public LiveEventBusInfo build() {
            return new LiveEventBusInfo(this);
        }
    }
}
