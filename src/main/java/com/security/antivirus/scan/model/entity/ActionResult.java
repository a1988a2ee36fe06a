/*
 * Carries the outcome of a TimedAction as public, serializable fields. These are the action type,
 * an integer status, a safety flag that starts true, a minimum running time, an arbitrary data
 * object, a count of apps scanned, and description and content text.
 */
package com.security.antivirus.scan.model.entity;

import com.security.antivirus.scan.task2.TimedAction;

import java.io.Serializable;

public class ActionResult implements Serializable {
    public TimedAction.ActionType actionType;
    public int status;
    public boolean isSafe = true;
    public long minRunningTime;
    public Object data;
    public int countOfAppScanned;
    public String desc, content;

    /**
     * Lists every field in a fixed order and quotes desc and content. The data object is rendered
     * through its own toString.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ActionResult{");
        sb.append("actionType=").append(actionType);
        sb.append(", status=").append(status);
        sb.append(", desc='").append(desc).append('\'');
        sb.append(", content='").append(content).append('\'');
        sb.append(", isSafe=").append(isSafe);
        sb.append(", data=").append(data);
        sb.append(", minRunningTime=").append(minRunningTime);
        sb.append(", countOfAppScanned=").append(countOfAppScanned);
        sb.append('}');
        return sb.toString();
    }
}
