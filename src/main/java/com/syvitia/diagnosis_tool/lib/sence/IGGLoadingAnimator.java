/*
 * Plays three frame animations in sequence as a view's background. start shows the first one, and
 * a main-looper handler swaps to the second after 100 ms and to the third 100 ms later. The third
 * keeps running until stop, which cancels pending swaps and halts all three drawables.
 */
package com.syvitia.diagnosis_tool.lib.sence;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.syvitia.diagnosis_tool.lib.R;

public class IGGLoadingAnimator {
	/**
	 * Delay in milliseconds before each swap to the next animation.
	 */
	private static final int DURATING = 100;
	private static final int LOADING_1_END = 1;
	private static final int LOADING_2_END = 2;
	private static final int LOADING_3_END = 3;
	private Context context;
	private AnimationDrawable loading1 ;
	private AnimationDrawable loading2 ;
	private AnimationDrawable loading3 ;
	private LoadingHandler loadingHandler;
	private View target;
	public IGGLoadingAnimator(Context context) {
		this.context = context;
		// Bound to the main looper, so the swaps touch the view on the UI thread whichever thread
		// called start.
		loadingHandler = new LoadingHandler(Looper.getMainLooper());
		loading1 = (AnimationDrawable) this.context.getResources().getDrawable(R.drawable.loading_animation_1);
		loading2 = (AnimationDrawable) this.context.getResources().getDrawable(R.drawable.loading_animation_2);
		loading3 = (AnimationDrawable) this.context.getResources().getDrawable(R.drawable.loading_animation_3);
	}
	
	public void start(View target)
	{
		
		if(target == null)
		{
			throw new RuntimeException("target can not be null");
		}
		this.target = target;
		this.target.setBackgroundDrawable(loading1);
		loading1.start();
		loadingHandler.sendEmptyMessageDelayed(LOADING_1_END, DURATING);
	}
	
	public void stop()
	{
		// Pending messages are removed first, so a queued swap cannot start another animation
		// after the others are stopped. The target keeps its current background.
		loadingHandler.removeCallbacksAndMessages(null);
		loading1.stop();
		loading2.stop();
		loading3.stop();
	}
	
	private class LoadingHandler extends Handler
	{

		public LoadingHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what)
			{
				case LOADING_1_END:
					loading1.stop();
					target.setBackgroundDrawable(loading2);
					loading2.start();
					loadingHandler.sendEmptyMessageDelayed(LOADING_2_END, DURATING);
					
					break;
				case LOADING_2_END:
					loading2.stop();
					target.setBackgroundDrawable(loading3);
					loading3.start();
					break;
			}
		}
		
		
		
	};
}
