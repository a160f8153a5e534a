/*
 * Mutable pair of strings, MapType and AssetMessageID, both defaulting to empty.
 */
package com.cc1.dashcam.model.bean

class MapType {
    var MapType: String = ""
    var AssetMessageID: String = ""
}
