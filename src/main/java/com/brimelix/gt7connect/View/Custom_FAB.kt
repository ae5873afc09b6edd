/*
 * A floating action button widget with a main button that opens and closes a menu of four item
 * buttons (AddDevice, language, fab_setting, about), which fade and slide into place one after
 * another. At construction, initFabMenu hides and disables the items. Clicks on main call openMenu
 * or closeMenu, which flip isMenuOpen at once and hold isRunningAnim true until an end listener on
 * AddDevice's animation clears it. Clicks on an item shift it sideways through animateActive, then
 * pass the view to the listener given to setOnMenuClickListener.
 */
package com.brimelix.gt7connect.View

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageButton
import com.brimelix.gt7connect.R

class Custom_FAB : FrameLayout, View.OnClickListener {
    /**
     * Every assignment, even of the current value, runs SetDrawableState, so the main button's
     * icon always matches the last value set.
     */
    var connectionState = false
        set(value) {
            field = value
            SetDrawableState()
        }

    /**
     * Picks the main button's background from connectionState: icon_connect when true,
     * icon_disconnect when false. It then asks for a redraw with postInvalidate.
     */
    fun SetDrawableState() {

        if (connectionState) {
            findViewById<ImageButton>(R.id.main).setBackgroundResource(R.drawable.icon_connect)
        } else {
            findViewById<ImageButton>(R.id.main).setBackgroundResource(R.drawable.icon_disconnect)
        }
        postInvalidate()
    }

    /**
     * All three constructors route to init, so every way of creating the view builds the same
     * hierarchy.
     */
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
        // Inflating with this as the root attaches the layout's children to this view, so the
        // findViewById calls in initFabMenu and everywhere else only work after this line.
        inflate(context, R.layout.custom_fab, this)
        initFabMenu()
    }

    private fun initFabMenu() {
        // Items start at alpha 0, 100 px above their place, GONE and disabled. This is the same
        // state closeMenu leaves them in, so openMenu always animates from the same starting
        // point.
        findViewById<ImageButton>(R.id.AddDevice).alpha = 0f
        findViewById<ImageButton>(R.id.language).alpha = 0f
        findViewById<ImageButton>(R.id.fab_setting).alpha = 0f
        findViewById<ImageButton>(R.id.about).alpha = 0f
        findViewById<ImageButton>(R.id.AddDevice).translationY = offsetY
        findViewById<ImageButton>(R.id.language).translationY = offsetY
        findViewById<ImageButton>(R.id.fab_setting).translationY = offsetY
        findViewById<ImageButton>(R.id.about).translationY = offsetY
        findViewById<ImageButton>(R.id.AddDevice).visibility = GONE
        findViewById<ImageButton>(R.id.language).visibility = GONE
        findViewById<ImageButton>(R.id.fab_setting).visibility = GONE
        findViewById<ImageButton>(R.id.about).visibility = GONE
        findViewById<ImageButton>(R.id.AddDevice).isEnabled = false
        findViewById<ImageButton>(R.id.language).isEnabled = false
        findViewById<ImageButton>(R.id.fab_setting).isEnabled = false
        findViewById<ImageButton>(R.id.about).isEnabled = false
        // All five buttons share this class's onClick, which tells them apart by view id.
        findViewById<ImageButton>(R.id.main).setOnClickListener(this)
        findViewById<ImageButton>(R.id.AddDevice).setOnClickListener(this)
        findViewById<ImageButton>(R.id.language).setOnClickListener(this)
        findViewById<ImageButton>(R.id.fab_setting).setOnClickListener(this)
        findViewById<ImageButton>(R.id.about).setOnClickListener(this)
    }

    private fun openMenu() {
        // The flag flips before any animation runs, so it records where the menu is heading, not
        // what is on screen.
        isMenuOpen = !isMenuOpen
        isRunningAnim = true
        // Items must be VISIBLE before animating, because GONE views are not drawn and the fade-in
        // would not show.
        findViewById<ImageButton>(R.id.AddDevice).visibility = VISIBLE
        findViewById<ImageButton>(R.id.language).visibility = VISIBLE
        findViewById<ImageButton>(R.id.fab_setting).visibility = VISIBLE
        findViewById<ImageButton>(R.id.about).visibility = VISIBLE
        findViewById<ImageButton>(R.id.AddDevice).animate().translationY(0f).alpha(1f)
            .setInterpolator(interpolator)
            .setDuration(animDuration).setStartDelay(0).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    findViewById<ImageButton>(R.id.AddDevice).visibility = VISIBLE
                    findViewById<ImageButton>(R.id.language).visibility = VISIBLE
                    findViewById<ImageButton>(R.id.fab_setting).visibility = VISIBLE
                    findViewById<ImageButton>(R.id.about).visibility = VISIBLE
                    findViewById<ImageButton>(R.id.AddDevice).isEnabled = true
                    findViewById<ImageButton>(R.id.language).isEnabled = true
                    findViewById<ImageButton>(R.id.fab_setting).isEnabled = true
                    findViewById<ImageButton>(R.id.about).isEnabled = true
                    isRunningAnim = false
                }
            }).start()
        findViewById<ImageButton>(R.id.language).animate().translationY(0f).alpha(1f)
            .setInterpolator(interpolator)
            .setDuration(animDuration).setStartDelay(150).start()
        findViewById<ImageButton>(R.id.fab_setting).animate().translationY(0f).alpha(1f)
            .setInterpolator(interpolator)
            .setDuration(animDuration).setStartDelay(300).start()
        findViewById<ImageButton>(R.id.about).animate().translationY(0f).alpha(1f).setInterpolator(interpolator)
            .setDuration(animDuration).setStartDelay(450).start()
    }

    private fun closeMenu() {
        // Items leave in reverse order, about first and AddDevice last. AddDevice has a 450 ms
        // delay and ends at about 750 ms, after the other three.
        isMenuOpen = !isMenuOpen
        isRunningAnim = true
        findViewById<ImageButton>(R.id.AddDevice).animate().translationY(offsetY).alpha(0f)
            .setInterpolator(interpolator)
            .setDuration(animDuration).setStartDelay(450).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    findViewById<ImageButton>(R.id.AddDevice).visibility = GONE
                    findViewById<ImageButton>(R.id.language).visibility = GONE
                    findViewById<ImageButton>(R.id.fab_setting).visibility = GONE
                    findViewById<ImageButton>(R.id.about).visibility = GONE
                    findViewById<ImageButton>(R.id.AddDevice).isEnabled = false
                    findViewById<ImageButton>(R.id.language).isEnabled = false
                    findViewById<ImageButton>(R.id.fab_setting).isEnabled = false
                    findViewById<ImageButton>(R.id.about).isEnabled = false
                    isRunningAnim = false
                }
            }).start()
        findViewById<ImageButton>(R.id.language).animate().translationY(offsetY).alpha(0f)
            .setInterpolator(interpolator)
            .setDuration(animDuration).setStartDelay(300).start()
        findViewById<ImageButton>(R.id.fab_setting).animate().translationY(offsetY).alpha(0f)
            .setInterpolator(interpolator)
            .setDuration(animDuration).setStartDelay(150).start()
        findViewById<ImageButton>(R.id.about).animate().translationY(offsetY).alpha(0f).setInterpolator(interpolator)
            .setDuration(animDuration).setStartDelay(0).start()
    }

    override fun onClick(v: View) {
        // Clicks that arrive while isRunningAnim is true are dropped, so an open or close cannot
        // start on top of a running one.
        if (isRunningAnim) {
            return }
        when (v.id) {
            R.id.main -> {
                if (isMenuOpen) {
                    closeMenu()
                    // main matches no branch in animateActive, so this call slides every item back
                    // to translationX 0, clearing any shifted item as the menu closes.
                    animateActive(findViewById<ImageButton>(R.id.main))
                } else {
                    openMenu()
                }
            }
            R.id.about -> {
                animateActive(findViewById<ImageButton>(R.id.about))
                // With no listener set, an item tap only plays the shift animation.
                if (onItemClickListener == null) {
                    return
                }
                onItemClickListener!!.onMenuClick(v)
            }
            R.id.language -> {
                animateActive(findViewById<ImageButton>(R.id.language))
                if (onItemClickListener == null) {
                    return
                }
                onItemClickListener!!.onMenuClick(v)
            }
            R.id.fab_setting -> {
                Log.e("CLICK","SETTING")
                animateActive(findViewById<ImageButton>(R.id.fab_setting))
                if (onItemClickListener == null) {
                    return
                }
                onItemClickListener!!.onMenuClick(v)
            }
            R.id.AddDevice -> {
                animateActive(findViewById<ImageButton>(R.id.AddDevice))
                if (onItemClickListener == null) {
                    return
                }
                onItemClickListener!!.onMenuClick(v)
            }
        }
    }

    // Shifts the clicked menu button sideways and moves the others back into place
    private fun animateActive(v: View) {
        val animatorSet = AnimatorSet()
        // Each ObjectAnimator given one value animates from the view's current translationX to
        // that value. Items already at 0 stay put, and a shifted item returns to 0.
        val ot1: ObjectAnimator = ObjectAnimator.ofFloat(findViewById<ImageButton>(R.id.AddDevice), "translationX", 0f)
        val ot2: ObjectAnimator = ObjectAnimator.ofFloat(findViewById<ImageButton>(R.id.language), "translationX", 0f)
        val ot3: ObjectAnimator = ObjectAnimator.ofFloat(findViewById<ImageButton>(R.id.fab_setting), "translationX", 0f)
        val ot4: ObjectAnimator = ObjectAnimator.ofFloat(findViewById<ImageButton>(R.id.about), "translationX", 0f)
        when (v.id) {
            // Only the tapped item gets offsetActive instead. For example, tapping language moves
            // it from 0 to -90 px, while an AddDevice shifted by an earlier tap goes back from -90
            // to 0.
            R.id.AddDevice -> ot1.setFloatValues(offsetActive)
            R.id.language -> ot2.setFloatValues(offsetActive)
            R.id.fab_setting -> ot3.setFloatValues(offsetActive)
            R.id.about -> ot4.setFloatValues(offsetActive)
            else -> {}
        }
        animatorSet.playTogether(ot1, ot2, ot3, ot4)
        animatorSet.duration = offsetDuration
        animatorSet.start()
    }

    /**
     * Changed only in openMenu and closeMenu, each of which negates it. onClick calls closeMenu
     * only when it is true and openMenu only when it is false, so the two calls alternate.
     */
    private var isMenuOpen = false
    /**
     * Set true when a menu animation starts, and set false only in the AddDevice end listeners.
     */
    private var isRunningAnim = false
    private var onItemClickListener: OnItemClickListener? = null
    /**
     * Negative translationY moves the items up, so closed items sit 100 px above their place.
     */
    private val offsetY = -100f
    private val animDuration: Long = 300
    /**
     * One OvershootInterpolator is shared by all menu animations. It passes the target and then
     * settles back, which gives the items a small bounce.
     */
    private var interpolator: OvershootInterpolator = OvershootInterpolator()
    /**
     * Negative translationX shifts the tapped item 90 px to the left.
     */
    private val offsetActive = -90f
    private val offsetDuration: Long = 300

    interface OnItemClickListener {
        fun onMenuClick(view: View)
    }

    /**
     * Passing null removes the listener, after which item taps only animate.
     */
    fun setOnMenuClickListener(onItemClickListener: OnItemClickListener?) {
        this.onItemClickListener = onItemClickListener
    }

    companion object {
        private const val TAG = "MainActivity"
    }
}
