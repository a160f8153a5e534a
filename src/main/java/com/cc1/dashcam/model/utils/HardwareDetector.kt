package com.cc1.dashcam.model.utils

import android.os.Build
import java.util.Locale

/**
 * Hardware detection utility
 * 
 * Detects whether the device is a new T10 or an old T10 based on the firmware string (Build.DISPLAY):
 * - New T10: firmware contains "dev-keys"
 * - Old T10: firmware does NOT contain "dev-keys"
 */
object HardwareDetector {
    
    private const val TAG = "HardwareDetector"
    
    // Firmware identifiers that indicate new T10 (dev-keys = debug/development build)
    private val NEW_T10_FIRMWARE_INDICATORS = listOf("dev-keys", "dev_keys", "devkeys")

    
    // Cached detection result to avoid repeated checks
    private var cachedIsNewT10: Boolean? = null
    
    /**
     * Detects if device is new T10 based on the firmware string containing "dev-keys"
     */
    fun isNewT10(): Boolean {
        // Return cached result if available
        cachedIsNewT10?.let { return it }
        
        // Check if the firmware string contains "dev-keys" (case-insensitive)
        val isNewT10Firmware = Build.DISPLAY.lowercase(Locale.getDefault()).let { displayLower ->
            NEW_T10_FIRMWARE_INDICATORS.any { indicator ->
                displayLower.contains(indicator)
            }
        }
        
        // Cache and return result
        cachedIsNewT10 = isNewT10Firmware
        
        // This logs only on the first detection after a start or a clearCache.
        Log.d(TAG, "Hardware detection: ${if (isNewT10Firmware) "New T10" else "Old T10"} " +
              "(firmware: ${Build.DISPLAY})", 5)
        
        return isNewT10Firmware
    }
    
    /**
     * Returns true if device is old T10 (inverse of isNewT10)
     */
    fun isOldT10(): Boolean {
        return !isNewT10()
    }
    
    /**
     * Gets the correct DVR folder name based on hardware type
     * @return "DVR" for new T10, "DVR-BX" for old T10
     */
    fun getDvrFolderName(): String {
        // The folder name depends on the cached detection, so clearCache changes it only if
        // Build.DISPLAY reads differently.
        return if (isNewT10()) "DVR" else "DVR-BX"
    }
    
    /**
     * Gets expected firmware version series
     * @return "6.x.x" for new T10, "1.x.x" for old T10
     */
    fun getExpectedVersionSeries(): String {
        return if (isNewT10()) "6.x.x" else "1.x.x"
    }
    
    /**
     * Gets human-readable hardware type
     * @return "New T10 (dev-keys)" or "Old T10"
     */
    fun getHardwareType(): String {
        return if (isNewT10()) "New T10 (dev-keys)" else "Old T10"
    }
    
    /**
     * Gets hardware detection information
     * @return String with hardware type, firmware and DVR folder name
     */
    fun getDiagnosticInfo(): String {
        return """
            |Hardware: ${getHardwareType()}
            |Firmware: ${Build.DISPLAY}
            |DVR Folder: ${getDvrFolderName()}
        """.trimMargin()
    }
    
    /**
     * Clears cached detection result
     */
    fun clearCache() {
        // The next isNewT10 call reads Build.DISPLAY again and logs again.
        cachedIsNewT10 = null
    }
    
}
