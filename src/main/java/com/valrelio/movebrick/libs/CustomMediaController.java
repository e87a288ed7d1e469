/*
 * Adds a full-screen toggle button to the platform media controller and reports its clicks.
 * setAnchorView lets the base class attach first, then builds the button in the top-right corner
 * with a 40-pixel top margin. Each click flips isinfullscreen, swaps the icon and then calls the
 * listener registered through setCustomListener.
 */
package com.valrelio.movebrick.libs;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;

import com.valrelio.movebrick.R;

public class CustomMediaController extends MediaController {

	public interface CustomMediaControllerListener {
		public void onFullScreenClick();
	}

	CustomMediaControllerListener mListener;
	/**
	 * Kept on the controller rather than on the button, so a button built by a later setAnchorView
	 * call starts with the icon for the current state.
	 */
	boolean isinfullscreen=false;

	public CustomMediaController(Context context) {
		super(context);
	}

	public CustomMediaController(Context context,AttributeSet attrs){
		super(context,attrs);
	}

	@Override
	public void setAnchorView(View view) {
		super.setAnchorView(view);
		final ImageButton fullScreen = new ImageButton(getContext());
		fullScreen.setImageResource(isinfullscreen ? R.drawable.ic_media_fullscreen_shrink : R.drawable.ic_media_fullscreen_stretch);
		fullScreen.setBackgroundColor(Color.TRANSPARENT);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 40, 0, 0);
		lp.gravity = Gravity.RIGHT;
		addView(fullScreen, lp);
		fullScreen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!isinfullscreen)//超大化
				{
					fullScreen.setImageResource(R.drawable.ic_media_fullscreen_shrink);
					isinfullscreen=true;
				}
				else
				{
					fullScreen.setImageResource(R.drawable.ic_media_fullscreen_stretch);
					isinfullscreen=false;
				}
				// Runs after the flag and icon have changed, and the listener gets no argument;
				// with no listener set, the icon still toggles.
				if (mListener != null)
					mListener.onFullScreenClick();
			}
		});
	}

	public void setCustomListener(CustomMediaControllerListener mListener) {
		this.mListener = mListener;
	}
}
