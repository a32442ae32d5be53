/*
 * Draws one tab: an icon chosen by the item's icon string, above the item's label. Any icon string
 * not matched here gets no icon, only the label.
 */
package com.example.pc_mouse

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.example.pc_mouse.model.NavigationItem

/**
 * The item's ic_<icon> drawable where R has one (DPI has none), above its label.
 */
@Composable
fun NavigationItemIcon(item: NavigationItem) {
    // Matched on icon, not on route. An unmatched value, such as "dpi", gives null.
    val iconId = when (item.icon) {
        "home" -> R.drawable.ic_home
        "rate" -> R.drawable.ic_rate
        "debounce" -> R.drawable.ic_debounce
        "advanced" -> R.drawable.ic_advanced
        else -> null
    }
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        if (iconId != null) {
            Icon(painterResource(iconId), contentDescription = null, modifier = Modifier.size(24.dp))
        }
        Text(item.label)
    }
}
