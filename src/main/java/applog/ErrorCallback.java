package applog;

import k.o0_2;
import k.q0_2;

/**
 * Reports an error for a path together with the associated Throwable.
 */
public interface ErrorCallback {
  void onError(@o0_2 String path, @q0_2 Throwable e);
}
