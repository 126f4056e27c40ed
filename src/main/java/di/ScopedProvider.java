package di;

import javax.inject.Provider;

/**
 * A {@link Provider} decorator that lazily obtains a single instance from its delegate and
 * caches it for all later calls.
 */
public final class ScopedProvider<T> implements Provider<T> {
  /**
   * Sentinel that no delegate can return, so a delegate that yields null still gets cached and is
   * not called again.
   */
  private static final Object UNINITIALIZED = new Object();

  private volatile Object instance = UNINITIALIZED;
  // When instance is set, this is nulled out to release any resources.
  private volatile Provider<T> delegate;

  private ScopedProvider(Provider<T> delegate) {
    this.delegate = delegate;
  }

  /**
   * Returns a {@link Provider} that will call the specified {@code delegate} to lazily create the
   * singleton instance and cache it.
   *
   * @param delegate The provider to use for instantiation.
   * @return The delegate itself if it is already scoped, otherwise a new scoped provider wrapping
   * it.
   */
  public static <P extends Provider<T>, T> Provider<T> of(P delegate) {
    Preconditions.checkNotNull(delegate);

    // An already scoped provider is returned as is, since wrapping it would add a second, useless
    // cache layer.
    if (delegate instanceof ScopedProvider) {
      return delegate;
    } else {
      return new ScopedProvider<T>(delegate);
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public T get() {
    Object result = instance;
    // Double-checked locking: the volatile read avoids taking the lock once the instance is
    // cached.
    if (result == UNINITIALIZED) {
      synchronized (this) {
        result = instance;
        if (result == UNINITIALIZED) {
          T t = delegate.get();
          // If delegate.get() re-entered get() and cached a different object, this throws instead
          // of letting one overwrite the other.
          instance = checkReentry(instance, t);
          result = t;
          // Safe to drop only after instance is set, because get() never reads delegate again past
          // that point.
          delegate = null;
        }
      }
    }
    return (T) result;
  }

  public static Object checkReentry(Object oldInstance, Object newInstance) {
    if (oldInstance != UNINITIALIZED && oldInstance != newInstance) {
      throw new IllegalStateException(
          "Scoped provider was invoked recursively returning " + "different results: "
              + oldInstance + " & " + newInstance + ". This is likely due to a circular "
              + "dependency.");
    }
    return newInstance;
  }
}
