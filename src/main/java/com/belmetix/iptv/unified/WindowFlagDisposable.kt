/*
 * A Compose disposal result that clears keep-screen-on on the given window when the effect leaves;
 * a null window does nothing.
 */
package com.belmetix.iptv.unified

import android.view.Window
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult

class WindowFlagDisposable(private val window: Window?) : DisposableEffectResult {
    override fun dispose() {
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
