/*
 * Groups a title, summary, score and priority with a list of PermissionUtil.PermissionItem entries
 * and a list of integer ids. The public constructor starts with score 0, LOW priority and two new
 * empty lists. Callers add ids through addId. getIds and getItems return the live lists, so
 * changes made through them alter this object.
 */
package com.security.antivirus.scan.model.entity;

import com.security.antivirus.scan.util.PermissionUtil;

import java.util.ArrayList;

public class TaskInfo {
    private String title, summary;
    private ArrayList<PermissionUtil.PermissionItem> items;
    private java.util.ArrayList<Integer> ids;
    private Integer score;
    private Priority priority;

    private TaskInfo() {

    }

    public enum Priority {
        SYS, HIGH, MID, LOW
    }

    public TaskInfo(String title) {
        this.title = title;
        this.summary = "";
        this.score = 0;
        this.priority = Priority.LOW;

        this.items = new ArrayList<PermissionUtil.PermissionItem>();
        this.ids = new ArrayList<Integer>();
    }

    public ArrayList<Integer> getIds() {
        return ids;
    }

    public void addId(Integer id) {
        ids.add(id);
    }


    public void setScore(int score) {
        this.score = score;
    }

    public void setPriority(Priority p) {
        priority = p;
    }

    public ArrayList<PermissionUtil.PermissionItem> getItems() {
        return items;
    }
}
