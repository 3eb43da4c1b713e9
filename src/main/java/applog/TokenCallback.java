/*
 * Token holder: getToken may return null, while setToken must receive a non-null encoded token.
 */
package applog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface TokenCallback {
  @Nullable
  String getToken();

  void setToken(@NonNull String encodedToken);
}
