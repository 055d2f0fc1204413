package com.sellalia.options.qqtrade.bean;

import com.sellalia.common.bean.PositionInfo;

/**
 * Posted on the EventBus when a position is chosen or the position data must be loaded again.
 */
public class PositionEvent {

    public static class EventType {
        public static final int REFRESH = 0;
        public static final int SELECTED = 1;// 点击持仓条目
        public static final int SELECTED_POSITION = 2;
        public static final int RELOAD = 3;
        public static final int CLEAR = 4;
        public static final int TO_ORDER = 5;
        public static final int SELECT_CONTRACT = 6;
    }

    public int type;
    public PositionInfo positionInfo;

    public PositionEvent(int type, PositionInfo positionInfo) {
        this.type = type;
        this.positionInfo = positionInfo;
    }
}
