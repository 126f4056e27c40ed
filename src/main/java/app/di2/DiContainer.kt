/*
 * Wraps an injected a instance alongside a string-keyed property map.
 */
package app.di2

import im.a

class DiContainer(private val _koin: a) {

    private val properties =
        HashMap<String, Any>()



}
