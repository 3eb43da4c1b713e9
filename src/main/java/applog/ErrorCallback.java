/*
 * Receives a non-null path string and a possibly null Throwable when an error is reported.
 */
package applog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ErrorCallback {
  void onError(@NonNull String path, @Nullable Throwable e);
}
