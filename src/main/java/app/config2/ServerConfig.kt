/*
 * Declares the environment, server URL and client key that a server configuration supplies.
 */
package app.config2

interface ServerConfig {
    val environment: app.config2.Environment
    val serverUrl: String
    val clientKey: String
}
