package com.jalsaro.ride;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

/**
 * A label that shows its text turned by 90 degrees, read from bottom to top (the status badge at
 * the left of a ride row). The height given to the constructor is the height it asks for.
 */
public class VerticalLabelView extends View
{
	private final Paint textPaint;
	private final int labelHeight;
	private String text = "";

	public VerticalLabelView(Context context, int height)
	{
		super(context);
		this.labelHeight = height;

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				context.getResources().getDisplayMetrics()));
		textPaint.setTextAlign(Paint.Align.LEFT);

		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
				context.getResources().getDisplayMetrics());
		setPadding(padding, padding, padding, padding);
	}

	public void setText(String text)
	{
		this.text = (text == null) ? "" : text;
		requestLayout();
		invalidate();
	}

	public void setTextColor(int color)
	{
		textPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// turned text: its line height is the width, its length is the height
		int wantedWidth = (int) Math.ceil(fm.descent - fm.ascent) + getPaddingLeft() + getPaddingRight();
		int wantedHeight = (int) Math.ceil(textPaint.measureText(text)) + getPaddingTop() + getPaddingBottom();
		wantedWidth = Math.max(wantedWidth, getSuggestedMinimumWidth());
		wantedHeight = Math.max(Math.max(wantedHeight, labelHeight), getSuggestedMinimumHeight());

		setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec),
				resolveSize(wantedHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (text.length() == 0)
		{
			return;
		}
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float textLength = textPaint.measureText(text);
		float lineHeight = fm.descent - fm.ascent;

		// centre the turned text in the area inside the padding
		int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		float baselineX = getPaddingLeft() + (innerWidth - lineHeight) / 2f - fm.ascent;
		float startY = getPaddingTop() + (innerHeight + textLength) / 2f;

		canvas.save();
		canvas.translate(baselineX, startY);
		canvas.rotate(-90);
		canvas.drawText(text, 0, 0, textPaint);
		canvas.restore();
	}
}
