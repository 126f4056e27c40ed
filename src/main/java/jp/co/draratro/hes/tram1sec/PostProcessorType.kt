/*
 * Names two post-processing variants, a general one and one for vehicles.
 */
package jp.co.draratro.hes.tram1sec

enum class PostProcessorType {
    PostProcess,
    PostProcessForVehicle,
}
