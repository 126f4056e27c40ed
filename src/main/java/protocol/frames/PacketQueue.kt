/*
 * Sends payloads one at a time through the listener. enqueue delivers a payload at once only when
 * the queue was empty; later payloads wait until sendNext removes the finished head and delivers
 * the new one. resendHead redelivers the head without removing it.
 */
package protocol.frames

import java.util.concurrent.ConcurrentLinkedDeque

class PacketQueue {
    private val queue: ConcurrentLinkedDeque<ByteArray?> = ConcurrentLinkedDeque<ByteArray?>()
    private var listener: Listener? = null

    fun enqueue(payload: ByteArray) {
        synchronized(queue) {
            val wasEmpty = queue.isEmpty()

            if (wasEmpty) {
                // The listener runs under the lock before the add, so the payload becomes the head
                // only after it has been delivered.
                listener?.onPayload(payload)
            }

            queue.add(payload)
        }
    }

    fun clear() {
        synchronized(queue) {
            queue.clear()
        }
    }

    fun retryIfQueued() {
        if (queue.size > 0) sendNext()
    }

    fun sendNext() {
        // Removes the head as finished, then delivers the new head if there is one; on an empty
        // queue both steps do nothing.
        dropHead()

        synchronized(queue) {
            if (queue.isEmpty()) {
                return
            }

            val payload = queue.peekFirst()

            if (payload != null) {
                listener?.onPayload(payload)
            }
        }
    }

    fun dropHead() {
        synchronized(queue) {
            if (queue.isEmpty()) {
                return
            }

            queue.pop()
        }
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun resendHead() {
        synchronized(queue) {
            val payload = queue.peekFirst()

            if (payload != null) {
                listener?.onPayload(payload)
            }
        }
    }

    /**
     * Clears queued payloads and detaches the listener, so later enqueues are stored but not
     * delivered.
     */
    fun reset() {
        clear()
        listener = null
    }

    interface Listener {
        fun onPayload(payload: ByteArray)
    }
}
