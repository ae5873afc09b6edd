/*
 * Draws a vertical two-state switch on a canvas: a rounded outer track, an inner body that slides
 * up or down, a coloured strip, a shaded circle with a vector icon, and on/off labels that
 * cross-fade. Setting isToggle refreshes the drawable state and starts three 500 ms animators for
 * body offset, label alpha and strip colour; the colour animator's updates trigger the redraws.
 * DrawSwitch recomputes the geometry (swRect, bodySwitchHeight, paddingInner) on every draw, and
 * updateToggle and onTouchEvent read those values. A toggle request before the first draw is
 * therefore ignored. A touch-down inside the body calls the stored click listener, which is
 * expected to flip isToggle.
 */
package com.brimelix.customswitch

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

class CustomSwitch : View {

    companion object {
        /**
         * Merged into the drawable state in onCreateDrawableState whenever _isToggle is true, so
         * statusColor can return its checked colour.
         */
        private val CHECKED_STATE_SET = intArrayOf(android.R.attr.state_checked)
    }

    private var onText: String? = null
    private var offText: String? = null
    private var textWidth: Float = 0f
    private var textHeight: Float = 0f
    private lateinit var textPaint: TextPaint
    private lateinit var mPaint: Paint
    private lateinit var swRect: RectF
    private lateinit var animator: ValueAnimator
    /**
     * Set to 70% of the view height in DrawSwitch; updateToggle uses it to work out how far the
     * body travels.
     */
    private var bodySwitchHeight: Float = 0F
    private var LabelSize: Float = 0F
    /**
     * Vertical offset of the body from its top (on) position, driven by the first animator; 0
     * means fully on.
     */
    private var animDistance: Float = 0F
    /**
     * These defaults hold only until the first draw, which overwrites them with the real size.
     */
    private var mWidth = 240
    private var mHeight = 400
    /**
     * Inner inset, 5% of the width, recomputed on each draw.
     */
    private var paddingInner: Float = 0F
    private var statusColor: ColorStateList? = null
    private var _isToggle = true
    /**
     * Each assignment, even one to the same value, runs updateToggle and may start an animation.
     */
    var isToggle:Boolean
        get() = _isToggle
        set(value) {
            _isToggle = value
            updateToggle()
        }
    private var indicatorColor = Color.GREEN
    /**
     * fade_in goes from 0 to 255 and fade_out from 255 to 0 during a toggle. DrawSwitch gives
     * fade_in to the label of the current state, so at rest only that label shows.
     */
    private var fade_in = 255
    private var fade_out: Int = 0
    private var fade_in_out = 255


    /**
     * Travel is offDistance = height - bodySwitchHeight. Example: width 100, height 400 gives body
     * 280, padding 5 and offDistance 120. Turning off from the top animates animDistance from 0 to
     * 115. Turning on again animates it from 115 back to 0. The position checks skip the animation
     * if the body is already at the target end.
     */
    private fun updateToggle() {
        if(animator.isRunning) return
        val offDistance = mHeight - bodySwitchHeight
        Log.e("DEBUG1", offDistance.toString() + " , " + swRect)
        // swRect is empty until DrawSwitch has run once, so a toggle before the first draw does
        // nothing.
        if (swRect.bottom==0F) return
        // Must come before animation, so the colour lookup there sees the new checked state.
        refreshDrawableState()
        when (_isToggle) {
            true -> if(swRect.top-offDistance>=0) animation(swRect.top-paddingInner, swRect.top-offDistance) //from off to on
            false -> if(swRect.top-offDistance<=0) animation(swRect.top-paddingInner, offDistance - paddingInner) //from on to off
        }
    }

    /**
     * All three animators start together with the same duration. Only the last one is left in the
     * field, and that is the one the isRunning checks see.
     */
    private fun animation(from: Float, to: Float) {
        animator = ValueAnimator.ofFloat(from, to)
        Log.e("DEBUG", "from: $from, to: $to")
        animator.duration = 500
        animator.start()
        animator.addUpdateListener {
            animDistance = it.animatedValue as Float
        }
        animator = ValueAnimator.ofInt(0, 255)
        animator.duration = 500
        animator.start()
        animator.addUpdateListener {
            fade_in = it.animatedValue as Int
            fade_out = 255 - (it.animatedValue as Int)
        }

        // Animates from the current strip colour to the colour for the new drawable state; red is
        // used if statusColor or a matching state is missing.
        animator = ValueAnimator.ofArgb(indicatorColor, statusColor?.getColorForState(drawableState, Color.RED) ?: Color.RED)
        animator.duration = 500
        animator.start()
        animator.addUpdateListener {
            indicatorColor = it.animatedValue as Int
            // Only this listener requests a redraw; the offset and alpha values set by the other
            // two animators are picked up on those redraws.
            postInvalidate()
        }
    }

    constructor(context: Context) : super(context) {
        init(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(attrs, defStyle)
    }

    private fun init(attrs: AttributeSet?, defStyle: Int) {

        // Load attributes
        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.CustomSwitch, defStyle, 0
        )

        onText = typedArray.getString(R.styleable.CustomSwitch_on_text)
        offText = typedArray.getString(R.styleable.CustomSwitch_off_text)
        // With no attribute given, the label size defaults to 50 px.
        LabelSize = typedArray.getDimension(R.styleable.CustomSwitch_labelSize, 50f)
        statusColor = typedArray.getColorStateList(R.styleable.CustomSwitch_exampleColor)
        typedArray.recycle()

        // Set up a default TextPaint object
        textPaint = TextPaint().apply {
            flags = Paint.ANTI_ALIAS_FLAG
            textAlign = Paint.Align.CENTER
        }

        mPaint = Paint().apply {
            color = Color.GREEN
            isAntiAlias = true
        }

        swRect = RectF()

        // An idle animator, so the isRunning checks work before any toggle has happened.
        animator = ValueAnimator()

        // Update TextPaint and text measurements from attributes
        invalidateTextPaintAndMeasurements()
    }

    private var listener: OnClickListener? = null

    /**
     * The listener is kept only here and not handed to View, so it is called only from the
     * ACTION_DOWN branch of onTouchEvent.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        listener = l
        Log.e("TAG", "setOnClickListener")
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val result = super.onTouchEvent(event)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val x = event.x
                val y = event.y
                // The hit test uses the body rectangle from the last draw, with strict bounds;
                // touches during an animation are ignored.
                if (x > swRect.left && x < swRect.right && y > swRect.top && y < swRect.bottom) {
                    if(!animator.isRunning) listener?.onClick(this)
                }
                // Returning true for every down event keeps the rest of the gesture coming to this
                // view.
                return true
            }
        }
        return result
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One extra slot is reserved for state_checked.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (_isToggle) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET)
        }
        return drawableState
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec) //This is the width of the parent constrainedWidthSpec.
        val widthMode = MeasureSpec.getMode(widthMeasureSpec) //This is the mode of widthMeasureSpec.

        val heightSize =
            MeasureSpec.getSize(heightMeasureSpec) //The height of the container constrainedHeightSpec
        val heightMode = MeasureSpec.getMode(heightMeasureSpec) //heightMeasureSpec pattern

        // AT_MOST uses the smaller of the two sizes for both dimensions. Example: AT_MOST 300x600
        // gives 300x300, and after the scaling below the view is 150x270.
        var viewWidth = when (widthMode) {
            MeasureSpec.EXACTLY -> widthSize
            MeasureSpec.UNSPECIFIED -> 200
            else -> kotlin.math.min(heightSize, widthSize)
        }

        var viewHeight = when (heightMode) {
            MeasureSpec.EXACTLY -> heightSize
            MeasureSpec.UNSPECIFIED -> 400
            else -> kotlin.math.min(heightSize, widthSize)
        }
        viewWidth /= 2
        viewHeight = (viewHeight * 0.9).toInt()

        setMeasuredDimension(viewWidth, viewHeight)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        DrawSwitch(canvas)
    }

    private fun DrawSwitch(canvas: Canvas) {
        // The geometry follows the actual laid-out size, and updateToggle later reads these
        // values.
        mWidth = width
        mHeight = height

        val mViewHeight: Int = mHeight
        val mViewWidth: Int = mWidth

        val cx: Int = mViewWidth / 2
        val cy: Int = mViewHeight / 2

        //Switch Button Rect
        val swButtonRect = RectF()
        // A corner radius of half the width gives fully rounded ends.
        val corner = mWidth / 2F

        val mRadius: Float = mWidth / 4F
        paddingInner=0.05F*mWidth
        val BodyHeight = mHeight*0.7F

        bodySwitchHeight = BodyHeight

        swButtonRect.left = (cx - mWidth / 2).toFloat()
        swButtonRect.top = 0F
        swButtonRect.right = swButtonRect.left + mWidth
        swButtonRect.bottom = swButtonRect.top + mHeight

        mPaint.color = Color.parseColor("#FF314257")
        canvas.drawRoundRect(swButtonRect, corner, corner, mPaint)

        //Body Toggle
        swRect.left = swButtonRect.left+paddingInner
        swRect.top = swButtonRect.top+animDistance+paddingInner
        swRect.right = swButtonRect.right-paddingInner
        // The body is bodySwitchHeight minus one padding tall, and its top moves down by
        // animDistance.
        swRect.bottom = swRect.top+bodySwitchHeight-paddingInner
        mPaint.color =  Color.parseColor("#FF6684B3")
        canvas.drawRoundRect(swRect, corner, corner, mPaint)

        // sub select
        var subRect = RectF()
        // The strip spans the middle half of the body's width and lies between 10% and 20% of its
        // height.
        subRect.left = swRect.left + ((swRect.right-swRect.left)*0.25F)
        subRect.top = swRect.top + ((swRect.bottom-swRect.top)*0.1F)
        subRect.right = swRect.right - ((swRect.right-swRect.left)*0.25F)
        subRect.bottom = swRect.bottom - ((swRect.bottom-swRect.top)*0.8F)
        mPaint.color =  indicatorColor
        canvas.drawRoundRect(subRect, corner, corner, mPaint)


        // Indicator Body
        mPaint.color =  Color.parseColor("#32000000")
        // The circle's centre sits one radius plus 10% of the body height above the body bottom.
        canvas.drawCircle(cx.toFloat(), swRect.bottom-mRadius-((swRect.bottom - swRect.top)*0.1F), mRadius, mPaint)
        // indicator

        mPaint.color =  Color.parseColor("#FFFFFFFF")
        val checkmark=VectorDrawableCompat.create(resources,R.drawable.ic_on_off,null)
        checkmark?.let {
            val width = it.minimumWidth
            val height = it.minimumHeight
            // The icon is mRadius wide, its height keeps the drawable's aspect ratio, and its left
            // edge at cx - mRadius/2 centres it horizontally.
            val iconHeight = mRadius / width * height
            val x: Int = (cx-(mRadius/2)).toInt()
            // top of the icon, centred vertically on the indicator circle
            val y : Int= (((swRect.bottom-mRadius-((swRect.bottom - swRect.top)*0.1F)) - iconHeight /2).toInt())
            it.setBounds(x, y, x + mRadius.toInt(), y + iconHeight.toInt())
            it.draw(canvas)
        }

        // description
        textPaint.alpha = if(isToggle) fade_in else fade_out
        onText?.let {
            canvas.drawText(it,cx.toFloat(),swRect.top+(((swRect.bottom-swRect.top)/2))+textHeight, textPaint)
        }

        textPaint.alpha = if(!isToggle) fade_in else fade_out
        offText?.let {
            canvas.drawText(it,cx.toFloat(),swRect.top+(((swRect.bottom-swRect.top)/2))+textHeight, textPaint)
        }
    }

    private fun invalidateTextPaintAndMeasurements() {
        textPaint.apply {
            typeface = Typeface.DEFAULT_BOLD
            textSize = LabelSize
            color = Color.WHITE
            textWidth = measureText(onText ?: "")
            // fontMetrics.top is negative. Example: top -50 and descent 12 give -19, so the
            // baseline sits 19 px above the body's middle and the label appears above the
            // midpoint.
            textHeight = (fontMetrics.descent + fontMetrics.top) / 2

        }
    }
}
