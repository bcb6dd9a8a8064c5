/*
 * Checks that ContextStringIntFactory.create wires three supplier lambdas into products. Each
 * get() reads the context, the text and the int from its suppliers into a new
 * ContextStringIntProduct.
 */
package app.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContextStringIntFactoryTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void buildsANewProductFromTheProviders() {
        ContextStringIntFactory factory = ContextStringIntFactory.create(() -> context, () -> "text", () -> 7);
        ContextStringIntProduct product = factory.get();

        assertSame(context, product.context);
        assertEquals("text", product.text);
        assertEquals(7, product.value);
        // A second get() gives a different instance, so the factory builds a product on every call
        // and does not cache one.
        assertNotSame(product, factory.get());
    }

}
