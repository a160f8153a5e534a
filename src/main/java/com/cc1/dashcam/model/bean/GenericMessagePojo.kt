package com.cc1.dashcam.model.bean

class GenericMessagePojo {
    var packetIdentifier: String? = null
    /**
     * A null list is left out by Gson, while an empty list is written as [].
     */
    var data: ArrayList<GenericMessageDataPojo>? = null
}
