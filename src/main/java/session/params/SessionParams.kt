/*
 * Builds a four-field string record on top of ServiceInfoRecord, declaring each field's schema
 * once in the superclass constructor call. Each setter writes its value through setObject under
 * the key name held by the private Index enum and casts the result back to SessionParams, so
 * setters can be chained in any order. clone is made public so callers can copy a filled record.
 */
package session.params

import metadata.RecordSchema
import metadata.ServiceInfoRecord

/**
 * Record holding the user id, Bluetooth address, session id and selected ISO country code.
 */
class SessionParams : ServiceInfoRecord<SessionParams>(
    RecordSchema.Field(Index.UserId, true, null, 1, 128),
    RecordSchema.Field(Index.BluetoothAddress, false, null, 1, 32),
    RecordSchema.Field(Index.SessionId, false, null, 1, 128),
    RecordSchema.Field(Index.SelectedIsoCountryCode, false, null, 1, 128)
) {
    /**
     * Schema fields and setters both take their keys from this enum, so one key string links a
     * field's declaration to the setter that fills it.
     */
    private enum class Index(private val keyName: String) : RecordSchema.IndexKey {
        UserId("userId"),
        BluetoothAddress("bluetoothAddress"),
        SessionId("sessionId"),
        SelectedIsoCountryCode("selectedIsoCountryCode");

        override fun keyName(): String {
            return keyName
        }
    }

    /**
     * Unlike the address and session id setters, this one and the country code setter accept only
     * a non-null string.
     */
    fun setUserId(userId: String): SessionParams {
        return this.setObject(Index.UserId.keyName(), userId) as SessionParams
    }

    /**
     * Null is accepted here, and it is passed straight to setObject.
     */
    fun setBluetoothAddress(bluetoothAddress: String?): SessionParams {
        return this.setObject(Index.BluetoothAddress.keyName(), bluetoothAddress) as SessionParams
    }

    fun setSessionId(sessionId: String?): SessionParams {
        return this.setObject(Index.SessionId.keyName(), sessionId) as SessionParams
    }

    fun setSelectedIsoCountryCode(countryCode: String): SessionParams {
        return this.setObject(Index.SelectedIsoCountryCode.keyName(), countryCode) as SessionParams
    }

    /**
     * The copy comes from the base class's clone, made callable from outside the class by the
     * public override.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }
}
