package unnamed;

import android.net.Uri;

import cn.fenvatec.huanzhe.base.SP;

/**
 * The server's base URL and the web pages of the app built on it.
 */
public final class LoginConstants {
    /** System property that points the app at another server, e.g. http://127.0.0.1:8080. */
    public static final String BASE_URL_PROPERTY = "huanzhe.base.url";

    public static final String DEVELOP_URL = "http://dev.app.example";
    public static final String TEST_URL = "http://test.app.example";
    public static final String SANDBOX_URL = "http://sandbox.app.example";
    public static final String RELEASE_URL = "https://app.example";

    private LoginConstants() {
    }

    /**
     * The property BASE_URL_PROPERTY when set, else the URL of the environment chosen in SP;
     * never with a trailing slash.
     */
    public static String getBaseUrl() {
        String url = System.getProperty(BASE_URL_PROPERTY);
        if (url == null || url.isEmpty()) {
            switch (SP.getInstance().getUrlType()) {
                case "develop":
                    url = DEVELOP_URL;
                    break;
                case "test":
                    url = TEST_URL;
                    break;
                case "sandbox":
                    url = SANDBOX_URL;
                    break;
                default:
                    url = RELEASE_URL;
            }
        }
        while (url.endsWith("/")) url = url.substring(0, url.length() - 1);
        return url;
    }

    public static final String DOCTOR_HOME_URL = getBaseUrl() + "/customer/doctor/index";
    public static final String USER_HOME_URL = getBaseUrl() + "/customer/index";
    /** The web login; after it the user comes back to the user home. */
    public static final String LOGIN_REQUEST = getBaseUrl() + "/customer/login?returnurl=" + Uri.encode(USER_HOME_URL);
    public static final String MESSAGE_URL = getBaseUrl() + "/customer/message";
    public static final String ORDER_URL = getBaseUrl() + "/customer/order/list";
    public static final String PRESCRIPTION_URL = getBaseUrl() + "/customer/prescription/list";
    public static final String MEDICAL_RECORD_URL = getBaseUrl() + "/customer/medicalrecord/list";
    public static final String ADVICE_URL = getBaseUrl() + "/customer/advice/list";
    public static final String SEARCH_URL = getBaseUrl() + "/search";
    public static final String USER_AGREEMENT_URL = getBaseUrl() + "/agreement/user.html";
    public static final String PRIVACY_POLICY_URL = getBaseUrl() + "/agreement/privacy.html";
    public static final String termsUrl = USER_AGREEMENT_URL;
    public static final String privacyUrl = PRIVACY_POLICY_URL;
    public static final String aboutUrl = getBaseUrl() + "/about.html";
}
