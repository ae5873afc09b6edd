/*
 * Draws a glowing arc whose sweep follows an animated value: a wide blurred stroke goes underneath
 * a narrower sharp stroke, and both are drawn on a canvas turned 120 degrees around the view
 * center. Every constructor calls init. It reads the starting value from XML attributes, switches
 * to a software layer, converts the dp sizes to pixels, and builds the body paint before the glow
 * paint, because the glow copies the body. Setting value starts a 250 ms animator from the current
 * value to the new one. Each frame of that animator stores the interpolated number in _value and
 * requests a redraw, and onDraw turns _value into the sweep angle.
 */
package com.brimelix.gt7connect.View

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import androidx.core.content.res.ResourcesCompat

import com.brimelix.gt7connect.R

import kotlin.math.asin
import kotlin.math.ceil

class ArcCircularProgressBar : View {

    /**
     * Sizes are in dp and are converted in convertDpToPixels: body 12, glow 36, padding 18 + 12 =
     * 30. Half of the centered glow stroke (18 dp) lies outside the arc path, and the extra 12 dp
     * leaves room for the blur, whose radius is the body width.
     */
    private val BODY_STROKE_WIDTH = 12
    private val GLOW_STROKE_WIDTH = BODY_STROKE_WIDTH * 3
    private val PADDING = GLOW_STROKE_WIDTH / 2 + BODY_STROKE_WIDTH


    private val ROTATION_DURATION = 1200
    private val ROTATION_LENGTH = 360
    private val ROTATION_PROPERTY_NAME = "rotation"
    private var mGradientFromToPositions: FloatArray? = null
    private var mBodyGradientFromToColors: IntArray? = null
    private var mGlowGradientFromToColors: IntArray? = null
    private var mRect: RectF? = null

    private var mBodyGradient: SweepGradient? = null
    private var mGlowGradient: SweepGradient? = null

    private var mPaddingPx = 0f
    private var mBodyStrokeWidthPx = 0f
    private var mGlowStrokeWidthPx = 0f

    /**
     * The canvas turns 120 degrees clockwise, so angle 0 points at seven o'clock. A full 300
     * degree sweep ends at 420, which is five o'clock, leaving a 60 degree gap at the bottom.
     */
    private val arcRotation: Float = 120F

    private var mPaintBody: Paint? = null
    private var mPaintGlow: Paint? = null
    private var mRotationAnimator: ObjectAnimator? = null
    /**
     * This is the start angle of both arcs on the rotated canvas; nothing shown changes it from 0.
     */
    private var mCupAdditionalOffset: Int = 0

    private var _value: Float = 0f
    private var animator: ValueAnimator? = null

    /**
     * Any running animation is cancelled first so that only one animator writes _value. Starting
     * from the current _value lets a new target take over mid-animation without a jump.
     * postInvalidate schedules onDraw on the UI thread from any thread.
     */
    private fun animation(from: Float ,to : Float)
    {
        animator?.cancel()
        val anim = ValueAnimator.ofFloat(from , to).apply {
            duration = 250
        }
        animator = anim

        anim.addUpdateListener { anime ->
            _value = anime.animatedValue as Float
            postInvalidate()
        }
        anim.start()
    }

    /**
     * The getter returns the value currently drawn, not the target, so reading right after a set
     * gives the old number until the 250 ms animation ends.
     */
    var value: Float
        get() = _value
        set(value) {
            animation(_value , value)
        }

    private fun init(attrs: AttributeSet?, defStyle: Int) {
        val a = context.obtainStyledAttributes(
            attrs, R.styleable.CircularProgressBar, defStyle, 0
        )

        _value = a.getFloat(R.styleable.CircularProgressBar_arcValue, 0f)
        a.recycle()

        // Blur mask filters are not drawn on hardware-accelerated layers, so the view renders in
        // software to show the glow.
        setLayerType(LAYER_TYPE_SOFTWARE, null)

        // The pixel sizes must exist before the paints are built, and the body paint must exist
        // before the glow paint, which copies it.
        convertDpToPixels()
        mRect = RectF()
        setupBodyPaint()
        setupGlowPaint()
    }

    /**
     * Returns the angle in degrees that a length cap spans at the given radius, computed as
     * asin(cap / radius) and rounded up; cap 10 at radius 20 gives 30.
     */
    private fun computeOffset(cap: Float, radius: Float): Int {
        val offset = Math.toDegrees(asin((cap / radius).toDouble()))
        return ceil(offset).toInt()
    }

    private fun convertDpToPixels() {
        val metrics = resources.displayMetrics

        mBodyStrokeWidthPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            BODY_STROKE_WIDTH.toFloat(),
            metrics
        )
        mPaddingPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PADDING.toFloat(), metrics)
        mGlowStrokeWidthPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            GLOW_STROKE_WIDTH.toFloat(),
            metrics
        )
    }

    private fun setupBodyPaint() {
        mPaintBody = Paint().apply {
            isAntiAlias = true
            color = ResourcesCompat.getColor(resources, R.color.neon_body , null)
            strokeWidth = mBodyStrokeWidthPx
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
        }

    }

    private fun setupGlowPaint() {
        // wider, blurred copy of the body stroke drawn underneath it
        mPaintGlow = Paint().apply {
            set(mPaintBody)
            color = ResourcesCompat.getColor(resources, R.color.neon_glow , null)
            strokeWidth = mGlowStrokeWidthPx
            maskFilter = BlurMaskFilter(
                mBodyStrokeWidthPx,
                BlurMaskFilter.Blur.NORMAL
            )
        }
    }

    override fun onDraw(canvas: Canvas) {
        canvas.rotate(arcRotation, (width / 2).toFloat(), (height / 2).toFloat())
        // The arc rect follows the current size on every draw and is inset by the padding on all
        // four sides.
        mRect!!.set(
            mPaddingPx,
            mPaddingPx,
            width - mPaddingPx,
            height - mPaddingPx
        )
        // a value of 100 sweeps 300 degrees
        mRect?.let { mPaintGlow?.let { it1 -> canvas.drawArc(it, mCupAdditionalOffset.toFloat(), ((this._value * 300) / 100), false, it1) } }
        // The body is drawn after the glow so the sharp stroke sits on top of the blur; a value of
        // 50 gives a 150 degree sweep.
        mRect?.let { mPaintBody?.let { it1 -> canvas.drawArc(it, mCupAdditionalOffset.toFloat(), ((this._value * 300) / 100), false, it1) } }
    }

    /**
     * Each constructor goes through init so the paints and the rect exist before the first onDraw,
     * which dereferences mRect with !!.
     */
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
}
