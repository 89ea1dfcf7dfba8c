/*
 * Menu button that can show a play icon, enabled or greyed depending on whether the hosting
 * activity has a rewarded ad loaded. ensureVideoLayout adds the icon and then runs onChange to set
 * that state. update forwards to the listener instead, so setOnCellsChangeListener must run before
 * update.
 */
package com.obbevel.blocks.master;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.saves.SavesHandler;

public class VideoButton extends LinearLayout{
	private Context mContext;
	BlocksMaster.OnChangeListener mOnCellsChangeListener;
	/**
	 * onChange acts only when the tag equals VIDEO_TAG; HINT_TAG is not checked in this class.
	 */
	public static final String VIDEO_TAG="VIDEO";
	public static final String HINT_TAG="HINT";
	SavesHandler saves;
	

	public VideoButton(Context context) {
		this(context, null);
	}

	public VideoButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	    mContext=context;
		// Preferences are opened under "blocksmaster", the same name AlarmReceiver uses.
		saves=new SavesHandler(mContext, "blocksmaster");	
	}

	 /**
	  * iconWidth and iconHeight size the icon and leftMargin is its left margin. Each call adds another
	  * icon.
	  */
	 public void ensureVideoLayout(int iconWidth,int iconHeight, int leftMargin){
			DisplayMetrics metrics = new  DisplayMetrics();
			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metrics);
			setBackgroundResource(R.drawable.b_menu_fill2);
		
			ImageView button=new ImageView(mContext);
			button.setBackgroundResource(R.drawable.play_arrow);
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(iconWidth, iconHeight);
	
			params.gravity=Gravity.CENTER;
			params.leftMargin=leftMargin;
			addView(button, params);

			onChange();
		}
	 
	 public void update(){
		 mOnCellsChangeListener.onChange();
	 }
	 
	 // greys out and disables the video button while no rewarded ad is loaded
	 public void onChange(){
		 // String.valueOf turns a null tag into "null", so an untagged button is left as it is
		 // rather than throwing.
		 if (String.valueOf(getTag()).equals(VIDEO_TAG)){
			 // mContext must be a ObbevelActivity, or the cast throws.
			 if (!((ObbevelActivity) mContext).isRewardedAdIsLoaded()){
				 setClickable(false);
				 setOnTouchListener(null);
				 getBackground().setColorFilter(new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP));
			 }else{
				 setClickable(true);
				 // Resetting the resource loads a fresh drawable, so the grey filter from the
				 // other branch does not carry over. The touch listener cleared there is not
				 // restored here.
				 setBackgroundResource(R.drawable.b_menu_fill2);
				 getBackground().clearColorFilter();
				 getBackground().invalidateSelf();
			 }
		 }
	 }


	public BlocksMaster.OnChangeListener getOnCellsChangeListener() {
		return mOnCellsChangeListener;
	}

	public void setOnCellsChangeListener(BlocksMaster.OnChangeListener mOnCellsChangeListener) {
		this.mOnCellsChangeListener = mOnCellsChangeListener;
	}
}
