package unnamed;

/**
 * URLs of the home page's entries, built on the base URL (see LoginConstants).
 */
public final class UrlConfig {
    private UrlConfig() {
    }

    public static String getBaseUrl() {
        return LoginConstants.getBaseUrl();
    }

    public static final String HOSPITAL_URL = getBaseUrl() + "/hospital/";
    public static final String DISEASE_URL = getBaseUrl() + "/disease/";
    public static final String DEPARTMENT_URL = getBaseUrl() + "/department/";
    public static final String SEARCH_URL = LoginConstants.SEARCH_URL;
}
