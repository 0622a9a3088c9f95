/*
 * Read-only contract for a category's id, name, ordering position and hidden flag.
 */
package com.belmetix.iptv.unified

interface Category { val id: String; val name: String; val sortOrder: Int; val isHidden: Boolean }
