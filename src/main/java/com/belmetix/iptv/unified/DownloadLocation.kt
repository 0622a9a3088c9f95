/*
 * Two download location choices: INTERNAL or EXTERNAL.
 */
package com.belmetix.iptv.unified

enum class DownloadLocation { INTERNAL, EXTERNAL }
