/*
 * Holds an id, a PermissionActivity.ResultType and two integer codes as public mutable fields. The
 * three-argument constructor leaves extra at zero, while the four-argument one sets it.
 */
package com.security.antivirus.scan.event;

import com.security.antivirus.scan.activity.PermissionActivity;

public class ActionRequest {
    public int id;
    public PermissionActivity.ResultType type;
    public int code;
    public int extra;

    public ActionRequest(int id, PermissionActivity.ResultType t, int forwardCode) {
        this.id = id;
        this.type = t;
        this.code = forwardCode;
    }

    public ActionRequest(int id, PermissionActivity.ResultType t, int forwardCode, int extraCode) {
        this.id = id;
        this.type = t;
        this.code = forwardCode;
        this.extra = extraCode;
    }

}
