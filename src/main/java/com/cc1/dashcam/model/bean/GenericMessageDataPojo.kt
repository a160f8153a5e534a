package com.cc1.dashcam.model.bean

/**
 * Fields left null are omitted from Gson's output.
 */
class GenericMessageDataPojo {
    /**
     * All four fields start null; set only the ones a message needs.
     */
    var type: String? = null
    var identifier: String? = null
    var info: String? = null
    var atSNSId: String? = null
}
