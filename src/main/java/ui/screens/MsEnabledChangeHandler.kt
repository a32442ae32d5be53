package ui.screens

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

// MS Protocol Section
internal class MsEnabledChangeHandler(
    private val msEnabledState: MutableState<Boolean>
) : Lambda<Unit>(1), Function1<Boolean, Unit> {
    /**
     * Copies the new flag straight into msEnabledState; nothing else changes here.
     */
    override fun invoke(p1: Boolean) {
        msEnabledState.value = p1
    }
}
