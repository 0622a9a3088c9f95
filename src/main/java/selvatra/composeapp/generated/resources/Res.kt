/*
 * Res is the root object that resource accessors extend, and its nested per-kind objects serve as
 * extension receivers.
 */
package selvatra.composeapp.generated.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

public object Res {
  public object drawable {
  }

  public object string {
  }

  public object plurals {
  }

  public object array {
  }

  public object font {
  }

  /**
   * Both helpers prepend the same fixed prefix, so path is relative, e.g. "drawable/app_logo.png"
   * becomes "composeResources/selvatra.composeapp.generated.resources/drawable/app_logo.png".
   */
  @OptIn(ExperimentalResourceApi::class)
  public suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/selvatra.composeapp.generated.resources/" + path)

  @OptIn(ExperimentalResourceApi::class)
  public fun getUri(path: String): String =
      getResourceUri("composeResources/selvatra.composeapp.generated.resources/" + path)
}
