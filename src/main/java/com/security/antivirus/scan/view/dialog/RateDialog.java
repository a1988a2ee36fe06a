/*
 * Runs a two-step rating prompt. The first panel shows five stars and an OK button that stays
 * disabled until a star is tapped; tapping a star stores a rating of 1 to 5 and repaints the
 * stars. OK with a rating of 5 swaps to the second panel. Any lower rating calls
 * RateCallback.onRatingDismissed and closes the dialog. The back and cancel buttons and cancel
 * events call BaseDialog's onFirst, and confirm calls onSecond, each followed by dismissAndClear.
 */
package com.security.antivirus.scan.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.security.antivirus.scan.R;

import java.util.ArrayList;

public class RateDialog extends BaseDialog implements DialogInterface.OnCancelListener, View.OnClickListener {

    private ArrayList<ImageView> stars = new ArrayList<ImageView>();
    /**
     * Separate from BaseDialog's listener and not cleared by dismissAndClear; it only hears about
     * ratings below 5.
     */
    private RateCallback callback;
    /**
     * 0 means no star has been chosen yet; star clicks set it to 1 through 5.
     */
    private int rating = 0;
    
    public RateDialog(Context context, Callback l) {
        super(context, l);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setWindowAnimations(R.style.lokerGuideDialogWindowAnim);
       
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout50);

        
        findViewById(R.id.btn_gp_guide_grade_back).setOnClickListener(this);
        findViewById(R.id.btn_gp_guide_grade_confirm).setOnClickListener(this);
        findViewById(R.id.iv_start1).setOnClickListener(this);
        findViewById(R.id.iv_start2).setOnClickListener(this);
        findViewById(R.id.iv_start3).setOnClickListener(this);
        findViewById(R.id.iv_start4).setOnClickListener(this);
        findViewById(R.id.iv_start5).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        setOnCancelListener(this);
        
        setupStars();
        
        findViewById(R.id.layout_gp_rate_container_second).setVisibility(View.GONE);
        findViewById(R.id.layout_gp_rate_container_first).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_gp_guide_grade_back:
            case R.id.btn_cancel:
                notifyFirst();
                // dismissAndClear nulls the listener after dismiss, so a cancel event arriving
                // later calls nothing through notifyFirst.
                dismissAndClear();
                break;
            case R.id.btn_gp_guide_grade_confirm:
                notifySecond();
                dismissAndClear();
                break;
            case R.id.btn_ok:
                // Only a full 5-star rating advances. For example, 4 stars plus OK ends the dialog
                // here with onRatingDismissed.
                if(rating == 5){
                    findViewById(R.id.layout_gp_rate_container_second).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_gp_rate_container_first).setVisibility(View.GONE);
                }else{
                    if (callback != null) {
                        callback.onRatingDismissed();
                    }
                    dismissAndClear();
                }
                break;
            case R.id.iv_start1:
            	rating = 1;
            	refreshStars();
            	break;
            case R.id.iv_start2:
            	rating = 2;
            	refreshStars();
            	break;
            case R.id.iv_start3:
            	rating = 3;
            	refreshStars();
            	break;
            case R.id.iv_start4:
                rating = 4;
                refreshStars();
            	break;
            case R.id.iv_start5:
                rating = 5;
                refreshStars();
            	break;
            default:
                break;
        }
    }

	@Override
	public void onCancel(DialogInterface dialog) {
		// Back press or an outside tap counts as the first action, the same as the back and cancel
		// buttons.
		notifyFirst();
        dismissAndClear();
	}
	
	private void setupStars(){
        stars.clear();
        // Order matters: index i must hold star i+1, because refreshStars fills indices 0 to
        // rating-1.
        stars.add((ImageView)findViewById(R.id.iv_start1));
        stars.add((ImageView)findViewById(R.id.iv_start2));
        stars.add((ImageView)findViewById(R.id.iv_start3));
        stars.add((ImageView)findViewById(R.id.iv_start4));
        stars.add((ImageView)findViewById(R.id.iv_start5));
       
        refreshStars();
    }

	private void refreshStars() {
	    // With rating 0 the images stay as the layout draws them and only OK is disabled. For
	    // rating 3, all five stars are reset to z39 and then indices 0 to 2 are set to z40, so
	    // lowering the rating also unfills stars.
	    findViewById(R.id.btn_ok).setEnabled(rating > 0);
		if(rating > 0){
			for(int i = 0; i < stars.size(); i++){
				stars.get(i).setImageResource(R.drawable.z39);
			}
			for(int i = 0; i < rating; i++){
				stars.get(i).setImageResource(R.drawable.z40);
			}
		}
	}
	
	public void setCallback(RateCallback callback){
	    this.callback = callback;
	}
    
	public interface RateCallback{
        public void onRatingDismissed();
    }
}
