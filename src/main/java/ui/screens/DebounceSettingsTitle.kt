/*
 * Renders the debounce settings heading as white text, and looks the label up through the language
 * manager each time it composes.
 */
package ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import com.example.pc_mouse.utils.LanguageManager
import com.example.pc_mouse.utils.LocalizationKey

internal class DebounceSettingsTitle(private val languageManager: LanguageManager) {
    @Composable
    operator fun invoke() {
        Text(languageManager.getString(LocalizationKey.DEBOUNCE_SETTINGS), color = Color.White)
    }
}
