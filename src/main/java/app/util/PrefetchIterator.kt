package app.util

/**
 * Base class for read-only iterators that compute their elements lazily one-by-one.
 */
public abstract class PrefetchIterator<T> : Iterator<T> {
    private var nextValue: T? = null
    private var state = ReaderState.NotReady

    /**
     * Computes the next item in the iterator and sets it by calling [setNext],
     * or sets the state to [done][setDone] if there are no more elements.
     */
    protected abstract fun computeNext()

    /**
     * If computeNext calls neither setNext nor setDone, the state stays Failed.
     */
    private fun tryToComputeNext(): Boolean {
        state = ReaderState.Failed // don't know yet
        computeNext()
        return state == ReaderState.Ready
    }

    /**
     * Sets the next [value] in the iterator.
     *
     * Also sets the state to [Ready][ReaderState.Ready] so that [next] method can return it.
     */
    protected fun setNext(value: T) {
        nextValue = value
        state = ReaderState.Ready
    }

    /**
     * Changes the state of the computation to [Done][ReaderState.Done] so that calling [hasNext]
     * method returns `false`.
     */
    protected fun setDone() {
        state = ReaderState.Done
    }

    /**
     * Returns `true` if there is next element.
     */
    public override fun hasNext(): Boolean {
        // This rejects further use after a computeNext that produced nothing, and any hasNext call
        // made from inside computeNext.
        require(state != ReaderState.Failed)
        return when (state) {
            ReaderState.Done -> false
            ReaderState.Ready -> true
            else -> tryToComputeNext()
        }
    }

    /**
     * Returns the next element in the iteration.
     */
    public override fun next(): T {
        // hasNext computes on demand, so next works without a prior hasNext call.
        if (!hasNext()) throw NoSuchElementException()
        // NotReady makes the following hasNext compute a fresh element. nextValue is not cleared.
        state = ReaderState.NotReady
        return nextValue as T
    }
}
