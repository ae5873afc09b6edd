/*
 * Draws a fixed gray dashed cubic Bezier as a guide, rising from lower left to upper right, with a
 * glowing curve on top of it. The glowing curve shares the guide's endpoints, but its control
 * points move with ctrl1 and ctrl2. Setting either property animates over 500 ms from the current
 * value to the new one, and each frame stores the value and schedules a redraw. init takes both
 * colors from resources and the starting control values from XML attributes. onDraw rebuilds every
 * paint and path from the current size and control values on each pass.
 */
package com.brimelix.gt7connect.View

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

import androidx.core.content.res.ResourcesCompat

import com.brimelix.gt7connect.R

class BezzierCurve : View {

    private var _bodyColor: Int = Color.WHITE

    /**
     * This sets the first control point's x: 0 puts it at 20% of the width and 1 at 80%. The
     * default 0 matches the dashed guide.
     */
    private var _ctrl1 : Float = 0f

    /**
     * This scales the second control point's x as a fraction of 80% of the width: 1 puts it at
     * 80%, the guide's position and the default, and 0 puts it at the left edge.
     */
    private var _ctrl2 : Float = 0f

    private var animatorCtrl1: ValueAnimator? = null

    private var animatorCtrl2: ValueAnimator? = null

    internal var _glowColor: Int = Color.WHITE

    /**
     * The getters return the value currently drawn, which lags behind the assigned target during
     * the 500 ms animation.
     */
    var ctrl1: Float
        get() = _ctrl1
        set(value)
        {
            animation_ctrl1(_ctrl1 , value)
        }

    var ctrl2: Float
        get() = _ctrl2
        set(value)
        {
            animation_ctrl2(_ctrl2 , value)
        }


    constructor(context: Context) : super(context)
    {
        init(null, 0)
    }

    private fun init(attrs: AttributeSet?, defStyle: Int) {
        val a = context.obtainStyledAttributes(
            attrs, R.styleable.Bezier, defStyle, 0
        )

        _bodyColor = ResourcesCompat.getColor(resources, R.color.neon_body_curve , null)
        _glowColor = ResourcesCompat.getColor(resources, R.color.neon_glow_curve , null)
        // ctrl1 defaults to 0 and ctrl2 to 1, which make the animated curve lie exactly over the
        // dashed guide.
        _ctrl1 = a.getFloat(R.styleable.Bezier_ctrl1, 0f)
        _ctrl2 = a.getFloat(R.styleable.Bezier_ctrl2, 1f)
        a.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Paints and paths are created fresh on every draw, so a change to the color fields shows
        // at the next redraw.
        val paint = object : Paint() {
            init {
                style = Style.STROKE
                isAntiAlias = true
                strokeWidth = STROKE_LINE_WIDTH
                strokeCap = Cap.ROUND
                strokeJoin = Join.ROUND
                color = _bodyColor
            }
        }

        // The glow paint copies the body paint, then widens it to 24 px, blurs it with a 9 px
        // radius and applies the glow color. It is drawn first so the body lies on top.
        val glowPaint = object : Paint() {
            init {
                style = Style.STROKE
                isAntiAlias = true
                set(paint)
                strokeWidth = STROKE_LINE_WIDTH * 4
                strokeCap = Cap.ROUND
                color = _glowColor
                maskFilter = BlurMaskFilter(
                    (STROKE_LINE_WIDTH * 1.5).toFloat(),
                    BlurMaskFilter.Blur.NORMAL
                )
            }
        }

        val curve = Path()
        val w: Int = canvas.width
        val h: Int = canvas.height
        // The x positions are fractions of the width: start 0, control points at 20% and 80%, end
        // at 100%.
        val sx = (w * 0.0).toFloat()
        val ctrl1x = (w * 0.2).toFloat()
        val ctrl2x = (w * 0.8).toFloat()
        val ex = (w * 1.0).toFloat()

        val path = Path()
        val dashPaint = object : Paint(){
            init {
                style = Style.STROKE
                isAntiAlias = true
                strokeWidth = STROKE_LINE_WIDTH
                color = Color.GRAY
                pathEffect = DashPathEffect(floatArrayOf(20f , 20f) , 0f)
            }
        }

        val newH = h.toFloat()

        // start point = x: 0  y : (height) - (height * 10%)
        path.moveTo(sx , newH.minus((h * 0.1).toFloat()))
        // start control point = x: width * 20% y : (height) - (height * 10%)
        // end control point = x: width * 80% y : (height) - (height * 90%)
        // end point = x: width y : (height) - (height * 90%)
        path.cubicTo(ctrl1x , newH.minus((h * 0.1).toFloat()) , ctrl2x, newH.minus((h * 0.9).toFloat()), ex, newH.minus((h * 0.9).toFloat()))
        // This is the gray guide, drawn with 20 px dashes and 20 px gaps underneath the animated
        // curve.
        canvas.drawPath(path , dashPaint)

        curve.moveTo(sx , newH.minus((h * 0.1).toFloat()))

        // The first control x is 0.2w + 0.6w times ctrl1, and the second is 0.8w times ctrl2. With
        // w = 1000 and both values at 0.5 they land at 500 and 400, while the endpoints and
        // control y values stay fixed.
        curve.cubicTo(ctrl1x + (w * (0.6 * _ctrl1)).toFloat(), newH.minus((h * 0.1).toFloat()) , ctrl2x * _ctrl2, newH.minus((h * 0.9).toFloat()), ex, newH.minus((h * 0.9).toFloat()))

        canvas.drawPath(curve , glowPaint)
        canvas.drawPath(curve, paint)
    }

    /**
     * The running ctrl1 animation is cancelled so that two animators never write _ctrl1, then a
     * new one runs from the current value to the target.
     */
    private fun animation_ctrl1(from: Float ,to : Float)
    {
        animatorCtrl1?.cancel()
        val anim = ValueAnimator.ofFloat(from , to).apply {
            duration = 500
            start()
        }
        animatorCtrl1 = anim

        anim.addUpdateListener { anime ->
            _ctrl1 = anime.animatedValue as Float
            postInvalidate()
        }
    }

    /**
     * This works like the ctrl1 animation but uses its own animator, so both control points can
     * move at the same time.
     */
    private fun animation_ctrl2(from: Float ,to : Float)
    {
        animatorCtrl2?.cancel()
        val anim = ValueAnimator.ofFloat(from , to).apply {
            duration = 500
            start()
        }
        animatorCtrl2 = anim

        anim.addUpdateListener { anime ->
            _ctrl2 = anime.animatedValue as Float
            postInvalidate()
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    {
        init(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(attrs, defStyle)
    }

    companion object {
        /**
         * This is the body stroke width in pixels, not dp; the glow is four times wider and
         * blurred by one and a half times this width.
         */
        private const val STROKE_LINE_WIDTH: Float = 6f
    }
}
