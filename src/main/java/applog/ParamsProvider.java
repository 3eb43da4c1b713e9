package applog;

import java.util.HashMap;

import k.o0_2;
import k.q0_2;

public interface ParamsProvider {
  /**
   * Supplies extra string parameters for the ParamsScope passed in.
   */
  @q0_2
  HashMap<String, String> getParams(@o0_2 ParamsScope excludeList);
}
