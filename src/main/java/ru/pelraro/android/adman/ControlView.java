/*
 * Draws a close button as a background bitmap that switches to a pressed bitmap while touched. Its
 * preferred size is a square whose side is the normal bitmap's width. A parent offering less in
 * either dimension shrinks it to a square of the smaller offered side; for example, a 30-pixel
 * bitmap offered 100x20 measures 20x20. A click fires only when the touch is lifted inside the
 * measured bounds.
 */
package ru.pelraro.android.adman;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

public class ControlView extends View
{
	private BitmapDrawable normalState;
	private BitmapDrawable downState;
	
	private int h;
	private int w;
	
	public ControlView(Context context, BitmapDrawable normal, BitmapDrawable down)
	{
		super(context);
		setBackgroundDrawable(normal);
		normalState = normal;
		downState = down;

		// Both sides come from the bitmap width, which keeps the preferred size square.
		h = normal.getBitmap().getWidth();
		w = h;
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int newWidth = MeasureSpec.getSize(widthMeasureSpec);
		int newHeight = MeasureSpec.getSize(heightMeasureSpec);
		
		if (newWidth < w || newHeight < h)
		{
			if (newWidth > newHeight)
				newWidth = newHeight;
			else
				if (newHeight > newWidth)
					newHeight = newWidth;
		}
		else
		{
			newWidth = w;
			newHeight = h;
		}
		
		setMeasuredDimension(newWidth, newHeight);
	}
	
	public boolean onTouchEvent(MotionEvent e)
	{
		boolean result = true;
		
		switch (e.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			setBackgroundDrawable(downState);
			break;
		
		case MotionEvent.ACTION_CANCEL:
			setBackgroundDrawable(normalState);
			break;
			
		case MotionEvent.ACTION_UP:
			// A lift outside the bounds still restores the normal image but performs no click.
			if (e.getX() >= 0 && e.getX() <= this.getMeasuredWidth() 
					&& e.getY() >= 0 && e.getY() <= this.getMeasuredHeight())
			{
				performClick();
			}
			setBackgroundDrawable(normalState);
			break;
			
		default:
			result = super.onTouchEvent(e);
			break;
		}
		
		return result;
	}
}
