@file:Suppress("UNCHECKED_CAST")

package com.belmetix.iptv.unified

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

/**
 * Lets the Composer-style fragments join the screens: composable content runs on the
 * Composer they hold, and their FunctionN bodies are seen as the composable types that Compose
 * lowers them to.
 */
fun Composer.invokeComposable(changed: Int = 0, content: @Composable () -> Unit) =
    (content as (Composer, Int) -> Unit)(this, changed)

/**
 * The cast is unchecked. The receiver's parameters must be scope, index, composer and changed, in
 * that order, or the call fails at runtime.
 */
fun Function4<LazyItemScope, Int, Composer, Int, Unit>.asItemContent(): @Composable LazyItemScope.(Int) -> Unit =
    this as @Composable LazyItemScope.(Int) -> Unit

/**
 * Unchecked as well: the receiver must take the composer first and the change flags second.
 */
fun Function2<Composer, Int, Unit>.asComposable(): @Composable () -> Unit = this as @Composable () -> Unit
