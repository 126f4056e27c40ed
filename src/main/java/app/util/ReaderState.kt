/*
 * States of a prefetching iterator; Failed marks a computation in progress.
 */
package app.util

internal enum class ReaderState {
    Ready,
    NotReady,
    Done,
    Failed
}
