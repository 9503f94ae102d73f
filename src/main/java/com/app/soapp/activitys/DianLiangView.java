/*
 * Draws a battery outline with a terminal nub and fills it in proportion to the public percentage
 * field, using a different color while charging.
 */
package com.app.soapp.activitys;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 电池图标：按 m_process 百分比填充，充电时(m_isChongDian 非0)换颜色
 */
public class DianLiangView extends View {

	/**
	 * Changing these fields does not redraw the view by itself; onDraw reads them at the next
	 * draw.
	 */
	public int m_process = 0;// 电量百分比
	public int m_isChongDian = 0;// 是否充电

	private final Paint mPaint = new Paint();

	public DianLiangView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The nub takes the right tenth of the width, and the body takes the rest.
		float w = getWidth(), h = getHeight(), head = w / 10, line = 2;
		mPaint.setColor(Color.DKGRAY);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(line);
		canvas.drawRect(line, line, w - head - line, h - line, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(w - head, h / 3, w, h * 2 / 3, mPaint);
		mPaint.setColor(m_isChongDian != 0 ? Color.rgb(255, 160, 0) : Color.rgb(46, 160, 67));
		float full = w - head - 4 * line;
		canvas.drawRect(2 * line, 2 * line, 2 * line + full * Math.max(0, Math.min(100, m_process)) / 100,
				h - 2 * line, mPaint);
	}
}
