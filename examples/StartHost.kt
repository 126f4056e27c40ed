package examples

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.os.Looper
import app.config.builder.FeatureFlagsFactory
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import connection.ConnectionInfo
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonArray
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The host's part of the start, on Robolectric's Android (call it inside a Robolectric test or through Start): the
 * application from the manifest, its content providers (androidx.startup's InitializationProvider), the launcher
 * activity, and the native modules of the application's ReactNativeHost packages, which [run] calls as the JavaScript
 * would. What the promises answer and every event emitted to JavaScript come back as printed lines.
 */
class StartHost {
    /** Commands to the stand-ins, by their first word; each gets the words after it. */
    val hostCommands: MutableMap<String, (List<String>) -> List<String>> = linkedMapOf()

    lateinit var application: Application
        private set
    var activity: Activity? = null
        private set
    lateinit var reactContext: ReactApplicationContext
        private set
    val modules: MutableMap<String, NativeModule> = linkedMapOf()

    /** How long a call waits for its promise before it is printed as pending. */
    var timeoutMs = 5_000L

    /** Promise answers and events in the order they come, until a command prints them. */
    private val printed = ConcurrentLinkedQueue<String>()

    init {
        // The stand-ins' host commands, one registration line each (e.g. HostHeadset.register(this)).
        HostHeadset.register(this)
        HostSystem.register(this)
        HostNotification.register(this)
        HostPlace.register(this)
    }

    fun boot() {
        application = RuntimeEnvironment.getApplication()
        installContentProviders()
        reactContext = ReactApplicationContext(application)
        reactContext.setJSModule(
            DeviceEventManagerModule.RCTDeviceEventEmitter::class.java,
            DeviceEventManagerModule.RCTDeviceEventEmitter { name, data -> printed += "event $name ${toJson(data)}" },
        )
        activity = launchActivity()?.also { reactContext.onHostResume(it) }
        val packages = (application as ReactApplication).reactNativeHost.packages
        packages.flatMap { it.createNativeModules(reactContext) }.forEach { modules[it.name] = it }
        modules.values.forEach { it.initialize() }
        idle()
    }

    /** One command line: `Module.method [json arguments]`, a host command, or a comment (#). */
    fun run(line: String): List<String> {
        val text = line.trim()
        if (text.isEmpty() || text.startsWith("#")) return emptyList()
        val first = text.substringBefore(' ')
        val rest = text.substringAfter(' ', "").trim()
        val handler = hostCommands[first]
        when {
            handler != null -> printed += handler(rest.split(Regex("\\s+")).filter { it.isNotEmpty() })
            '.' in first -> call(first.substringBefore('.'), first.substringAfter('.'), rest)
            else -> printed += "error: unknown command $first"
        }
        idle()
        generateSequence { shadowOf(application).nextStartedActivity }.forEach { intent ->
            val extras = intent.extras?.let { e -> " " + e.keySet().associateWith { e.getString(it) } }.orEmpty()
            printed += "system: started activity ${intent.component?.let { "${it.packageName}/${it.className}" } ?: intent.action}$extras"
        }
        return generateSequence { printed.poll() }.toList()
    }

    /**
     * For the tests of what the service does: the onboarding done, the stand-in headset stored as the one the app linked
     * to and connected over A2DP, which starts the service, and then worn.
     */
    fun startServiceWithStoredHeadset() {
        run("headset-connect")
        run("UserConfigurationModule.setOobeComplete [true]")
        FeatureFlagsFactory().createConnectionInfoRepo()
            .save(ConnectionInfo(a2dpAddress = "A0:B1:C2:D3:E4:F5", bleAddress = "A0:B1:C2:D3:E4:F6"))
        run("a2dp connected A0:B1:C2:D3:E4:F5")
        run("clock 1")
        run("headset-on")
    }

    /** For the tests of the app's own linking: the onboarding done, then the stand-in headset found and linked from the app. */
    fun linkHeadsetFromTheApp() {
        run("UserConfigurationModule.setOobeComplete [true]")
        run("BleConnectModule.startScan [5000]")
        run("BleConnectModule.connect [\"A0:B1:C2:D3:E4:F6\"]")
        run("clock 1")
    }

    /**
     * After a test: the service ended and the link dropped, which would outlive it (the link is process-wide and
     * Robolectric keeps statics from one test to the next), then Koin stopped.
     */
    fun end() {
        try {
            run("a2dp disconnected A0:B1:C2:D3:E4:F5")
            run("headset-drop")
            run("clock 1")
        } finally {
            stopKoin()
        }
    }

    private fun call(moduleName: String, methodName: String, json: String) {
        val name = "$moduleName.$methodName"
        val module = modules[moduleName]
        val method = module?.javaClass?.methods?.firstOrNull { it.name == methodName && it.isAnnotationPresent(ReactMethod::class.java) }
        if (method == null) {
            printed += if (module == null) "error: no module $moduleName" else "error: $moduleName has no @ReactMethod $methodName"
            return
        }
        val promise = HostPromise(name)
        val args = try {
            val values = if (json.isEmpty()) JsonArray(emptyList()) else Json.parseToJsonElement(json).jsonArray
            // As the JavaScript bridge: a call must give every argument but the promise.
            val count = method.parameterTypes.count { it != Promise::class.java }
            require(values.size == count) { "$count expected" }
            method.parameterTypes.mapIndexed { i, type ->
                if (type == Promise::class.java) promise else fromJson(values.getOrElse(i) { JsonNull }, type)
            }
        } catch (e: Exception) {
            printed += "error: $name arguments $json: ${e.message}"
            return
        }
        try {
            method.invoke(module, *args.toTypedArray())
        } catch (e: InvocationTargetException) {
            printed += "error: $name threw ${e.targetException}"
            return
        }
        if (Promise::class.java !in method.parameterTypes) return
        val end = System.currentTimeMillis() + timeoutMs
        while (!promise.settled && System.currentTimeMillis() < end) {
            idle()
            if (!promise.settled) Thread.sleep(5)
        }
        if (!promise.settled) printed += "$name -> (pending)"
    }

    private inner class HostPromise(private val name: String) : Promise {
        @Volatile var settled = false

        private fun settle(answer: String) {
            // As React Native's promise: the first answer counts, later ones are dropped.
            if (settled) return
            settled = true
            printed += "$name -> $answer"
        }

        override fun resolve(value: Any?) = settle(toJson(value).toString())

        override fun reject(code: String?, message: String?) = settle("reject $code: $message")

        override fun reject(code: String?, throwable: Throwable?) = settle("reject $code: $throwable")

        override fun reject(throwable: Throwable?) = settle("reject $throwable")
    }

    private fun idle() {
        if (Looper.myLooper() == Looper.getMainLooper()) shadowOf(Looper.getMainLooper()).idle()
    }

    private fun installContentProviders() {
        val info = application.packageManager.getPackageInfo(application.packageName, PackageManager.GET_PROVIDERS)
        info.providers?.forEach { provider ->
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider::class.java), provider.authority)
        }
    }

    private fun launchActivity(): Activity? {
        val intent = application.packageManager.getLaunchIntentForPackage(application.packageName) ?: return null
        val activityClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(activityClass, intent).setup().get()
    }

    companion object {
        /** A JSON argument as the Java type of the @ReactMethod parameter, as the JavaScript bridge converts it. */
        fun fromJson(value: JsonElement, type: Class<*>): Any? = when {
            value is JsonNull -> null.also { require(!type.isPrimitive) { "null for ${type.name}" } }
            type == String::class.java -> (value as JsonPrimitive).content
            type == Int::class.javaPrimitiveType || type == Int::class.javaObjectType -> (value as JsonPrimitive).double.toInt()
            type == Double::class.javaPrimitiveType || type == Double::class.javaObjectType -> (value as JsonPrimitive).double
            type == Boolean::class.javaPrimitiveType || type == Boolean::class.javaObjectType -> (value as JsonPrimitive).booleanOrNull!!
            type == ReadableMap::class.java -> toMap(value as JsonObject)
            type == ReadableArray::class.java -> toArray(value as JsonArray)
            else -> throw IllegalArgumentException("no conversion to ${type.name}")
        }

        private fun toMap(json: JsonObject): WritableNativeMap = WritableNativeMap().apply {
            json.forEach { (key, value) ->
                when {
                    value is JsonObject -> putMap(key, toMap(value))
                    value is JsonArray -> putArray(key, toArray(value))
                    value is JsonNull -> putNull(key)
                    (value as JsonPrimitive).isString -> putString(key, value.content)
                    value.booleanOrNull != null -> putBoolean(key, value.booleanOrNull!!)
                    else -> putDouble(key, value.double)
                }
            }
        }

        private fun toArray(json: JsonArray): WritableNativeArray = WritableNativeArray().apply {
            json.forEach { value ->
                when {
                    value is JsonObject -> pushMap(toMap(value))
                    value is JsonArray -> pushArray(toArray(value))
                    value is JsonNull -> pushNull()
                    (value as JsonPrimitive).isString -> pushString(value.content)
                    value.booleanOrNull != null -> pushBoolean(value.booleanOrNull!!)
                    else -> pushDouble(value.double)
                }
            }
        }

        /** What JavaScript receives, as JSON; whole numbers without a fraction, as JavaScript prints them. */
        fun toJson(value: Any?): JsonElement = when (value) {
            null -> JsonNull
            is String -> JsonPrimitive(value)
            is Boolean -> JsonPrimitive(value)
            is Double, is Float -> (value as Number).toDouble().let {
                if (it % 1.0 == 0.0 && Math.abs(it) < 1e15) JsonPrimitive(it.toLong()) else JsonPrimitive(it)
            }
            is Number -> JsonPrimitive(value)
            is ReadableMap -> toJson(value.toHashMap())
            is ReadableArray -> toJson(value.toArrayList())
            is Map<*, *> -> JsonObject(value.entries.associate { (k, v) -> k.toString() to toJson(v) })
            is List<*> -> JsonArray(value.map { toJson(it) })
            else -> JsonPrimitive(value.toString())
        }
    }
}
