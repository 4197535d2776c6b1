/*
 * Holds the shared frame-animation state for step views. A handler bound to the constructing
 * thread's Looper redraws the view when UPDATE_VIEW arrives. Subclasses advance a frame counter in
 * onDraw and fill in per-frame move and alpha steps. Screen-to-720x1280 scale ratios are
 * recomputed on each size change.
 */
package com.norrifen.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

@SuppressLint("HandlerLeak")
public class StepBaseView extends View 
{
	/**
	 * Static, so every instance shares the last computed ratios; a 1080-pixel-wide screen gives
	 * 1080 / 720 = 1.5.
	 */
	public static float mRatioWidth  = 0;
	public static float mRatioHeight = 0;
	
	public int mScreenWidth 	= 0;
	public int mScreenHeight = 0;
	
	public Context mContext = null;

	public int FRAME_COUNT = 20;
	
	public float mMoveStep  = 0;
	
	public float mAlphaStep = 0;
	public int mCurrentIndex = 0;
	
	public final int UPDATE_VIEW = 0;
	public Handler mUpdateHandle = null;
	
	public StepBaseView(Context context) 
	{
		super(context);

		mContext = context;
		
		if(mUpdateHandle == null)
		{
			// Queued UPDATE_VIEW messages are removed before invalidating, so duplicates collapse
			// into a single redraw.
			mUpdateHandle = new Handler()
           	{
      			@Override
      			public void handleMessage(Message msg)
       			{
                    switch(msg.what)
                    {
                        case UPDATE_VIEW:
                        {
                            removeMessages(UPDATE_VIEW);
                            StepBaseView.this.invalidate();
                            break;
                        }
                        default:
                            break;
                    }
      				super.handleMessage(msg);
       			}
            };
		}
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) 
	{
		// Restarts the animation from frame 0 whenever this view or an ancestor changes
		// visibility.
		mCurrentIndex = 0;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
	        
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE); 
        Display display  = wm.getDefaultDisplay();
        // Uses the whole display, not the view's w and h, so the ratios compare the screen to the
        // 720x1280 reference.
        mScreenWidth     = display.getWidth();
        mScreenHeight    = display.getHeight();
        
        
		mRatioWidth  = (float)mScreenWidth/720 ;
		mRatioHeight = (float)mScreenHeight/1280;
 
	}
}
