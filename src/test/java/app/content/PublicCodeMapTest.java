/*
 * Checks that PublicCodeMap, built on the Robolectric application, returns the expected code for a
 * full prefecture-plus-city string and null for a city it does not know.
 */
package app.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PublicCodeMapTest {

    @Test
    public void mapsPrefectureAndCityToItsCode() {
        PublicCodeMap map = new PublicCodeMap(RuntimeEnvironment.getApplication());

        assertEquals("152056", map.getCode("新潟県柏崎市"));
        assertEquals("131016", map.getCode("東京都千代田区"));
        assertNull(map.getCode("新潟県架空市"));
        // A city or ward name alone gives null, so a lookup needs the prefecture prefix as well as
        // the city.
        assertNull(map.getCode("千代田区"));
    }
}
