/*
 * Supplies a nullable string map for a given ParamsScope, the same scope type buildSignature and
 * initWithOptions take.
 */
package applog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

public interface ParamsProvider {
  @Nullable
  HashMap<String, String> getParams(@NonNull ParamsScope scope);
}
