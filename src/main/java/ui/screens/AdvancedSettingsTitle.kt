/*
 * Renders the advanced-settings heading as white text, taking the localized string from the
 * injected LanguageManager.
 */
package ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.example.pc_mouse.utils.LanguageManager
import com.example.pc_mouse.utils.LocalizationKey

// Advanced Settings Section
internal class AdvancedSettingsTitle(
    private val languageManager: LanguageManager
) {
    @Composable
    operator fun invoke() {
        // The string is looked up on every call rather than held in the class.
        Text(languageManager.getString(LocalizationKey.ADVANCED_SETTINGS), color = Color.White)
    }
}
