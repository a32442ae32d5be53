/*
 * Supplies the activity's own ViewModelStore as a function object, read from the activity on each
 * call.
 */
package com.example.pc_mouse

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class ViewModelStoreProducer(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
