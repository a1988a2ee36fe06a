/*
 * Lets the user pick a repeat interval from five slots, labelled in days (1, 2, 3, 5, 7) or in
 * hours (4, 8, 12, 24, with the fourth slot hidden) depending on the mode flag. onCreate wires the
 * slot clicks and the backdrop, labels the slots and checks the one matching the previously chosen
 * interval. A slot tap moves the check, reports that mode's interval value to the IntervalListener
 * and dismisses. A tap on the root view only dismisses.
 */
package com.security.antivirus.scan.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.util.ResourceHelper;

public class IntervalDialog extends Dialog implements View.OnClickListener {
    /**
     * These must stay compile-time constants because they serve as case labels. The day and hour
     * sets share no value, so a stored interval identifies its slot without knowing the mode.
     */
    private final int day1 = 1;
    private final int day2 = 2;
    private final int day3 = 3;
    private final int day5 = 5;
    private final int day7 = 7;
    private final int hour4 = 4;
    private final int hour8 = 8;
    private final int hour12 = 12;
    private final int hour24 = 24;
    private Context context;
    private IntervalListener listener;
    private boolean dayMode;
    /**
     * Holds the interval value itself, not a slot index; for example, 12 means the third slot in
     * hour mode.
     */
    private int selectedInterval;

    public IntervalDialog(Context context, int lastSelected, boolean isDayMode, IntervalListener intervalListener) {
        super(context, R.style.ShortcutDialog);
        this.context = context;
        this.dayMode = isDayMode;
        this.listener = intervalListener;
        this.selectedInterval = lastSelected;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_0508dia);
        // The root view is included so that a tap on the backdrop closes the dialog without
        // reporting a selection.
        setClickListeners(new int[]{R.id.dia_clic_2,R.id.dia_clic_1 , R.id.dia_clic_3, R.id.dia_clic_4, R.id.dia_clic_5,R.id.layout_root_view}, this);
        updateIntervalViews();
    }

    private void updateIntervalViews() {
        findViewTyped(TextView.class, R.id.t_dia_top).setText(ResourceHelper.getStringById(R.string.interval_time));
        updateOptionLabels();
        
        // Translates the stored interval into highlightSelected's day key. Hour values reuse the
        // key of the slot they label: 24 maps to 7, which checks the fifth slot, and 12 maps to 3.
        // Unknown values leave the check marks as the layout defines them.
        switch (selectedInterval) {
            case day1:
                highlightSelected(1);
                break;
            case day2:
                highlightSelected(2);
                break;
            case day3:
                highlightSelected(3);
                break;
            case day5:
                highlightSelected(5);
                break;
            case day7:
                highlightSelected(7);
                break;
            case hour4:
                highlightSelected(1);
                break;
            case hour8:
                highlightSelected(2);
                break;
            case hour12:
                highlightSelected(3);
                break;
            case hour24:
                highlightSelected(7);
                break;
            default:
                break;
        }
    }

    private void updateOptionLabels() {
        // Both modes use the same five label views; only the format string and the numbers differ.
        if (dayMode) {
            findViewTyped(TextView.class, R.id.t_dia_1).setText(
                    String.format(ResourceHelper.getStringById(R.string.interval_time_day_1), 1));
            findViewTyped(TextView.class, R.id.t_dia_2).setText(
                    String.format(ResourceHelper.getStringById(R.string.interval_time_day_1), 2));
            findViewTyped(TextView.class, R.id.t_dia_3).setText(
                    String.format(ResourceHelper.getStringById(R.string.interval_time_day_1), 3));
            findViewTyped(TextView.class, R.id.t_dia_4).setText(
                    String.format(ResourceHelper.getStringById(R.string.interval_time_day_1), 5));
            findViewTyped(TextView.class, R.id.t_dia_5).setText(
                    String.format(ResourceHelper.getStringById(R.string.interval_time_day_1), 7));
        } else {
            findViewTyped(TextView.class, R.id.t_dia_1).setText(
                    String.format(ResourceHelper.getStringById(R.string.interval_time_hour_1), 4));
            findViewTyped(TextView.class, R.id.t_dia_2).setText(
                    String.format(ResourceHelper.getStringById(R.string.interval_time_hour_1), 8));
            findViewTyped(TextView.class, R.id.t_dia_3).setText(
                    String.format(ResourceHelper.getStringById(R.string.interval_time_hour_1), 12));
            findViewTyped(TextView.class, R.id.t_dia_5).setText(
                    String.format(ResourceHelper.getStringById(R.string.interval_time_hour_1), 24));
            // Hour mode has four options, so the fourth slot is removed rather than relabelled,
            // and t_dia_4 keeps its layout text.
            findViewById(R.id.dia_clic_4).setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each slot passes highlightSelected the day key for its position and reports the
            // mode's own value; for example, slot 2 reports 2 in day mode and 8 in hour mode. The
            // listener is called without a null check, so one must be supplied.
            case R.id.dia_clic_1:
                highlightSelected(1);
                if (dayMode) {
                    listener.onIntervalSelected(1);
                } else { 
                    listener.onIntervalSelected(4);
                }
                dismiss();
              
                break;
            case R.id.dia_clic_2:
                highlightSelected(2);
                if (dayMode) {
                    listener.onIntervalSelected(2);
                } else { 
                    listener.onIntervalSelected(8);
                }
                dismiss();
              
                break;
            case R.id.dia_clic_3:
                highlightSelected(3);
                if (dayMode) {
                    listener.onIntervalSelected(3);
                } else { 
                    listener.onIntervalSelected(12);
                }
                dismiss();
                break;
            case R.id.dia_clic_4:
                // The hour branch reports nothing here, and in hour mode this slot is hidden, so
                // no tap reaches it.
                highlightSelected(5);
                if (dayMode) {
                    listener.onIntervalSelected(5);
                } 
                dismiss();
                break;
            case R.id.dia_clic_5:
                highlightSelected(7);
                if (dayMode) {
                    listener.onIntervalSelected(7);
                } else { 
                    listener.onIntervalSelected(24);
                }
                dismiss();
                break;
            case R.id.layout_root_view:
                dismiss();
                break;
            default:
                break;
        }
    }
    
    // Clears all check marks, then marks the option for the given slot (1, 2, 3, 5 or 7)
    private void highlightSelected(int days) {
        findViewById(R.id.t_dia_im_1).setBackground(null);
        findViewById(R.id.t_dia_im_2).setBackground(null);
        findViewById(R.id.t_dia_im_3).setBackground(null);
        findViewById(R.id.t_dia_im_4).setBackground(null);
        findViewById(R.id.t_dia_im_5).setBackground(null);
       switch (days) {
           case 1:
               findViewById(R.id.t_dia_im_1).setBackground(ResourceHelper.getDrawableById(R.drawable.ic_dia_check));
               break;
           case 2:
               findViewById(R.id.t_dia_im_2).setBackground(ResourceHelper.getDrawableById(R.drawable.ic_dia_check));
               break;
           case 3:
               findViewById(R.id.t_dia_im_3).setBackground(ResourceHelper.getDrawableById(R.drawable.ic_dia_check));
               break;
           case 5:
               findViewById(R.id.t_dia_im_4).setBackground(ResourceHelper.getDrawableById(R.drawable.ic_dia_check));
               break;
           case 7:
               findViewById(R.id.t_dia_im_5).setBackground(ResourceHelper.getDrawableById(R.drawable.ic_dia_check));
               break;
           // Any key other than 1, 2, 3, 5 or 7 leaves all five cleared.
           default:
               break;
       }
    }
    /**
     * set click listener for specified view.
     */
    private final void setClickListener(int id, View.OnClickListener listener) {
        // The id must be in the inflated layout: for a missing view findViewById returns null and
        // this call throws.
        findViewById(id).setOnClickListener(listener);
    }

    /**
     * set click listeners for specified views.
     */
    private final void setClickListeners(int[] ids, View.OnClickListener listener) {
        for (int i : ids) {
            setClickListener(i, listener);
        }
    }

    /**
     * Get view instance as the given subtype, avoiding using cast like
     * ((TextView)findViewById(int)). Returns null if the view is not found.
     */
    private <T extends View> T findViewTyped(Class<T> clazz, int id) {
        View view = findViewById(id);
        // The cast is unchecked, so clazz only fixes T. A view of another type fails only where
        // the caller uses the result as T.
        return view == null ? null : (T) view;
    }

    public interface IntervalListener {
        /**
         * Receives the value shown on the slot: days in day mode, hours in hour mode.
         */
        public void onIntervalSelected(int interval);
    }

}
