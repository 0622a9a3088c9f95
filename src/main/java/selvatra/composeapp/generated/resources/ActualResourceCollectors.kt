/*
 * Builds one lazily created map per resource kind on Res, keyed by bare resource name. Only the
 * drawable map gets entries, which come from the commonMain drawable collector; the string,
 * string-array, plural and font maps are returned empty. Each map is built on first access and
 * then reused.
 */
package selvatra.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

@OptIn(InternalResourceApi::class)
internal val Res.allDrawableResources: Map<String, DrawableResource> by lazy { 
    val result = mutableMapOf<String, DrawableResource>() 
    // The collector writes into result, so keys are bare names such as "app_logo" rather than the
    // "drawable:app_logo" ids.
    _collectCommonMainDrawable0Resources(result) 
    result
}

@get:OptIn(ExperimentalResourceApi::class)
internal val Res.allStringResources: Map<String, StringResource> by lazy { 
    val result = mutableMapOf<String, StringResource>() 
    
    result
}

@get:OptIn(ExperimentalResourceApi::class)
internal val Res.allStringArrayResources: Map<String, StringArrayResource> by lazy { 
    val result = mutableMapOf<String, StringArrayResource>() 
    
    result
}

@get:OptIn(ExperimentalResourceApi::class)
internal val Res.allPluralStringResources: Map<String, PluralStringResource> by lazy { 
    val result = mutableMapOf<String, PluralStringResource>() 
    
    result
}

@get:OptIn(ExperimentalResourceApi::class)
internal val Res.allFontResources: Map<String, FontResource> by lazy { 
    val result = mutableMapOf<String, FontResource>() 
    
    result
}
