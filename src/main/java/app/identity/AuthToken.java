/*
 * Wraps a token string as a value object whose equality, hash and string form all depend only on
 * that string.
 */
package app.identity;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.Objects;

/** Holds a token string. */
@KeepForSdk
public class AuthToken {

  @Override
  public boolean equals(Object obj) {
    // Tokens are equal when their strings are equal, and two null strings count as equal.
    if (!(obj instanceof AuthToken)) {
      return false;
    }

    AuthToken other = (AuthToken) obj;
    return Objects.equal(token, other.token);
  }

  private String token;

  @KeepForSdk
  public AuthToken(String token) {
    this.token = token;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(token);
  }

  @Override
  public String toString() {
    return Objects.toStringHelper(this).add("token", token).toString();
  }
}
