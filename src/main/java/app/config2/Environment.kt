/*
 * Lists the two deployment environments that a server configuration can name.
 */
package app.config2

enum class Environment {
    DEVELOPMENT,
    PRODUCTION,
}
