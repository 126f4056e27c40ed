package bluetooth.bundle

import android.bluetooth.BluetoothDevice
import android.os.Bundle
import android.os.Message
import java.util.UUID

object MessageFactory {

    fun createMessage(what: Int, type: Int): Message = Message().apply {
        this.what = what
        // Both factories put the type in arg1, so receivers read it there whether or not obj holds
        // a bundle.
        this.arg1 = type
    }

    fun createMessageWithBundle(what: Int, type: Int, bundle: Bundle): Message =
        Message().apply {
            this.what = what
            this.arg1 = type
            this.obj = bundle
        }

    /**
     * Creates a bundle with the given characteristic UUID.
     */
    fun createUuidBundle(uuid: UUID): Bundle = Bundle().also {
        // Readers must use this exact key. The UUID is stored as Serializable, not Parcelable.
        it.putSerializable("bundle_characters_uuid_key", uuid)
    }

    /**
     * Creates a bundle with the given Bluetooth device.
     */
    fun createDeviceBundle(bluetoothDevice: BluetoothDevice?): Bundle = Bundle().also {
        // A null device is still stored under the key, so readers get null back.
        it.putParcelable("bundle_bluetooth_device_key", bluetoothDevice)
    }

    /**
     * Creates a bundle with the raw data.
     */
    fun createRawDataBundle(rawData: ByteArray?): Bundle = Bundle().also {
        it.putByteArray("bundle_raw_data_key", rawData)
    }
}
