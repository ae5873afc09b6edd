/*
 * Ring is a View that draws four concentric rings of 60 green dots each. It sizes itself to 100px
 * unless the parent dictates otherwise. Each constructor routes through init, which reads one
 * vertical offset per ring from XML attributes. onDraw centres the rings and shifts each ring down
 * by its own offset, so the rings can sit off-centre from one another. Dot radius varies around
 * the circle through getSize, and the smallest dots are drawn semi-transparent.
 */
package com.brimelix.customswitch

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class Ring : View {

    /**
     * Pixel shift added to the y coordinate of every dot in the innermost ring; mOffsetY1 to
     * mOffsetY3 do the same for the next rings outward, and all default to 0.
     */
    private var mOffsetY0=0
    private var mOffsetY1=0
    private var mOffsetY2=0
    private var mOffsetY3=0

    constructor(context: Context) : super(context) {
        init(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs, 0)
    }

    constructor(
        context: Context, attrs: AttributeSet, defStyle: Int
    ) : super(context, attrs, defStyle) {
        init(attrs, defStyle)
    }

    private fun init(attrs: AttributeSet?, defStyle: Int) {

        // Load attributes
        val a = context.obtainStyledAttributes(
            attrs, R.styleable.Ring, defStyle, 0
        )


        mOffsetY0 = a.getDimensionPixelSize(
            R.styleable.Ring_offsetY0,
            0)

        mOffsetY1 = a.getDimensionPixelSize(
            R.styleable.Ring_offsetY1,
            0)
        mOffsetY2 = a.getDimensionPixelSize(
            R.styleable.Ring_offsetY2,
            0)
        mOffsetY3 = a.getDimensionPixelSize(
            R.styleable.Ring_offsetY3,
            0)

        // The TypedArray must be recycled once the four dimensions are read; from here on the
        // values live only in the fields above.
        a.recycle()

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Default to 100px; an AT_MOST height follows the measured width
        val desiredSize = 100
        val widthSize: Int = MeasureSpec.getSize(widthMeasureSpec)
        val widthMode: Int = MeasureSpec.getMode(widthMeasureSpec)
        val heightSize: Int = MeasureSpec.getSize(heightMeasureSpec)
        val heightMode: Int = MeasureSpec.getMode(heightMeasureSpec)

        // For AT_MOST, a 300px limit gives min(300, 100) = 100, while a 60px limit gives 60.
        val w: Int = when (widthMode) {
            MeasureSpec.EXACTLY -> widthSize
            MeasureSpec.UNSPECIFIED -> desiredSize
            else -> Math.min(widthSize, desiredSize)
        }
        val h: Int = when (heightMode) {
            MeasureSpec.EXACTLY -> heightSize
            MeasureSpec.UNSPECIFIED -> desiredSize
            else -> w
        }
        setMeasuredDimension(w, h)
    }

    override fun onDraw(canvas: Canvas) {
        drawRings(width / 2, height / 2,canvas)

    }


    private fun drawRings(centerX: Int, centerY: Int, canvas: Canvas) {

        // Ring radii depend only on the width: with width 200, outerRadius is 100 and the rings
        // sit at 50, 62.5, about 76.9 and about 90.9 px from the centre before the dot radius is
        // added; outerRadius / 2 is integer division, the other three are floating point.
        val outerRadius = width / 2
        val circlePaint = Paint()
        circlePaint.color = Color.GREEN
        circlePaint.isAntiAlias = true

        // Four rings of 60 dots each
        for (i in 1..60) {
            // i = 60 gives -π/2 + 2π, the top of the view, and each step adds 6 degrees, moving
            // clockwise because screen y grows downward; i = 30 lands at the bottom.
            val angle0 = -Math.PI / 2 + i * (Math.PI / 30)
            val x0=centerX +Math.cos(angle0) * (outerRadius / 2 + getSize(i))
            val y0=centerY + mOffsetY0 +Math.sin(angle0) * (outerRadius / 2 + getSize(i))
            val x1=centerX + Math.cos(angle0) * (outerRadius / 1.6+ getSize(i))
            val y1=centerY + mOffsetY1 +Math.sin(angle0) * (outerRadius / 1.6 + getSize(i))
            val x2=centerX + Math.cos(angle0) * (outerRadius / 1.3 + getSize(i))
            val y2=centerY + mOffsetY2 +Math.sin(angle0) * (outerRadius / 1.3 + getSize(i))
            val x3=centerX + Math.cos(angle0) * (outerRadius / 1.1+ getSize(i))
            val y3=centerY + mOffsetY3 +Math.sin(angle0) * (outerRadius / 1.1 + getSize(i))


            // Set different transparency for the smallest circles

            if (getSize(i) == 3) {
                // 0.7 × 255 = 178.5, truncated to alpha 178.
                circlePaint.alpha = 0.7f.times(255).toInt()
            } else {
                circlePaint.alpha = 255
            }


            canvas.drawCircle(x0.toFloat(), y0.toFloat(), getSize(i).toFloat(), circlePaint)
            canvas.drawCircle(x1.toFloat(), y1.toFloat(), getSize(i).toFloat(), circlePaint)
            canvas.drawCircle(x2.toFloat(), y2.toFloat(), getSize(i).toFloat(), circlePaint)
            canvas.drawCircle(x3.toFloat(), y3.toFloat(), getSize(i).toFloat(), circlePaint)
        }




    }

    /**
     * Dot radius by index: 1 to 9 and 51 to 60 give 3 (the dots nearest the top), 10 to 19 and 40
     * to 50 give 4, and 20 to 39 give 5 (around the bottom).
     */
    private fun getSize(i: Int): Int {

        if (i <10 || i>50) {
            return 3
        }
        else{
            if (10 <= i && i <= 19) {
                return 4
            }
            else if(40 <= i && i <= 50){
                return 4
            }
            return 5
        }

    }


}
