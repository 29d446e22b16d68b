package com.video.editor.vimix.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import com.video.editor.vimix.R
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Audio waveform of the cut dialog: vertical bars drawn from the audio file's bytes, one bar every
 * [BAR_STEP_DP] dp. The view is [SECOND_WIDTH_DP] dp wide per second of audio, so that inside a
 * HorizontalScrollView a scroll offset maps linearly to a time offset (CutMediaController relies on
 * this). Bars between the selection start and the playback position use the "played" colour.
 */
class PlayerVisualizerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    companion object {
        const val SECOND_WIDTH_DP = 3f
        const val BAR_STEP_DP = 3f
        const val BAR_WIDTH_DP = 2f
    }

    private var bytes: ByteArray? = null
    private var durationMs: Long = 0L

    /** Selection start and playback position, as fractions (0..1) of the whole audio. */
    private var offsetPercent = 0f
    private var playedPercent = 0f

    /** Bar heights (0..1) for the current width; rebuilt when the bytes or the width change. */
    private var levels = FloatArray(0)
    private var levelsWidth = -1

    private val playedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.waveform_played)
    }
    private val notPlayedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.waveform_not_played)
    }

    /** Converts dp to whole pixels, rounded. */
    fun dp(value: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).roundToInt()

    /** Sets the audio to draw: [bytes] are the file's bytes, [duration] its length in ms. */
    fun updateVisualizer(bytes: ByteArray, duration: Long) {
        this.bytes = bytes
        this.durationMs = max(0L, duration)
        levelsWidth = -1
        requestLayout()
        invalidate()
    }

    /** [offset] is where the selection starts and [current] the playback position, both 0..1. */
    fun updatePlayerPercent(offset: Float, current: Float) {
        offsetPercent = offset.coerceIn(0f, 1f)
        playedPercent = current.coerceIn(0f, 1f)
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val wanted = if (durationMs > 0) {
            max(1, (durationMs / 1000f * dp(SECOND_WIDTH_DP)).roundToInt())
        } else {
            suggestedMinimumWidth
        }
        setMeasuredDimension(
            resolveSize(wanted, widthMeasureSpec),
            getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
        )
    }

    private fun buildLevels(width: Int) {
        val data = bytes
        val step = max(1, dp(BAR_STEP_DP))
        val count = if (data == null || data.isEmpty()) 0 else max(1, width / step)
        val result = FloatArray(count)
        if (count > 0 && data != null) {
            val chunk = max(1, data.size / count)
            var peak = 1f
            for (i in 0 until count) {
                val start = i * chunk
                val end = if (i == count - 1) data.size else minOf(data.size, start + chunk)
                var sum = 0L
                for (j in start until end) sum += abs(data[j].toInt())
                val avg = if (end > start) sum.toFloat() / (end - start) else 0f
                result[i] = avg
                if (avg > peak) peak = avg
            }
            for (i in 0 until count) result[i] = result[i] / peak
        }
        levels = result
        levelsWidth = width
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (width <= 0 || height <= 0) return
        if (levelsWidth != width) buildLevels(width)
        if (levels.isEmpty()) return

        val step = max(1, dp(BAR_STEP_DP)).toFloat()
        val barWidth = dp(BAR_WIDTH_DP).toFloat()
        val centerY = height / 2f
        val minHalf = dp(1f).toFloat()
        for (i in levels.indices) {
            val left = i * step
            val fraction = left / width
            val half = max(minHalf, levels[i] * (height / 2f))
            val paint = if (fraction >= offsetPercent && fraction <= playedPercent) playedPaint else notPlayedPaint
            canvas.drawRect(left, centerY - half, left + barWidth, centerY + half, paint)
        }
    }
}
