/*
 * Shows the current LOD value and a row of buttons for picking one of the given values. It only
 * reads currentLODState and selectedLOD and reports taps through onLODValueSelected, so the caller
 * must update both states for the text and highlight to change.
 */
package ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun EnhancedPollingRateContent(
    lodValues: List<Double>,
    currentLODState: MutableState<Double>,
    selectedLOD: MutableState<Int>,
    onLODValueSelected: (Double) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
    ) {
        // 当前高度显示
        val displayLOD = currentLODState.value

        // Shows the raw Double with a mm suffix, so 1.0 renders as "1.0mm". Reading
        // currentLODState above makes this text recompose whenever that state changes.
        Text(
            text = "${displayLOD}mm",
            fontSize = 32.sp,
            fontWeight = FontWeight.Bold,
            color = Color.Green,
            modifier = Modifier.align(Alignment.CenterHorizontally)
        )

        Spacer(modifier = Modifier.height(16.dp))

        // 高度按钮
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly
        ) {
            // Selection compares the Int state with each value truncated by toInt. With
            // selectedLOD at 1, both 1.0 and 1.5 are highlighted, and 0.5 matches 0.
            lodValues.forEach { value ->
                val isSelected = selectedLOD.value == value.toInt()
                // A tap only forwards this button's own value unchanged to the callback; no state
                // is changed here.
                LODButton(
                    value = value,
                    isSelected = isSelected,
                    onClick = { onLODValueSelected(value) }
                )
            }
        }
    }
}
