/*
 * Draws the content of the debounce apply button inside a row. While isApplying is true it shows a
 * small white spinner, and otherwise it shows a check icon, a gap and the localized apply label.
 * Because isApplying.value is read during composition, Compose recomposes this content whenever
 * the flag changes and swaps the two layouts.
 */
package ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.example.pc_mouse.utils.LanguageManager
import com.example.pc_mouse.utils.LocalizationKey

internal class DebounceApplyButton(private val languageManager: LanguageManager, private val isApplying: MutableState<Boolean>) {
    /**
     * This is declared as an extension on RowScope, so it can only be called from a row-scoped
     * lambda such as a button's content.
     */
    @Composable
    operator fun RowScope.invoke() {
        if (isApplying.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
        } else {
            // The icon uses the same 20 dp size as the spinner, so the leading graphic keeps its
            // size in both states.
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = "Apply",
                modifier = Modifier.size(20.dp),
                tint = Color.White
            )
            Spacer(Modifier.width(8.dp))
            Text(
                languageManager.getString(LocalizationKey.APPLY_SETTINGS),
                style = MaterialTheme.typography.bodyLarge,
                color = Color.White
            )
        }
    }
}
