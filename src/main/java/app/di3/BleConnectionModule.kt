/*
 * Creates a new BleConnectionManager from the application Context on each call and returns it
 * typed as a BleController.
 */
package app.di3

import android.content.Context
import app.ble3.BleConnectionManager
import app.ble3.BleController

/**
 * 依存性注入モジュール用の object 内に Binding 関数を定義するための object
 */
object BleConnectionModule {
    fun provideBleConnectionManager(
        appContext: Context,
    ): BleController {
        return BleConnectionManager(
            context = appContext
        )
    }
}
