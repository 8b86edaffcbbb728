/*
 * onMeasure places every visible child and writes its position into its LayoutParams. onLayout
 * only reads those positions back, so it depends on the measure pass before it. Each child must
 * carry this class's LayoutParams, and the generate methods give any other child zero spacing.
 */
package com.qualenex.movietvcollection.utils

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import kotlin.math.max

/**
 * Lays its children left to right and starts a new line when the next child does not fit.
 * Each child's LayoutParams give the gap to its right and below it.
 */
class UtilLayoutNewLine(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {

    class LayoutParams : ViewGroup.LayoutParams {
        val horizontalSpacing: Int
        val verticalSpacing: Int
        /**
         * Position inside the padding, set by onMeasure.
         */
        internal var x = 0
        internal var y = 0

        constructor(horizontalSpacing: Int, verticalSpacing: Int) : super(WRAP_CONTENT, WRAP_CONTENT) {
            this.horizontalSpacing = horizontalSpacing
            this.verticalSpacing = verticalSpacing
        }

        /**
         * From XML both spacings are 0, because attrs are not read for them.
         */
        constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
            horizontalSpacing = 0
            verticalSpacing = 0
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthLimit = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        // With an UNSPECIFIED width there is no limit, so all children stay on one line.
        val wraps = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
        var x = 0
        var y = 0
        var lineHeight = 0
        var maxWidth = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            val lp = child.layoutParams as LayoutParams
            // With width 100 and children 40 wide with spacing 10, x goes 0, then 50, then 100 +
            // 40 > 100 wraps to x 0 one lineHeight down. The x > 0 check puts a child wider than
            // the line on its own line instead of wrapping it again.
            if (wraps && x > 0 && x + child.measuredWidth > widthLimit) {
                x = 0
                y += lineHeight
                lineHeight = 0
            }
            lp.x = x
            lp.y = y
            maxWidth = max(maxWidth, x + child.measuredWidth)
            x += child.measuredWidth + lp.horizontalSpacing
            // lineHeight includes the gap below, so the total height also counts the last line's
            // gap.
            lineHeight = max(lineHeight, child.measuredHeight + lp.verticalSpacing)
        }
        setMeasuredDimension(
            resolveSize(maxWidth + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(y + lineHeight + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val lp = child.layoutParams as LayoutParams
            val left = paddingLeft + lp.x
            val top = paddingTop + lp.y
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
        }
    }

    override fun checkLayoutParams(p: ViewGroup.LayoutParams?): Boolean = p is LayoutParams

    override fun generateDefaultLayoutParams(): ViewGroup.LayoutParams = LayoutParams(0, 0)

    override fun generateLayoutParams(attrs: AttributeSet?): ViewGroup.LayoutParams = LayoutParams(context, attrs)

    /**
     * The given params are not copied: size becomes WRAP_CONTENT and spacing becomes 0.
     */
    override fun generateLayoutParams(p: ViewGroup.LayoutParams?): ViewGroup.LayoutParams = LayoutParams(0, 0)
}
