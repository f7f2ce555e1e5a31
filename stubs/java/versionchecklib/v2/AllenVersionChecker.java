package versionchecklib.v2;

import versionchecklib.v2.builder.DownloadBuilder;
import versionchecklib.v2.builder.UIData;

/**
 * Stand-in for the version checker library (not served by the Maven repository). The download
 * itself is not done here: see DownloadBuilder.
 */
public class AllenVersionChecker {

    private static final AllenVersionChecker INSTANCE = new AllenVersionChecker();

    private AllenVersionChecker() {
    }

    public static AllenVersionChecker getInstance() {
        return INSTANCE;
    }

    public DownloadBuilder downloadOnly(UIData uiData) {
        return new DownloadBuilder(uiData);
    }
}
