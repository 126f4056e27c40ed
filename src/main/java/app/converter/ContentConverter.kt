/*
 * Converts between values and content. serialize turns a value of the given type and charset into
 * outgoing content, or null, and deserialize reads a value back from a byte channel; both suspend.
 */
package app.converter

import app.content.OutgoingContent
import app.http.ContentType
import app.reflect.TypeInfo
import io.ktor.utils.io.ByteReadChannel
import java.nio.charset.Charset

interface ContentConverter {
    suspend fun serialize(contentType: ContentType, charset: Charset, typeInfo: TypeInfo, value: Any?): OutgoingContent?
    suspend fun deserialize(charset: Charset, typeInfo: TypeInfo, content: ByteReadChannel): Any?
}
