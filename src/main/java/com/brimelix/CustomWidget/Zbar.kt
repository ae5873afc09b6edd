/*
 * Draws a horizontal level bar made of a head image followed by sixteen body segments, and lets
 * the user drag across it to pick an integer from 0 to ValueMax. onLayout runs init_draw to build
 * and tint the bitmaps and to set maxWidth, then UpdateValue turns the current value into
 * sliderWidth; onDraw fills the segments up to sliderWidth. A drag moves sliderWidth directly and
 * works out the value from it, while the value setter goes the other way. Both paths share
 * sliderWidth, lastDragValue and maxWidth, so layout must set maxWidth before either mapping can
 * give a nonzero width.
 */
package com.brimelix.CustomWidget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.VectorDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import kotlin.math.floor
import kotlin.math.min

class Zbar : View {

	/**
	 * Fill width at the end of the last drag or value update; the next drag starts from here.
	 */
	private var lastDragValue = 0f
	/**
	 * Offset between the finger and the fill edge, taken on touch-down so the fill does not jump
	 * to the finger.
	 */
	private var _xDelta        = 0f
	/**
	 * Full pixel width of the fill range, set in init_draw: head width plus sixteen segments and
	 * sixteen gaps.
	 */
	private var maxWidth       = 0f


	/**
	 * Fraction of maxWidth that is filled, kept within 0..1 by the clamps.
	 */
	private var sliderProgress = 0f
	/**
	 * Setting this recalculates sliderWidth from the value in UpdateValue, then redraws.
	 */
	var value: Int
		get()  { return _Value }
		set(value) {
			// Before the first layout maxWidth is 0, so sliderWidth stays 0 until onLayout
			// recomputes it from _Value.
			_Value = value
			UpdateValue()
			postInvalidate()
		}

	/**
	 * Neither redraws nor remaps sliderWidth; the new maximum takes effect at the next value set,
	 * layout or drag.
	 */
	fun setValueMax(value: Int) {
		ValueMax = value
	}
	private var ValueMax = 100

	/**
	 * Target pixel height for the segments; init_draw scales the drawables to it.
	 */
	private var size   = 0
	/**
	 * Pixel width of one of sixteen fill steps, truncated from maxWidth / 16; onDraw uses it to
	 * decide which segments are active.
	 */
	private var step   = 0
	private var ratio  = 0f
	private var _Value = 100
	private var sliderWidth = 0f
	private var ColorGradientStart: Int = Color.BLUE
	private var ColorGradientEnd  : Int = Color.BLUE
	private var spacing  = 0f
	private var head        : Bitmap? = null
	private var head_width  = 0f
	private var body        : Bitmap? = null
	private var body_active : Bitmap? = null
	private var body_width  = 0f
	/**
	 * Strip one pixel tall and as wide as the view, shaded from ColorGradientStart to
	 * ColorGradientEnd; the head and the active segments take their colors from the pixels under
	 * them.
	 */
	private var gradientBitmap: Bitmap? = null
	private var listener : ZBarListener? = null
	var touchable = true

	constructor(context: Context) : super(context) {
		init(null, 0)
	}

	constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
		init(attrs, 0)
	}

	constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
		init(attrs, defStyle)
	}

	private fun init(attrs: AttributeSet?, defStyle: Int) {

		// Any attribute left out keeps the default given here, for example ValueMax 100 and Value
		// 0.
		val array = context.obtainStyledAttributes(attrs, R.styleable.ZBar, defStyle, 0)
		spacing             = array.getDimension(R.styleable.ZBar_spacing, 0f)
		size                = array.getDimensionPixelSize(R.styleable.ZBar_size, 0)
		_Value              = array.getInteger(R.styleable.ZBar_Value, 0)
		ColorGradientStart  = array.getColor  (R.styleable.ZBar_ColorGradientStart, ColorGradientStart)
		ColorGradientEnd    = array.getColor(R.styleable.ZBar_ColorGradientEnd, ColorGradientEnd)
		ValueMax            = array.getInteger  (R.styleable.ZBar_ValueMax, 100)
		array.recycle()
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) 	{
		val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
		var intrinsicWidth = View.MeasureSpec.getSize(widthMeasureSpec)
		val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
		var intrinsicHeight = View.MeasureSpec.getSize(heightMeasureSpec)

		val initialDrawableBitmap = getVectorBitmap(R.drawable.initial_bar)
		val activeDrawableBitmap = getVectorBitmap(R.drawable.active_bar)

		val startBarWidth = initialDrawableBitmap!!.width.toFloat()
		val body = activeDrawableBitmap!!.width.toFloat()
		// Follows the maxWidth formula in init_draw but uses unscaled bitmaps; for example a 20 px
		// head, 10 px segments and 4 px spacing give 20 + 160 + 64 = 244 px wanted.
		val expectedWidth = (startBarWidth + body * 16 + spacing * 16).toInt()
		val expectedHeight = size + paddingTop + paddingBottom
		intrinsicWidth = when (widthMode) {
			// AT_MOST caps the wanted size at the parent's limit, so 244 wanted with 200 offered
			// measures 200.
			View.MeasureSpec.AT_MOST -> { min(expectedWidth, intrinsicWidth) }
			View.MeasureSpec.EXACTLY -> { /* use measured */ intrinsicWidth }
			else -> { expectedWidth }
		}

		intrinsicHeight = when (heightMode) {
			View.MeasureSpec.AT_MOST -> { min(expectedHeight, intrinsicHeight) }
			View.MeasureSpec.EXACTLY -> { /* use measured */ intrinsicHeight }
			else -> { expectedHeight }
		}

		setMeasuredDimension(intrinsicWidth, intrinsicHeight)
	}



	override fun onTouchEvent(event: MotionEvent): Boolean {
		// super is still called so that click handling keeps working; its result is returned only
		// for actions other than down, move and up.
		val superResult = super.onTouchEvent(event)
		val x = event.x
		if (touchable) {
			when (event.action) {
				MotionEvent.ACTION_DOWN -> {
					// Example: the fill ends at 50 and the finger lands at 80, so _xDelta is 30;
					// moving to 120 then gives sliderWidth 90.
					_xDelta = x - lastDragValue
				}
				MotionEvent.ACTION_MOVE -> {
					sliderWidth = x - _xDelta
					if (sliderWidth > maxWidth)
					{
						sliderWidth = maxWidth
					}
					//Minimum
					if (sliderWidth < 0)
					{
						sliderWidth = 0F
					}
					// With maxWidth 200 and ValueMax 100, a sliderWidth of 90 gives progress 0.45
					// and value 45, truncated toward zero.
					sliderProgress = sliderWidth / maxWidth
					if (sliderProgress > 1)
					{
						sliderProgress = 1f
					}
					_Value = (sliderProgress * ValueMax).toInt()
					// onValueChange fires on every move, onValueUpdate only on release.
					listener?.onValueChange(_Value)
					postInvalidate()
				}
				MotionEvent.ACTION_UP   -> {
					if (sliderWidth > maxWidth)
					{
						sliderWidth = maxWidth
					}
					if (sliderWidth < 0)
					{
						sliderWidth = 0F
					}

					// Storing the released width lets the next ACTION_DOWN compute its offset from
					// where this drag ended.
					lastDragValue = sliderWidth
					listener?.onValueUpdate(_Value)
				}
				else -> return superResult
			}
			return true
		}
		// When touchable is false no event is consumed, so the event passes on to the parent.
		return false
	}

	// Progress to slider
	private fun UpdateValue() {
		// Reverses the drag mapping: value 45 of 100 on a 200 px range gives sliderWidth 90.
		// Values above ValueMax or below 0 are clamped to the ends.
		sliderProgress = _Value.toFloat() / ValueMax
		sliderWidth = sliderProgress * maxWidth

		if (sliderWidth > maxWidth)
		{
			sliderWidth = maxWidth
		}
		if (sliderWidth < 0)
		{
			sliderWidth = 0F
		}
		lastDragValue = sliderWidth
	}

	/**
	 * Must run after the view has a width, because the gradient strip is sized from width;
	 * onLayout calls it on every layout pass.
	 */
	fun init_draw() {
		head        = getVectorBitmap(R.drawable.initial_bar)

		body        = getVectorBitmap(R.drawable.active_bar)

		body_width = body!!.height.toFloat()
		// Scale factor that makes segment height equal size, for example size 48 over a 24 px
		// native height gives 2.
		ratio = size / body_width
		head        = getVectorBitmap(R.drawable.initial_bar, ratio, Color.GREEN)
		body        = getVectorBitmap(R.drawable.active_bar, ratio, )
		// Inactive segments keep the default translucent grey tint; the head and active images are
		// tinted green and then recolored by addGradient.
		body_active = getVectorBitmap(R.drawable.active_bar, ratio, Color.GREEN)

		head_width   = head!!.width.toFloat()
		body_width   = body!!.width.toFloat()
		maxWidth = head_width + body_width * 16 + spacing * 16
		step = (maxWidth / 16).toInt()
		gradientBitmap  = createSolidBitmap(Color.WHITE, width, 1)
		gradientBitmap  = addGradient(gradientBitmap!!, ColorGradientStart, ColorGradientEnd)
		val  color1     = gradientBitmap!!.getPixel(0, 0 )
		// The head's gradient runs between the strip colors at x 0 and at the head's width,
		// clamped to stay inside the strip.
		val  color2     = gradientBitmap!!.getPixel(min(head!!.width, width - 1), 0 )
		head            = addGradient(head!!, color1, color2)
	}

	override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
		super.onLayout(changed, left, top, right, bottom)
		init_draw()
		// Order matters: UpdateValue needs the maxWidth that init_draw has just computed.
		UpdateValue()
	}

	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)
		val bodyWidth = width.toFloat() - paddingLeft - paddingRight
		val bodyHeight = height.toFloat() + paddingTop + paddingBottom
		// Horizontal offset that centres the bar, maxWidth wide, inside the padded width.
		val center_head  = (bodyWidth - maxWidth) / 2
		val center_body  = (bodyHeight - (body!!.height)) / 4
		head?.let {
			canvas.drawBitmap(it, center_head, center_body, null)
		}
		body?.let {
			var step_body = 0f
			var pos_body = 0
			val startx = center_head + (head_width)
			do {
				val starting = startx + spacing + (pos_body * (spacing + body_width))
				// Both sample points are kept inside the view width, where the strip is.
				val color1  = gradientBitmap!!.getPixel(starting.toInt().coerceIn(0, width - 1), 0 )
				val color2  = gradientBitmap!!.getPixel((starting.toInt() + body!!.width).coerceIn(0, width - 1), 0 )
				// The single body_active bitmap is recolored for each segment from the strip
				// pixels under its left and right edges, so the filled part shows one continuous
				// gradient across the segments.
				body_active = addGradient(body_active!!, color1, color2)
				// Segment i is active while i < sliderWidth / step; with step 12 and sliderWidth
				// 90 the ratio is 7.5, so segments 0 to 7 are filled.
				val bit_body = if (step_body < (sliderWidth )/ step) body_active else body
				canvas.drawBitmap(bit_body!!, starting, center_body, null)
				step_body += 1
				pos_body  += 1
			} while (pos_body <= 15)
		}
	}

	fun changeBitmapColor(sourceBitmap: Bitmap, color: Int): Bitmap? {
		val mBitmap  = sourceBitmap.copy(sourceBitmap.config, true)
		val paint    = Paint()
		val filter = LightingColorFilter(color, 1)
		paint.colorFilter = filter
		val canvas        = Canvas(mBitmap)
		canvas.drawBitmap(mBitmap, 0f, 0f, paint)
		return mBitmap
	}

	/**
	 * Draws src, then paints the gradient with SRC_IN, so the gradient replaces color only where
	 * src has pixels and the shape and alpha are kept; the result is a new ARGB_8888 bitmap.
	 */
	fun addGradient(src: Bitmap, color1: Int, color2: Int): Bitmap {
		val result = Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888)
		val canvas = Canvas(result)
		canvas.drawBitmap(src, 0F, 0F, null)
		val paint = Paint()
		val shader = LinearGradient(
			0F, 0F, src.width.toFloat(), 0F, color1, color2,
			Shader.TileMode.CLAMP
		)
		paint.shader  = shader
		paint.xfermode= PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
		canvas.drawRect(0F, 0F, src.width.toFloat(), src.height.toFloat(), paint)
		return result
	}

	/**
	 * A BitmapDrawable is returned as it is, ignoring scale and color. A VectorDrawable is drawn
	 * at its intrinsic size times scale with the tint applied. Any other type yields null, which
	 * makes the callers' !! throw.
	 */
	private fun getVectorBitmap(drawableId: Int, scale: Float = 1f,  color: Int = Color.parseColor("#32AAAAAA")): Bitmap?
	{
		var  drawable = ContextCompat.getDrawable(context, drawableId)
		return if (drawable is BitmapDrawable) {
			drawable.bitmap
		} else if ( drawable is VectorDrawable) {
			val bitmap =  Bitmap.createBitmap((drawable.intrinsicWidth * scale).toInt(),
				(drawable.intrinsicHeight * scale).toInt(), Bitmap.Config.ARGB_8888
			)
			val canvas = Canvas(bitmap)
			drawable.setBounds(0, 0, canvas.width, canvas.height)
			drawable.setTint(color)
			drawable.draw(canvas)
			bitmap
		}else
		{
			null
		}
	}

	fun createSolidBitmap(
		color: Int,
		width: Int,
		height: Int
	): Bitmap {
		// Needs width times height pixels; createSolidPixels fills the array with the one color.
		return Bitmap.createBitmap(
			createSolidPixels(color, width * height),
			width,
			height,
			Bitmap.Config.ARGB_8888
		)
	}

	fun createSolidPixels(color: Int, size: Int): IntArray {
		val pixels = IntArray(size)
		val minus1 = size - 1
		for (i in 0 until size) {
			pixels[i] = color
			if (i >= minus1) break
		}
		return pixels
	}

	/**
	 * Nearest-neighbour scaling: each target pixel copies the source pixel at floor(x * w1 / w2),
	 * floor(y * h1 / h2), so halving 4 columns to 2 takes source columns 0 and 2.
	 */
	fun resize(src: Bitmap, w2: Int, h2: Int): Bitmap? {
		val w1 = src.width
		val h1 = src.height
		val data1 = IntArray(w1 * h1)
		val data2 = IntArray(w2 * h2)
		src.getPixels(data1, 0, w1, 0, 0, w1, h1)
		val ratio_w = w1 / w2.toDouble()
		val ratio_h = h1 / h2.toDouble()
		val minus1w2 = w2 - 1
		val minus1h2 = h2 - 1
		for (y in 0..minus1h2) {
			for (x in 0..minus1w2) {
				val index2 = y * w2 + x
				val index1w = floor(x * ratio_w).toInt()
				val index1h = floor(y * ratio_h).toInt()
				val index1 = index1h * w1 + index1w
				data2[index2] = data1[index1]
			}
		}
		return Bitmap.createBitmap(data2, w2, h2, Bitmap.Config.ARGB_8888)
	}

	/**
	 * Only one listener is held; each call replaces the previous one.
	 */
	fun addZBarListener(listener: ZBarListener) {
		this.listener = listener
	}

	interface ZBarListener {
		fun onValueChange(value: Int)
		fun onValueUpdate(value: Int)
	}
}
