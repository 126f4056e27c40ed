/*
 * Binds a converter to a content type; the configuration block runs with the converter as receiver
 * and defaults to empty.
 */
package app.converter

import app.http.ContentType

interface ContentConverterRegistry {

    fun <T: ContentConverter> register(contentType: ContentType, converter: T, configuration: T.() -> Unit = {})
}
