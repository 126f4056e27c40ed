/*
 * Device kinds; WEAR is the only value, so a when over this type needs just one branch.
 */
package app.connectivity

enum class DeviceType { WEAR }
