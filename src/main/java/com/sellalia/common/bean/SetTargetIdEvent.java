/*
 * Event object carrying one target id, set by its constructor.
 */
package com.sellalia.common.bean;

public class SetTargetIdEvent {
    public int targetId = 0;
    public SetTargetIdEvent(int targetId){
        this.targetId = targetId;
    }
}
