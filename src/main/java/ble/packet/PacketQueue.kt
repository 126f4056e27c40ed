/*
 * Hands the listener only the head packet at a time. enqueue sends a packet at once when the queue
 * is empty; otherwise it waits. A delivered packet stays at the head until removed, so sendFirst
 * drops it and sends the next one, while resendFirst repeats it. Each mutating step holds the
 * deque's own lock.
 */
package ble.packet

import java.util.concurrent.ConcurrentLinkedDeque

class PacketQueue {
    interface Listener {
        fun onPacket(payload: ByteArray)
    }
    private var listener: Listener? = null
    private var queue = ConcurrentLinkedDeque<ByteArray>()
    fun enqueue(payload: ByteArray) {
        synchronized(queue) {
            if(queue.isEmpty()) {
                // The packet is sent before it is added, but it still becomes the head, so the
                // next sendFirst removes it.
                listener?.onPacket(payload)
            }
            queue.add(payload)
        }
    }
    fun clear() {
        synchronized(queue) {
            queue.clear()
        }
    }
    fun drainIfNotEmpty() {
        // size is read without the lock; on an empty queue nothing is sent.
        if(queue.size > 0)
            this.sendFirst()
    }
    // Drops the current head and sends the next queued packet, if any
    fun sendFirst() {
        removeFirst()
        synchronized(queue) {
            if(queue.isNotEmpty())
                queue.peekFirst()?.let { listener?.onPacket(it) }
        }
    }
    fun removeFirst() {
        synchronized(queue) {
            if(queue.isNotEmpty())
                queue.pop()
        }
    }
    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun resendFirst() {
        synchronized(queue) {
            queue.peekFirst()?.let { p ->
                listener?.onPacket(p)
            }
        }
    }

}
