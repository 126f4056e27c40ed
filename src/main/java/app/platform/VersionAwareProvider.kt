package app.platform

/**
 * Returns [SdkBridge] on SDK >= 34 or when the SDK level is not detectable;
 * otherwise defers to the base provider.
 */
open class VersionAwareProvider : PlatformProvider() {
    override fun provider(): IsSecretProvider =
        if (BuildVersion.isAtLeast(34)) SdkBridge() else super.provider()

    /** Reads android.os.Build.VERSION.SDK_INT reflectively; null when unavailable. */
    private object BuildVersion {
        // Read once, on the first use of BuildVersion.
        val sdkVersion: Int? = run {
            val result = kotlin.runCatching {
                val versionClass = Class.forName("android.os.Build\$VERSION")
                val field = versionClass.getField("SDK_INT")
                val value = field.get(null)
                value as? Int
            }
            val version = result.getOrNull()
            // Zero or negative readings count as undetectable, the same as a reflection failure.
            if (version != null && version > 0) version else null
        }

        fun isAtLeast(level: Int): Boolean {
            val version = sdkVersion
            // An unknown version passes, so SdkBridge is used when the Build class cannot be read.
            val atLeast = version == null || version >= level
            return atLeast
        }
    }
}
