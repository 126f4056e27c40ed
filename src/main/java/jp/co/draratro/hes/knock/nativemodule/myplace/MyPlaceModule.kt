/*
 * Maps JavaScript requests for saved places onto a repository built on first use, converting
 * between bridge maps and MyPlace through MyPlaceMapper. Reads return an array, a map, or null
 * when an id is not found. Create/update resolves a result map with a type field and, on failure,
 * an errorReason. Delete resolves true once removeById returns.
 */
package jp.co.draratro.hes.knock.nativemodule.myplace

import app.config.builder.FeatureFlagsFactory
import app.log.Logger
import app.myplace.MyPlaceRepository
import com.facebook.react.bridge.NativeMap
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import place.bridge.MyPlaceMapper
import myplace2.ErrorReason
import myplace2.LoadResult
import myplace2.MyPlace

class MyPlaceModule(private val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {
  /**
   * Created on first access through a new FeatureFlagsFactory; every method shares this one
   * instance.
   */
  val myPlaceRepo: MyPlaceRepository by lazy {
    FeatureFlagsFactory().myPlaceRepository()
  }

  override fun getName(): String {
    return "MyPlaceModule"
  }

  @ReactMethod
  fun getMyPlaceList(promise: Promise) {
    Logger.debug("getMyPlaceList", null)
    // Each place is converted and pushed in the order getAll returns it; an empty repository gives
    // an empty array.
    val response = WritableNativeArray()
    myPlaceRepo.getAll().forEach {
      response.pushMap(it.toNativeMap())
    }
    promise.resolve(response)
  }

  @ReactMethod
  fun getMyPlace(myPlaceId: String, promise: Promise) {
    Logger.debug("getMyPlace: id=$myPlaceId", null)
    // An id with no match gives null from findById, so JavaScript receives null rather than a
    // rejection.
    val myPlace = myPlaceRepo.findById(myPlaceId)?.toNativeMap()
    promise.resolve(myPlace)

  }

  @ReactMethod
  fun createOrUpdateMyPlace(myPlace: ReadableMap, promise: Promise) {
    Logger.debug("createOrUpdateMyPlace: myPlace= $myPlace", null)
    try {
      // An unmappable input resolves a failure instead of rejecting. For example, Failure(Timeout)
      // becomes {type: "failure", errorReason: "InvalidArgument"} through
      // convertErrorReasonToString.
      val model = MyPlace.from(myPlace)
      if (model === null) {
        promise.resolve(
          LoadResult.Failure(ErrorReason.Timeout).toNativeMap()
        )
      } else {
        promise.resolve(
          myPlaceRepo.addPlace(model).toNativeMap()
        )
      }
    } catch (e: Exception) {
      // An exception from mapping or from addPlace rejects the promise instead of resolving a
      // result map.
      Logger.debug(null, e)
      promise.reject(e)
    }
  }


  @ReactMethod
  fun deleteMyPlace(myPlaceId: String, promise: Promise) {
    Logger.debug("deleteMyPlace: myPlaceId= $myPlaceId", null)
    myPlaceRepo.removeById(myPlaceId)
    promise.resolve(true)
  }

  private fun convertErrorReasonToString(error: ErrorReason): String {
    // This when has no else branch, so a new ErrorReason value needs a branch here before the code
    // compiles.
    return when (error) {
      ErrorReason.Timeout -> "InvalidArgument"
      ErrorReason.Offline -> "DisplayNameIsAlreadyUsed"
      ErrorReason.Unavailable -> "RegistrationLimitReached"
    }
  }

  private fun LoadResult.toNativeMap(): NativeMap {
    val map = WritableNativeMap()

    // The type field tells success from failure, and only a failure carries errorReason.
    when (this) {
      is LoadResult.Failure -> {
        map.putString("type", "failure")
        map.putString("errorReason", convertErrorReasonToString(this.errorReason))

        Logger.debug("CreateMyPlaceResult : $map", null)
      }

      LoadResult.Success -> {
        map.putString("type", "success")
      }
    }

    return map
  }

  private fun MyPlace.toNativeMap(): ReadableMap {
    return MyPlaceMapper.toReadableMap(this)
  }

  /**
   * Delegates to MyPlaceMapper, which may return null; createOrUpdateMyPlace turns that null into
   * a failure result.
   */
  private fun MyPlace.Companion.from(readableMap: ReadableMap): MyPlace? {
    return MyPlaceMapper.toMyPlace(readableMap)
  }
}
