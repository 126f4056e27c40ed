/*
 * Sealed base type for every command that AppLinkageCodec encodes and decodes.
 */
package app.ble.command

sealed class AppLinkageCommand
