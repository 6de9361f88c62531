package com.telvator.bfglib.bfgutils;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text until it fits the view height, and ends it with "..." when even
 * mMinTextSize overflows.
 */
public class AutoResizingTextView extends TextView {
    
    private boolean	mNeedsResize = false;

    private float 	mTextSize = 0;
    private float	mMaxTextSize = 0;
    /**
     * Lower bound for shrinking, in pixels, because sizes are applied with COMPLEX_UNIT_PX.
     */
    private float   mMinTextSize = 20;
    
    private float   mSpacingMult = 1.0f;
    private float   mSpacingAdd  = 0.0f;

    private boolean mAddEllipsis = true;
    
    public AutoResizingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    private AutoResizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);
        // Starting size for fitting; defStyle is not passed on, the superclass always gets 0.
        mTextSize = getTextSize();
    }
    
    /**
     * Runs during the superclass constructor too, while mTextSize is still 0, hence the guard.
     * Restores the last applied size and caps the next fit at it.
     */
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        mNeedsResize = true;

        // Need to reset the size of the text back to the original size
        if(mTextSize > 0){
        	super.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        	mMaxTextSize = mTextSize;
        }
        // A view of fixed size is not laid out again for new text by itself.
        requestLayout();
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only a real size change forces a refit.
        if (w != oldw || h != oldh) {
            mNeedsResize = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed || mNeedsResize) {
            // Room for text: bounds minus compound padding, which includes drawables.
            int widthLimit = (right - left) - getCompoundPaddingLeft() - getCompoundPaddingRight();
            int heightLimit = (bottom - top) - getCompoundPaddingBottom() - getCompoundPaddingTop();
            onResize(widthLimit, heightLimit);
        }
        // Fitting runs first so the superclass lays out the adjusted size.
        super.onLayout(changed, left, top, right, bottom);
    }
    
    
    /**
     * Uses a copy of the paint so trial sizes never touch the view's own paint.
     */
    private int getTextHeight(CharSequence source, TextPaint paint, int width, float textSize) {
    	TextPaint tempPaint = new TextPaint(paint);
    	tempPaint.setTextSize(textSize);
    	StaticLayout layout = new StaticLayout(source, tempPaint, width, Layout.Alignment.ALIGN_NORMAL, mSpacingMult, mSpacingAdd, true);
    	return layout.getHeight();
    }
    
    /**
     * Steps down 2px at a time, clamped to mMinTextSize, and stops at the first fit or the floor.
     * From 30 with a floor of 20: 30, 28, 26, 24, 22, 20.
     */
    private void onResize(int widthLimit, int heightLimit) {
    	CharSequence text = getText();
    	// Do not resize if the view does not have dimensions or there is no text
        // or if mTextSize has not been initialized
        if (text == null || text.length() == 0 || heightLimit <= 0 || widthLimit <= 0 || mTextSize == 0) {
            return;
        }
        
        int textRequiredHeight = 0;
        // Get the text view's paint object
        TextPaint paint = getPaint();
        // Store the current text size
        float oldTextSize = paint.getTextSize();
        float startingTextSize = mTextSize;

        // If we have a max text size, start with the lesser of that size and the current view text size
        if (mMaxTextSize > 0) {
            startingTextSize = Math.min(mTextSize, mMaxTextSize);
        }
        
        float newTextSize = startingTextSize;
        // Decrease the size until the text height fits
        while (true)
        {
        	textRequiredHeight = getTextHeight(text, paint, widthLimit, newTextSize);
        	if (textRequiredHeight <= heightLimit || !(newTextSize > mMinTextSize)){
        		break;
        	}
        	newTextSize = Math.max(newTextSize - 2, mMinTextSize);
        }
        
        // Still too tall at the floor: cut to the last fully visible line and end it with "...".
        if (mAddEllipsis && newTextSize == mMinTextSize && textRequiredHeight > heightLimit){
			TextPaint tempPaint = new TextPaint(paint);
			tempPaint.setTextSize(newTextSize);
			StaticLayout layout = new StaticLayout(text, tempPaint, widthLimit, Layout.Alignment.ALIGN_NORMAL, mSpacingMult, mSpacingAdd, false);
			if (layout.getLineCount() > 0){
				// The line at heightLimit may be cut off, so the one above is the last whole line;
				// -1 means not even the first line fits and the text is cleared.
				int lineNum = layout.getLineForVertical(heightLimit) - 1;
				if(lineNum < 0) {
    				setText("");
    			}
				else{
					int start = layout.getLineStart(lineNum);
	                int end = layout.getLineEnd(lineNum);
	                float lineWidth = layout.getLineWidth(lineNum);
	                float ellipseWidth = tempPaint.measureText("...");
			
	                // Drops characters from the end of that line until the line plus "..." fits
	                // the width.
	                while (widthLimit < lineWidth + ellipseWidth) {
	                    lineWidth = tempPaint.measureText(text.subSequence(start, --end + 1).toString());
	                }
	                // setText fires onTextChanged, which flags another resize; the flag is cleared
	                // at the end of this method.
	                setText(text.subSequence(0, end) + "...");					
				}
			}			
		}

        // Force default line spacing and invalidate the layout as a side effect
        setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
        setLineSpacing(mSpacingAdd, mSpacingMult);

        // Notify the text view that text has changed and resulted in a size change
        invalidate();
        // Reset force resize flag
        mNeedsResize = false;
    
    }
    
    /**
     * Kept so measurements use the same spacing as drawing.
     */
    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        mSpacingMult = mult;
        mSpacingAdd = add;
    }
    
    @Override    
    public void setTextSize(float size) {
		super.setTextSize(size);
		mTextSize = getTextSize();
    }
    
	/**
	 * getTextSize is in pixels, so mTextSize is always pixels whatever unit was passed.
	 */
	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		mTextSize = getTextSize();
	}
    
}
