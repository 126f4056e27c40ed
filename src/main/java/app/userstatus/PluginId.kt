package app.userstatus

/**
 * Id that UserStatusManager hands a plugin on registration: its client name, a hyphen and a
 * random suffix. Equal ids are equal keys of the plugin map.
 */
data class PluginId(private val id: String) {
    fun asString(): String = id

    override fun toString(): String = id

    companion object {
        /** A plugin's id before it registers and after it is removed. */
        val unknown = PluginId("")
    }
}
