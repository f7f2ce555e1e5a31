package versionchecklib.v2.callback;

/**
 * Stand-in for the version checker library (not served by the Maven repository): told when the
 * user turns down an update that was marked as forced.
 */
public interface ForceUpdateListener {
    void onShouldForceUpdate();
}
