/*
 * Declares the app_logo drawable as a lazily built DrawableResource pointing at a png under the MD
 * prefix, and registers it by name for the drawable map.
 */
package selvatra.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

private const val MD: String = "composeResources/selvatra.composeapp.generated.resources/"

internal val Res.drawable.app_logo: DrawableResource by lazy {
      DrawableResource(
        "drawable:app_logo",
        setOf(
          ResourceItem(setOf(), "${MD}drawable/app_logo.png", -1, -1),
        )
      )
}

@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  // Keyed by the bare name, not the resource id.
  map["app_logo"] = Res.drawable.app_logo
}
