/*
 * Carries the result of a Handler callback as a type, a result code, two integer arguments and an
 * object, plus an optional Message and extra value. Two constructors take every value directly,
 * one of them also setting extra. The third copies from Builder, whose setters each return the
 * builder so calls can be chained before build(). Because Builder has no message or extra setter,
 * events built that way keep message null and extra 0.
 */
package com.sellalia.common.base;

import android.os.Message;

/***
 * @Describe这个是Handler 入参的回调
 */
public class ResponseEvent {
    // 发送线程类比
    private final int type;
    // 返回
    private final int result;
    private final int arg1;
    private final int arg2;
    private final Object obj;
    /**
     * Not final, unlike the fields above: only the two direct constructors assign message and
     * extra, so both keep their defaults on the Builder path.
     */
    private Message message;
    private int extra;

    public int getArg2() {
        return arg2;
    }

    public int getArg1() {
        return arg1;
    }

    public Message getMessage() {
        return message;
    }

    public Object getObj() {
        return obj;
    }

    public int getResult() {
        return result;
    }

    public int getType() {
        return type;
    }

    public ResponseEvent(int type, int result, int arg1, int arg2, Object obj,Message message) {
        this.type = type;
        this.result = result;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.obj = obj;
        this.message=message;
    }

    public int getExtra() {
        return extra;
    }

    public ResponseEvent(int type, int result, int arg1, int arg2, Object obj,Message message,int extra) {
        this.type = type;
        this.result = result;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.obj = obj;
        this.message=message;
        this.extra=extra;
    }


    /**
     * Copies only the five builder values; message and extra are not touched here.
     */
    public ResponseEvent(ResponseEvent.Builder builder) {
        this.type= builder.type;
        this.result= builder.result;
        this.arg1=builder.arg1;
        this.arg2=builder.arg2;
        this.obj=builder.obj;
    }

    /**
     * Any value whose setter is never called reaches the event as 0, or null for obj.
     */
    public static class Builder {
        private int type;
        private int result;
        private int arg1;
        private int arg2;
        private Object obj;

        public Builder arg2(int val) {
            arg2 = val;
            return this;
        }

        public Builder arg1(int val) {
            arg1 = val;
            return this;
        }

        public Builder result(int val) {
            result = val;
            return this;
        }

        public Builder type(int val) {
            type = val;
            return this;
        }

        public Builder obj(Object obj) {
            this.obj = obj;
            return this;
        }

        public ResponseEvent build() {
            return new ResponseEvent(this);
        }


    }
}
