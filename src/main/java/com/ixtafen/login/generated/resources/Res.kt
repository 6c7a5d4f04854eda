/*
 * Roots this package's resources. readBytes and getUri prefix a relative path with the package's
 * composeResources folder, and the empty nested objects are receivers for lookups such as
 * Res.drawable.
 */
@file:OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)

package com.ixtafen.login.generated.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

public object Res {
  /**
   * The path is appended to this package's composeResources folder. For example, "files/a.txt"
   * resolves to "composeResources/com.ixtafen.login.generated.resources/files/a.txt".
   */
  @ExperimentalResourceApi
  public suspend fun readBytes(path: String): ByteArray = 
      readResourceBytes("composeResources/com.ixtafen.login.generated.resources/$path")

  /**
   * Builds the same prefixed path as readBytes but returns a URI string without suspending or
   * loading bytes.
   */
  @ExperimentalResourceApi
  public fun getUri(path: String): String = 
      getResourceUri("composeResources/com.ixtafen.login.generated.resources/$path")

  public object array

  public object drawable

  public object font

  public object plurals

  public object string
}
