// Stand-in for the analytics SDK's identity-binding callback, which is not served: told the bound
// identities.
package com.bytedance.applog.oneid;

import org.json.JSONObject;

public interface IDBindCallback {
  void onSuccess(JSONObject identities);
}
