package ui.screens

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

// Line Correction
internal class LineCorrectionChangeHandler(
    private val lineCorrectionState: MutableState<Boolean>
) : Lambda<Unit>(1), Function1<Boolean, Unit> {
    /**
     * Copies the new flag straight into lineCorrectionState; nothing else changes here.
     */
    override fun invoke(p1: Boolean) {
        lineCorrectionState.value = p1
    }
}
