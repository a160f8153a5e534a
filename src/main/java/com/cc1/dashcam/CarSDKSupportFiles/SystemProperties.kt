package com.cc1.dashcam.CarSDKSupportFiles

/**
 * The platform's system properties; android.os.SystemProperties is hidden from apps, so it is
 * reached by reflection.
 */
object SystemProperties {
    /**
     * Throws if the hidden class or method cannot be reached; def comes back when the key is
     * unset.
     */
    fun get(key: String, def: String): String =
        Class.forName("android.os.SystemProperties")
            .getMethod("get", String::class.java, String::class.java)
            .invoke(null, key, def) as String
}
