/*
 * Builds a ContextStringIntProduct by taking one value from each of three providers and passing
 * them to the product's constructor in Context, String, int order. The constructor and create only
 * store the providers. newInstance does the construction, and get joins the two by fetching fresh
 * values from every provider on each call.
 */
package app.factory;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;

/**
 * Creates {@link ContextStringIntProduct} instances from the given providers.
 */
public final class ContextStringIntFactory implements Factory<ContextStringIntProduct> {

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
        return new ContextStringIntFactory(contextProvider,stringProvider,intProvider);
    }

    public static ContextStringIntProduct newInstance (Context context,String text,int value){
        return new ContextStringIntProduct(context,text,value);
    }

    @Override
    public ContextStringIntProduct get() {
        // The Integer from intProvider is unboxed with intValue, so a provider that returns null
        // makes get throw a NullPointerException before newInstance runs.
        return newInstance(contextProvider.get(),stringProvider.get(),intProvider.get().intValue());
    }
}
