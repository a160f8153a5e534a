package com.cc1.dashcam.model.bean

class UpdatePojo {
    /**
     * Both start empty, not null; a field absent from parsed JSON keeps the empty string.
     */
    var version: String? = ""
    var type: String? = ""
}
