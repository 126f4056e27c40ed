/*
 * Factories for copy-on-write lists, where each write copies the backing array so iteration needs
 * no locking, plus a current-thread id helper.
 */
@file:JvmName("ThreadSafeLists")

package app.util3

import app.query.Query
import java.util.concurrent.CopyOnWriteArrayList

fun createHandlerList(): MutableList<Query<*>> = CopyOnWriteArrayList()

fun <T> createList(): MutableList<T> = CopyOnWriteArrayList()

fun currentThreadId(): Long = Thread.currentThread().id
