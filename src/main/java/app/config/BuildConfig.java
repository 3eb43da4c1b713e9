package app.config;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "record.sample.flutter.com.flutter_plugin_record";
    public static final String BUILD_TYPE = "release";
}
