/*
 * Turns numbers into display strings: floats with two decimals, and byte counts scaled to KB or
 * MB.
 */
package com.cc1.dashcam.model.utils

object FormatUtils {

    fun formatToTwoDecimal(value: Float): String {
        // Uses the default locale, so the decimal separator may be a comma.
        return String.format("%.2f", value)
    }

    /**
     * Divides by 1024 with truncation, stops at MB, then puts a comma every three digits from the
     * right. For example, 5,368,709,120 bytes gives "5,120MB", and 1023 bytes gives "1,023" with
     * no suffix.
     */
    fun formatSize(size: Long): String {
        var size = size
        var suffix: String? = null
        if (size >= 1024) {
            suffix = "KB"
            size /= 1024
            if (size >= 1024) {
                suffix = "MB"
                size /= 1024
            }
        }
        val resultBuffer = StringBuilder(java.lang.Long.toString(size))
        var commaOffset = resultBuffer.length - 3
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',')
            commaOffset -= 3
        }
        if (suffix != null) resultBuffer.append(suffix)
        return resultBuffer.toString()
    }

    /**
     * Same scaling without separators, so 5,368,709,120 bytes gives "5120MB".
     */
    fun formatSizeWithoutComma(size: Long): String {
        var size = size
        var suffix: String? = null
        if (size >= 1024) {
            suffix = "KB"
            size /= 1024
            if (size >= 1024) {
                suffix = "MB"
                size /= 1024
            }
        }
        val resultBuffer = StringBuilder(java.lang.Long.toString(size))
        if (suffix != null) resultBuffer.append(suffix)
        return resultBuffer.toString()
    }

}
