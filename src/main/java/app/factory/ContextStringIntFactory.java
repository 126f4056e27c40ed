/*
 * Builds ContextStringInt instances for dependency injection. The three providers captured at
 * construction are each read once per get() call, and their values are passed in order to
 * newInstance, which calls the three-argument constructor. create wraps providers, while
 * newInstance skips them and takes explicit values.
 */
package app.factory;

import android.content.Context;

import di.InjectableProvider;

import javax.inject.Provider;

public final class ContextStringIntFactory implements InjectableProvider<ContextStringInt> {

    private final Provider<Context> contextProvider;
    private final Provider<String> stringProvider;
    private final Provider<Integer> intProvider;

    public ContextStringIntFactory(Provider<Context> contextProvider,
                                   Provider<String> stringProvider,
                                   Provider<Integer> intProvider) {
        this.contextProvider = contextProvider;
        this.stringProvider = stringProvider;
        this.intProvider = intProvider;
    }

    public static ContextStringIntFactory create(Provider<Context> contextProvider,
                                                 Provider<String> stringProvider,
                                                 Provider<Integer> intProvider) {
        return new ContextStringIntFactory(contextProvider, stringProvider, intProvider);
    }

    public static ContextStringInt newInstance(Context context, String title, int pageFrom) {
        return new ContextStringInt(context, title, pageFrom);
    }

    @Override
    public ContextStringInt get() {
        // The Integer from intProvider is unboxed to int here, so a null value throws
        // NullPointerException.
        return newInstance(
                contextProvider.get(), stringProvider.get(), intProvider.get());
    }
}
