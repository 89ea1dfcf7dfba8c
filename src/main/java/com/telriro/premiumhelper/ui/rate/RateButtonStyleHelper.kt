/*
 * Builds the backgrounds and color lists for the rate dialog's buttons and rating-bar circles,
 * taking colors from a RateBarDialogStyle and falling back to a default style or a library color
 * resource. Button drawables start from one rounded-rectangle base that is recolored or wrapped in
 * a ripple. Circle states come from one transparent oval factory, whose fresh instance each
 * variant recolors. Selectors rely on Android's first-match rule, so the order of their state
 * entries decides which color or drawable wins.
 */
package com.telriro.premiumhelper.ui.rate

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.shapes.OvalShape

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import com.telriro.premiumhelper.R

/**
 * Builds drawables and color lists for the rate dialog buttons and rating bar items
 */
object RateButtonStyleHelper {

    /**
     * Scales by the system display density and truncates toward zero, so 8 at density 2.75 gives
     * 22.
     */
    private fun Int.getPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

    private fun getColorByResId(context: Context, @ColorRes colorRes: Int) = ContextCompat.getColor(context, colorRes)

    /**
     * Create drawable for button enabled state
     */
    private fun createEnabledDrawable(context: Context, style: RateDialogConfiguration.RateBarDialogStyle): GradientDrawable {
        val gd = GradientDrawable()
        // Corner radius is 8 dp converted to pixels.
        gd.cornerRadius = 8.getPx().toFloat()
        gd.setColor(getColorByResId(context, style.buttonColor))

        return gd
    }

    /**
     * Create color changing drawable for button
     */
    fun createRippleDrawable(
        context: Context,
        style: RateDialogConfiguration.RateBarDialogStyle,
        defaultRateBarStyle: RateDialogConfiguration.RateBarDialogStyle
    ): RippleDrawable {
        val enabledColor = ContextCompat.getColor(context, defaultRateBarStyle.buttonColor)
        // If both this style and the default style leave the pressed color null, the !! throws a
        // NullPointerException.
        val pressedColor = ContextCompat.getColor(context, style.pressedButtonColor ?: defaultRateBarStyle.pressedButtonColor!!)
        // Same rule as the pressed color: at least one style must supply a disabled color.
        val disabledColor = ContextCompat.getColor(context, style.disabledButtonColor ?: defaultRateBarStyle.disabledButtonColor!!)
        val colorStateList = getRippleColorSelector(enabledColor, pressedColor, disabledColor)
        // With a null mask, the ripple is clipped to the rounded content drawable.
        return RippleDrawable(colorStateList, createEnabledDrawable(context, style), null)
    }

    /**
     * Create drawable for button disabled state
     */
    fun createDisabledDrawable(
        context: Context,
        style: RateDialogConfiguration.RateBarDialogStyle
    ): Drawable {
        val drawable = createEnabledDrawable(context, style)
        // Falls back to the library's own disabled color when the style gives none.
        @ColorRes val colorRes = style.disabledButtonColor ?: R.color.rate_us_cta_btn_disabled
        // Only the fill changes; the 8 dp corners come from the shared base drawable.
        drawable.setColor(getColorByResId(context, colorRes))
        return drawable
    }

    /**
     * Compile drawable for rating bar items with all states
     */
    fun createRateItemBackgroundDrawable(context: Context, style: RateDialogConfiguration.RateBarDialogStyle): Drawable {
        // The first matching entry wins, so a disabled view shows the disabled circle even if it
        // is also selected.
        return StateListDrawable().also {
            it.addState(intArrayOf(-android.R.attr.state_enabled), createCircleDisabledDrawable(context, style))
            it.addState(intArrayOf(android.R.attr.state_selected), createSelectedCircleDrawable(context, style))
            // Every state set either has or lacks state_enabled, so this entry or the first always
            // matches.
            it.addState(intArrayOf(android.R.attr.state_enabled), createCircleDrawable())
        }
    }

    /**
     * Create color for button depending on button state
     */
    fun createButtonColorSelector(context: Context, @ColorRes buttonColorRes: Int): ColorStateList {
        val enabledColor = getColorByResId(context, buttonColorRes)
        // Alpha 176 of 255 is about 69% opacity, and the color's own alpha is dropped, so
        // 0xFF2196F3 becomes 0xB02196F3.
        val disabledColor = Color.argb(176, Color.red(enabledColor), Color.green(enabledColor), Color.blue(enabledColor))
        return ColorStateList(
            arrayOf(
                intArrayOf(-android.R.attr.state_enabled),
                intArrayOf(android.R.attr.state_enabled)
            ),
            intArrayOf(
                disabledColor,
                enabledColor
            )
        )
    }

    /**
     * Create circle drawable with transparent background
     */
    private fun createCircleDrawable(): ShapeDrawable {
        val shape = OvalShape().also {
            // The 50 by 50 size is in raw units and is not passed through getPx.
            it.resize(50f, 50f)
        }
        return ShapeDrawable(shape).also {
            it.paint.color = Color.TRANSPARENT
            it.paint.style = Paint.Style.FILL
        }
    }

    /**
     * Create circle drawable with colour filled background
     */
    private fun createSelectedCircleDrawable(context: Context, style: RateDialogConfiguration.RateBarDialogStyle): ShapeDrawable {
        // A fresh oval is built for each variant, so changing this paint never alters another
        // state's drawable.
        val shapeDrawable = createCircleDrawable()
        shapeDrawable.paint.color = getColorByResId(context, style.buttonColor)
        return shapeDrawable
    }

    /**
     * Create circle drawable with disabled colour filled background
     */
    private fun createCircleDisabledDrawable(context: Context, style: RateDialogConfiguration.RateBarDialogStyle): ShapeDrawable {
        val shapeDrawable = createCircleDrawable()
        // Uses the same fallback color as the disabled button drawable.
        @ColorRes val colorRes = style.disabledButtonColor ?: R.color.rate_us_cta_btn_disabled
        shapeDrawable.paint.color = getColorByResId(context, colorRes)
        return shapeDrawable
    }

    /**
     * Create color list depending on button pressed, enabled or disabled state
     */
    private fun getRippleColorSelector(@ColorInt enabledColor: Int, @ColorInt pressedColor: Int, @ColorInt disabledColor: Int) =
        ColorStateList(arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf(android.R.attr.state_enabled), intArrayOf()),
            intArrayOf(pressedColor, enabledColor, disabledColor))
}
