/*
 * Supplies a user key and value, either of which may be null.
 */
package applog;

import androidx.annotation.Nullable;

public interface UserInfoProvider {
  @Nullable
  String getUserKey();

  @Nullable
  String getUserValue();
}
