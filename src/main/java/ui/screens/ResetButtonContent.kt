/*
 * Supplies the inner content of the factory-reset button and switches on the shared resetting
 * flag. While the flag is true it shows a 20 dp white spinner instead of the label. Otherwise it
 * shows the localized factory-reset text in white, body-large style.
 */
package ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.example.pc_mouse.utils.LanguageManager
import com.example.pc_mouse.utils.LocalizationKey

class ResetButtonContent(
    private val languageManager: LanguageManager,
    private val isResetting: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Reading the value here makes this content recompose whenever the flag is set or cleared,
        // for example while a reset request is running.
        val resetting = isResetting.value
        if (resetting) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
        } else {
            Text(
                text = languageManager.getString(LocalizationKey.FACTORY_RESET),
                color = Color.White,
                style = MaterialTheme.typography.bodyLarge
            )
        }
    }
}
