/*
 * Returns the stored setting for warning before downloading on cellular, in whatever form
 * getSetting returns it.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.TvDatabase

suspend fun loadWarnOnCellular(db: TvDatabase) =
    db.dao().getSetting("warn_on_cellular_download")
