// Stand-in for AllenVersionChecker's com.allenliu.versionchecklib.v2.callback.ForceUpdateListener:
// told when the user declines a forced update.
package com.allenliu.versionchecklib.v2.callback;

public interface ForceUpdateListener {
    void onShouldForceUpdate();
}
