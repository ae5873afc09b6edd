// Stand-in for the SimpleTooltip library (io.github.douglasjunior.androidSimpleTooltip), which no
// registry here serves: only the members this app calls. It shows the content layout in a
// PopupWindow beside the anchor, on the side given by gravity, on a background of the arrow
// colour, and closes it on a touch outside.
package io.github.douglasjunior.androidSimpleTooltip

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

class SimpleTooltip private constructor(private val builder: Builder) {

    fun show() {
        val anchor = builder.anchor!!
        val content = LayoutInflater.from(builder.context).inflate(builder.layoutRes, null)
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val w = content.measuredWidth
        val h = content.measuredHeight
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        val centreX = location[0] + (anchor.width - w) / 2
        val centreY = location[1] + (anchor.height - h) / 2
        val (x, y) = when (builder.gravity) {
            Gravity.BOTTOM -> centreX to location[1] + anchor.height
            Gravity.START, Gravity.LEFT -> location[0] - w to centreY
            Gravity.END, Gravity.RIGHT -> location[0] + anchor.width to centreY
            else -> centreX to location[1] - h
        }
        val popup = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popup.setBackgroundDrawable(ColorDrawable(builder.arrowColor))
        popup.isOutsideTouchable = true
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y)
    }

    class Builder(internal val context: Context?) {
        internal var anchor: View? = null
        internal var gravity = Gravity.BOTTOM
        internal var layoutRes = 0
        internal var arrowColor = 0

        fun anchorView(view: View?) = apply { anchor = view }

        fun gravity(gravity: Int) = apply { this.gravity = gravity }

        fun contentView(layoutRes: Int) = apply { this.layoutRes = layoutRes }

        fun arrowColor(color: Int) = apply { arrowColor = color }

        fun build() = SimpleTooltip(this)
    }
}
