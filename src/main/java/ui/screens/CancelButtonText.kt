/*
 * Renders the localized cancel label as plain text for a row-scoped button slot; the scope
 * argument is unused, and styling comes from the surrounding theme.
 */
package ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.example.pc_mouse.utils.LanguageManager
import com.example.pc_mouse.utils.LocalizationKey

class CancelButtonText(private val languageManager: LanguageManager) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(languageManager.getString(LocalizationKey.CANCEL))
    }
}
