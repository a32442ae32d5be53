/*
 * Supplies the inner content of an apply button as an object called with the enclosing RowScope,
 * which it does not use. It reads a shared boolean flag on each composition. While the flag is
 * true it shows a small white spinner. Otherwise it shows a check icon, an 8 dp gap and the
 * localized apply label.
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

class ApplyButtonContent(
    private val languageManager: LanguageManager,
    private val isApplying: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Reading the state's value inside the composable subscribes this content to it, so when
        // the flag is changed elsewhere the button recomposes and swaps between spinner and label.
        val applying = isApplying.value
        if (applying) {
            // The spinner and the icon are both 20 dp, so the leading element keeps the same size
            // in either state.
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
        } else {
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = "Apply",
                modifier = Modifier.size(20.dp),
                tint = Color.White
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = languageManager.getString(LocalizationKey.APPLY_SETTINGS),
                color = Color.White,
                style = MaterialTheme.typography.bodyLarge
            )
        }
    }
}
