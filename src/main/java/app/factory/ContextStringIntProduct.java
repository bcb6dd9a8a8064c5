/*
 * Immutable holder that carries a context, a text and an int together; the constructor stores the
 * three arguments as given into public final fields.
 */
package app.factory;

import android.content.Context;

/**
 * The product ContextStringIntFactory builds: a context, a text and a value.
 */
public class ContextStringIntProduct {

    public final Context context;
    public final String text;
    public final int value;

    public ContextStringIntProduct(Context context, String text, int value) {
        this.context = context;
        this.text = text;
        this.value = value;
    }
}
