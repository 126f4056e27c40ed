/*
 * Mutable settings holder for one client, filled through chaining setters that each return this,
 * plus a copy constructor that snapshots another config. resolveSink chooses the sink to use: an
 * explicitly set sink first, otherwise a NamedSink built from appId. It caches that choice in
 * resolvedSink, so repeated calls return the same object.
 */
package analytics;

public class ClientConfig {
	private String appId;
	private auth.LogSink sink;
	private String clientId;
	private String apiKey;
	private String environment;
	private String locale;
	private String region;
	private String version;
	private String userAgent;
	private int timeout;
	private int retries;
	private String flavor;
	private String packageName;
	private auth.LogSink resolvedSink;
	/**
	 * Null means no override has been set; setEnabledOverride stores the boxed value, so it is
	 * non-null afterwards.
	 */
	private Boolean enabledOverride = null;
	private Boolean enabled = false;

	public ClientConfig() {
	}

	public ClientConfig setPackageName(String appName) {
		this.packageName = appName;
		return this;
	}

	/**
	 * With neither sink nor appId set it returns null and caches nothing, so a later setSink still
	 * takes effect. Once a result is cached, later setSink calls no longer change what this
	 * returns.
	 */
	auth.LogSink resolveSink() {
		if (this.resolvedSink != null) {
			return this.resolvedSink;
		}
		if (this.sink != null) {
			this.resolvedSink = this.sink;
			return this.resolvedSink;
		}
		if (this.appId != null) {
			return (this.resolvedSink = new auth.NamedSink(this.appId));
		}
		return null;
	}

	public String getAppId() {
		return this.appId;
	}

	public String getEnvironment() {
		return this.environment;
	}

	public String getClientId() {
		return this.clientId;
	}

	public String getApiKey() {
		return this.apiKey;
	}

	public auth.LogSink getSink() {
		return this.sink;
	}

	public String getVersion() {
		return this.version;
	}

	/**
	 * The primitive int is boxed, so this never returns null; a timeout never assigned reads as 0.
	 */
	public Integer getTimeout() {
		return this.timeout;
	}

	public String getUserAgent() {
		return this.userAgent;
	}

	public String getRegion() {
		return this.region;
	}

	public String getLocale() {
		return this.locale;
	}

	/**
	 * Boxed from the primitive field, so never null; unset retries read as 0.
	 */
	public Integer getRetries() {
		return this.retries;
	}

	public String getFlavor() {
		return this.flavor;
	}

	public String getPackageName() {
		return this.packageName;
	}

	public Boolean isEnabled() {
		return this.enabled;
	}

	public Boolean getEnabledOverride() {
		return this.enabledOverride;
	}

	public ClientConfig setEnvironment(String environmentId) {
		this.environment = environmentId;
		return this;
	}

	public ClientConfig setClientId(String clientId) {
		this.clientId = clientId;
		return this;
	}

	public ClientConfig setApiKey(String apiKey) {
		this.apiKey = apiKey;
		return this;
	}

	public ClientConfig setSink(auth.LogSink sink) {
		this.sink = sink;
		return this;
	}

	public ClientConfig setVersion(String version) {
		this.version = version;
		return this;
	}

	public ClientConfig setUserAgent(String userAgent) {
		this.userAgent = userAgent;
		return this;
	}

	public ClientConfig setRegion(String region) {
		this.region = region;
		return this;
	}

	public ClientConfig setRetries(int retries) {
		this.retries = retries;
		return this;
	}

	public ClientConfig setEnabledOverride(boolean enabled) {
		this.enabledOverride = enabled;
		return this;
	}

	public ClientConfig setFlavor(String flavor) {
		this.flavor = flavor;
		return this;
	}

	/**
	 * Copies field by field, so both configs share the same sink objects. Calling c.resolveSink()
	 * may set c's own cached sink as a side effect, and a null c throws NullPointerException.
	 */
	public ClientConfig(ClientConfig c) {
		this.appId = c.getAppId();
		this.sink = c.getSink();
		this.clientId = c.getClientId();
		this.apiKey = c.getApiKey();
		this.environment = c.getEnvironment();
		this.flavor = c.getFlavor();
		this.packageName = c.getPackageName();
		this.region = c.getRegion();
		this.timeout = c.getTimeout();
		this.retries = c.getRetries();
		this.locale = c.getLocale();
		this.version = c.getVersion();
		this.userAgent = c.getUserAgent();
		this.resolvedSink = c.resolveSink();
		this.enabledOverride = c.enabledOverride;
		this.enabled = c.enabled;
	}
}
