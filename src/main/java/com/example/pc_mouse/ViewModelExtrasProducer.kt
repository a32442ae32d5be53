/*
 * Supplies CreationExtras for ViewModel creation: a non-null caller-given producer is used,
 * otherwise the activity's default extras are returned.
 */
package com.example.pc_mouse

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

internal class ViewModelExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
