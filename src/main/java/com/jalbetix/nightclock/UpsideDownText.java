/*
 * TextView that, when its flag is set, draws its text rotated 180 degrees about the view's centre;
 * save and restore keep the rotation from reaching later drawing on the canvas.
 */
package com.jalbetix.nightclock;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class UpsideDownText extends TextView {
	
	public UpsideDownText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public UpsideDownText(Context context) {
	  super(context);
	}
	
	private boolean UpsideDown = false;
	
	@Override
	public void onDraw(Canvas canvas) {
		canvas.save();
		
		if(UpsideDown) {
			float py = this.getHeight() / 2f;
			float px = this.getWidth() / 2f;
			canvas.rotate(180, px, py);
		}
		super.onDraw(canvas);
		canvas.restore();
	}
	
	/**
	 * Takes effect on the next draw; no redraw is requested here.
	 */
	public void setUpsideDown(boolean doit)	{
		UpsideDown = doit;
	}
	
	public boolean getUpsideDown() {
		return UpsideDown;
	}
}
