/*
 * Subtype of javax.inject.Provider that adds no members of its own.
 */
package di;

import javax.inject.Provider;

public interface InjectableProvider<T> extends Provider<T> {
}
