/*
 * Draws a pill split into two halves and keeps one boolean, isRight, for the selected half. Every
 * touch is consumed, but only the lift of the finger acts: its x picks the half, the view redraws,
 * and the listener hears which side was chosen.
 */
package com.brimelix.customswitch

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Two-position toggle: the left half is off, the right half on. A tap on a half selects it and
 * tells the listener; SetToggle moves it without telling.
 */
class CustomToggle : View {

    interface OnToggleClickListener {
        /**
         * This view passes only true to both callbacks.
         */
        fun onLefToggleEnabled(enabled: Boolean)
        fun onRightToggleEnabled(enabled: Boolean)
    }

    private var isRight = false
    private var listener: OnToggleClickListener? = null
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        typeface = Typeface.DEFAULT_BOLD
        color = Color.WHITE
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    fun SetToggle(right: Boolean) {
        isRight = right
        // postInvalidate works from any thread, so SetToggle may be called off the UI thread.
        postInvalidate()
    }

    fun setOnToggleClickListener(l: OnToggleClickListener) {
        listener = l
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning true for DOWN keeps the gesture coming to this view, so the UP arrives. A drag
        // that ends in the other half selects that half.
        if (event.action != MotionEvent.ACTION_UP) return true
        // x at or past the midpoint selects the right half. On a view 200 px wide, x = 100 picks
        // right and x = 99.9 picks left.
        SetToggle(event.x >= width / 2f)
        // The listener is called even when the tapped half was already selected.
        if (isRight) listener?.onRightToggleEnabled(true) else listener?.onLefToggleEnabled(true)
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val half = width / 2f
        // A corner radius of half the height rounds each half's ends fully.
        val corner = height / 2f
        textPaint.textSize = height * 0.4f
        // Centres the text vertically. ascent is negative, so subtracting the mean of descent and
        // ascent puts the baseline below the centre by half the glyph height.
        val textY = height / 2f - (textPaint.descent() + textPaint.ascent()) / 2
        mPaint.color = if (isRight) Color.parseColor("#FF314257") else Color.parseColor("#FFD32F2F")
        canvas.drawRoundRect(RectF(0f, 0f, half, height.toFloat()), corner, corner, mPaint)
        // Each half has its own colour when selected, and the unselected half takes the same
        // shared colour.
        mPaint.color = if (isRight) Color.parseColor("#FF2E7D32") else Color.parseColor("#FF314257")
        canvas.drawRoundRect(RectF(half, 0f, width.toFloat(), height.toFloat()), corner, corner, mPaint)
        // Each label sits at the middle of its half, a quarter and three quarters of the width
        // across.
        canvas.drawText(context.getString(R.string.OFF), half / 2, textY, textPaint)
        canvas.drawText(context.getString(R.string.ON), half * 1.5f, textY, textPaint)
    }
}
