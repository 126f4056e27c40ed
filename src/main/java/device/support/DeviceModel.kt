package device.support

/*
Contains code name and commercial name mappings
 */

enum class DeviceModel(val codeName: String, val commercialName: String) {
    /**
     * isDeviceSupported matches a device string against either name.
     */
    PHIL("LE_YY2953", "LE_LinkBuds"),
    HCTW2("LE_YY2950", "LE_LinkBuds S"),
    AEBNM5("LE_YY2954", "LE_WH-1000XM5"),
    PHIL_CERT("LE_YY2969", "LE_LinkBuds UC"),
    Essence5("LE_YY2963", "LE_WF-1000XM5"),
}
