package applog;

import k.q0_2;

/**
 * Supplies a user key and a user value as a pair.
 */
public interface UserInfoProvider {
  @q0_2
  String getUserKey();

  @q0_2
  String getUserValue();
}
