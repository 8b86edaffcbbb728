// Stand-in for the TickSeekBar library (com.warkiz.tickseekbar), which no registry here serves.
// Written for this project from its two filter sheets: only the members they call, on android.widget.SeekBar.
package com.warkiz.tickseekbar

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar
import kotlin.math.roundToInt

/**
 * A seek bar over the float range 0..10 with a step of one unit of the last decimal place kept
 * (decimal scale 1: steps of 0.1). The float value lives in SeekBar's integer progress, so a drag
 * changes progressFloat.
 */
class TickSeekBar(context: Context, attrs: AttributeSet?) : SeekBar(context, attrs) {

    private var scale = 1

    private val factor: Float get() = Math.pow(10.0, scale.toDouble()).toFloat()

    init {
        max = (MAX_VALUE * factor).roundToInt()
    }

    val progressFloat: Float get() = progress / factor

    /**
     * Sets the value, kept within 0..10 and rounded to the decimal scale.
     */
    fun setProgress(value: Float) {
        progress = (value.coerceIn(0f, MAX_VALUE) * factor).roundToInt()
    }

    /**
     * Keeps scale decimal places from now on; the current value is rounded to them.
     */
    fun setDecimalScale(scale: Int) {
        val value = progressFloat
        this.scale = scale
        max = (MAX_VALUE * factor).roundToInt()
        setProgress(value)
    }

    private companion object {
        const val MAX_VALUE = 10f
    }
}
