/*
 * Checks AuthToken's value semantics. Tokens with the same string, or both null, are equal and
 * hash alike; a plain String is never equal to one; and toString renders the text as
 * AuthToken{token=...}.
 */
package app.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class AuthTokenTest {

    @Test
    public void equalityHashAndTextFollowTheToken() {
        assertEquals(new AuthToken("abc"), new AuthToken("abc"));
        assertEquals(new AuthToken("abc").hashCode(), new AuthToken("abc").hashCode());
        assertEquals(new AuthToken(null), new AuthToken(null));
        assertNotEquals(new AuthToken("abc"), new AuthToken("abd"));
        assertNotEquals(new AuthToken("abc"), "abc");
        assertEquals("AuthToken{token=abc}", new AuthToken("abc").toString());
    }
}
