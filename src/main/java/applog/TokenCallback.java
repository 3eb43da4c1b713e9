package applog;

import k.o0_2;
import k.q0_2;

/**
 * Reads and stores a token. setToken receives the token encoded.
 */
public interface TokenCallback {
  @q0_2
  String getToken();

  void setToken(@o0_2 String encodedToken);
}
