/*
 * The Builder takes the library name and version up front and the three app fields through chained
 * setters. build copies all five into an immutable instance, and toString joins them into the
 * header value.
 */
package header;

import androidx.annotation.NonNull;

/**
 * Builds the User-Agent value "Library/version (appName; appVersion; appDetails)".
 */
public class HeaderBuilderFactory {
    private final String library;
    private final String version;
    private final String appName;
    private final String appVersion;
    private final String appDetails;

    private HeaderBuilderFactory(Builder builder) {
        this.library = builder.library;
        this.version = builder.version;
        this.appName = builder.appName;
        this.appVersion = builder.appVersion;
        this.appDetails = builder.appDetails;
    }

    @NonNull
    @Override
    public String toString() {
        // For Lib, 1.0, App, 2 and x this gives Lib/1.0 (App; 2; x). An app field that was never
        // set is concatenated as the text null.
        return library + "/" + version + " (" + appName + "; " + appVersion + "; " + appDetails + ")";
    }

    public static class Builder {
        private final String library;
        private final String version;
        private String appName;
        private String appVersion;
        private String appDetails;

        public Builder(String library, String version) {
            this.library = library;
            this.version = version;
        }

        /**
         * Each setter returns the same Builder so calls can chain, and a later call for a field
         * replaces the earlier value.
         */
        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder appVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder appDetails(String appDetails) {
            this.appDetails = appDetails;
            return this;
        }

        public HeaderBuilderFactory build() {
            return new HeaderBuilderFactory(this);
        }
    }
}
