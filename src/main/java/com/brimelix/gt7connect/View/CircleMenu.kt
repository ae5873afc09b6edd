/*
 * Places its visible children around a circle by giving each one a translation and a rotation so
 * its top faces outward. One selected child sits 10% further out and is scaled to 1.1. onMeasure
 * uses three times the largest child when there is no limit, or a square fitted to the limits
 * otherwise. onLayout settles the radius, falling back to half the smaller side, and then
 * positions the children with 500 ms animations. Clicking a child notifies the listener, makes
 * that child the selection and re-places every child; setActive does the same selection by index.
 */
package com.brimelix.gt7connect.View

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.brimelix.gt7connect.R

import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

class CircleMenu : FrameLayout {
    interface OnItemClickListener {
        fun onCircleItemClick(view: View?)
    }

    /**
     * This is the angle of the first child. With screen y pointing down, 270 degrees is straight
     * up, and larger angles move clockwise.
     */
    private val angle = 270f
    private var circleWidth = 0
    private var circleHeight = 0

    private var maxChildWidth = 0
    private var maxChildHeight = 0
    private var onItemClickListener: OnItemClickListener? = null

    private var selectedView: View? = null

    /**
     * A negative value means unset. onLayout then replaces it with half the smaller side, and once
     * replaced the value is kept on later layouts.
     */
    private var _radius = -1f

    /**
     * The setter only stores the value; positions change at the next layout or selection.
     */
    var radius: Float
        get() = _radius

        set(value) {
            _radius = value
        }

    private var _selectedView: View? = null

    fun isActive() : Int
    {
        TODO()
    }

    /**
     * Selects the child at the given index and re-places the children only when the selection
     * actually changes. An out-of-range index gets null from getChildAt, so no child is
     * highlighted until the next layout falls back to child 0.
     */
    fun setActive(value : Int)
    {
        selectedView = getChildAt(value)
        if (_selectedView != selectedView)
        {
            _selectedView = selectedView
            setChildAngles()
        }
    }

    constructor(context: Context) : super(context)
    {
        init(null, 0)
    }

    private fun init(attrs: AttributeSet?, defStyle: Int)
    {
        val a = context.obtainStyledAttributes(
            attrs, R.styleable.CircleMenu, defStyle, 0
        )

        _radius = a.getDimension(R.styleable.CircleMenu_menuRadius, -1f)

        a.recycle()
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener?) {
        this.onItemClickListener = onItemClickListener
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int)
    {
        // super measures the children once. They are then measured again below with AT_MOST specs,
        // so each can take up to the full available size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        maxChildWidth = 0
        maxChildHeight = 0
        val childWidthSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) , MeasureSpec.AT_MOST)
        val childHeightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) , MeasureSpec.AT_MOST)

        // count child
        var size = 0
        if ((childCount.also { size = it }) > 0)
        {
            var index = 0
            do {
                val child = getChildAt(index++)

                if (child.visibility != View.GONE)
                {
                    measureChild(child, childWidthSpec, childHeightSpec)
                    maxChildWidth = max(maxChildWidth, child.measuredWidth)
                    maxChildHeight = max(maxChildHeight, child.measuredHeight)
                }
            }while (index < size)
        }

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // without a size limit the menu takes three times its largest child
        var width = maxChildWidth * 3

        // EXACTLY keeps the given width. AT_MOST takes the smaller of both limits so the menu
        // stays square, and UNSPECIFIED keeps three times the widest child. Height mirrors this,
        // and resolveSize then fits each side to its spec.
        when (widthMode)
        {
            MeasureSpec.EXACTLY -> width = widthSize

            MeasureSpec.AT_MOST -> width = java.lang.Math.min(widthSize , heightSize)
        }

        var height = maxChildHeight * 3

        when(heightMode) {
            MeasureSpec.AT_MOST -> height = java.lang.Math.min(heightSize , widthSize)

            MeasureSpec.EXACTLY -> height = heightSize

        }

        setMeasuredDimension(resolveSize(width, widthMeasureSpec) , resolveSize(height , heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // super lays out the children as a FrameLayout normally would; the circle offsets below
        // are translations added on top of those positions.
        super.onLayout(changed, l, t, r, b)

        // without a configured radius use half of the smaller side
        val width = r - l
        val height = b - t
        if (radius < 0)
        {
            radius = (if (width <= height) width / 2 else height / 2).toFloat()
        }

        circleHeight = this.height
        circleWidth = this.width
        // Placement first runs with the previous selection, then runs again after the selection
        // falls back to the first child when none was chosen.
        setChildAngles()
        selectedView = _selectedView ?: getChildAt(0)
        setChildAngles()
    }

    /**
     * Walks the children in order and gives each visible one a step of 360 / childCount degrees,
     * starting at 270, so four children land at top, right, bottom and left. The step also counts
     * GONE children, which do not advance the angle, so hiding one leaves an empty slot before the
     * first child. With no children the step is infinite, but the loop never runs.
     */
    private fun setChildAngles()
    {
        // count child
        var size = 0
        var degrees = angle
        val border = 360f / childCount.also { size = it }
        if (childCount > 0)
        {
            var index = 0
            do {
                val child = getChildAt(index++)

                if (child.visibility != View.GONE)
                {
                    // The rotation uses the angle before wrapping. The top child gets 360 and
                    // stays upright, and the right child gets 450, so each child's top points away
                    // from the center.
                    child.rotation = degrees + 90
                    if (degrees > 360)
                    {
                        degrees -= 360
                    }else if (degrees < 0)
                    {
                        degrees += 360
                    }

                    // the selected child sits 10% further out
                    val radius : Double = if(child == selectedView) (_radius + (_radius * 0.1).toFloat()).toDouble() else _radius.toDouble()
                    val x = Math.round((radius * cos(Math.toRadians(degrees.toDouble()))).toFloat())
                    val y = Math.round((radius * sin(Math.toRadians(degrees.toDouble()))).toFloat())

                    // The tag holds the wrapped angle as a Float.
                    child.tag = degrees

                    animation(child, x, y)
                    child.translationX = x.toFloat()
                    child.translationY = y.toFloat()

                    degrees += border

                    child.isSelected = selectedView == child

                    // A listener must be registered through setOnItemClickListener before any
                    // click, because the !! throws otherwise. The listener is notified before the
                    // selection moves, and then every child is placed again.
                    child.setOnClickListener()
                    {
                        onItemClickListener!!.onCircleItemClick(child)
                        selectedView = child
                        _selectedView = child
                        setChildAngles()
                    }
                }
            } while (index < size)
        }
    }

    /**
     * Animates the translation to the target offset, and the scale to 1.1 for the selected child
     * or back to 1 for the others, all together over 500 ms. Single-value animators start from the
     * property's current value.
     */
    private fun animation(child: View , x: Int , y :Int)
    {
        val animationSetSelect = AnimatorSet()

        var translationX = ObjectAnimator.ofFloat(child,  View.TRANSLATION_X , x.toFloat() )
        var translationY = ObjectAnimator.ofFloat(child,  View.TRANSLATION_Y , y.toFloat() )
        var scaleX = ObjectAnimator.ofFloat(child,  View.SCALE_X , 1f)
        var scaleY = ObjectAnimator.ofFloat(child,  View.SCALE_Y , 1f)

        if (selectedView == child)
        {
             scaleX = ObjectAnimator.ofFloat(child,  View.SCALE_X , 1.1f)
             scaleY = ObjectAnimator.ofFloat(child,  View.SCALE_Y , 1.1f)
        }

        animationSetSelect.playTogether(translationX , translationY , scaleX , scaleY)
        animationSetSelect.duration = 500
        animationSetSelect.start()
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
