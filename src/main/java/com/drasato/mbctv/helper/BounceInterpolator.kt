/*
 * Maps animation progress t to 1 − e^(−t/mAmplitude)·cos(mFrequency·t), which starts at 0 and, for
 * positive mAmplitude, swings around 1 with shrinking swings.
 */
package com.drasato.mbctv.helper

import android.view.animation.Interpolator

class BounceInterpolator(private val mAmplitude: Double, private val mFrequency: Double) : Interpolator {

    override fun getInterpolation(time: Float): Float {
        return (-1.0 * Math.pow(Math.E, (-time / mAmplitude).toDouble()) * Math.cos(mFrequency * time) + 1).toFloat()
    }
}
