package app.scan

import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import android.os.ParcelUuid

/**
 * Configuration for Bluetooth Low Energy scanning operations.
 * 
 * This object provides the necessary scan settings and filters for
 * discovering Bluetooth devices.
 */
object ScanConfig {
    /**
     * Scan settings configured for balanced scanning
     */
    val scanSettings = ScanSettings.Builder()
        .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
        .build()
    
    /**
     * Filters for specific BLE service UUIDs
     */
    val scanFilters = arrayListOf(
        createServiceFilter("0000FD2A-0000-1000-8000-00805F9B34FB")
    )
    
    /**
     * Creates a scan filter for a specific service UUID.
     * 
     * @param uuid The service UUID to filter by
     * @return A configured ScanFilter
     */
    private fun createServiceFilter(uuid: String): ScanFilter {
        // Only advertisements listing this service UUID pass the filter. ParcelUuid.fromString
        // throws on a malformed string, and because this runs during object initialisation, that
        // would fail the first access to ScanConfig.
        return ScanFilter.Builder()
            .setServiceUuid(ParcelUuid.fromString(uuid))
            .build()
    }
}
