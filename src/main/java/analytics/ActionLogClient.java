/*
 * Process-wide singleton that sets up logging and one shared session manager, then creates and
 * hands out one client per environment string. init must succeed before createClient or getClient,
 * because both check isInitialized through Checks.checkState and throw otherwise. createClient
 * keeps a map from environment to ClientInstanceImpl: the first config for an environment builds
 * an instance, and later configs are reapplied to that same instance. getClient returns only
 * entries that exist and report themselves initialized. The public methods guard the map and the
 * session manager with synchronized(this).
 */
package analytics;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;
import androidx.annotation.VisibleForTesting;

import java.util.HashMap;

import analytics2.AnalyticsLogger;

import appcontext.ContextRegistry;

import extlog.ExternalLogger;

import logcore.CoreLogger;
import logcore.OutputLevel;

import logging.Logger;

import session.SessionFactory;
import session.SessionManager;

import settings.LogLevel;

import util.Checks;

public final class ActionLogClient {
	private static final String TAG = "a";

	private static final ActionLogClient INSTANCE = new ActionLogClient();

	@VisibleForTesting
	SessionManager client;
	@VisibleForTesting
	HashMap<String, analytics.ClientInstanceImpl> instances = new HashMap<>();
	@VisibleForTesting
	boolean loggingConfigured = false;

	private ActionLogClient() {
	}

	/**
	 * The five named levels map one to one, and any other constant falls through to SILENT; a null
	 * level throws NullPointerException from the switch.
	 */
	private OutputLevel toLogLevel(@NonNull LogLevel l) {
		switch (l) {
		case VERBOSE: return OutputLevel.VERBOSE;
		case DEBUG: return OutputLevel.DEBUG;
		case INFO: return OutputLevel.INFO;
		case WARN: return OutputLevel.WARN;
		case ERROR: return OutputLevel.ERROR;

		default:
			return OutputLevel.SILENT;
		}
	}

	@RequiresPermission(android.Manifest.permission.INTERNET)
	public static ActionLogClient getInstance() {
		return INSTANCE;
	}

	/**
	 * The flag makes this run once per process, so later changes to Logger's level are not copied
	 * to the three loggers again.
	 */
	private void configureLoggers() {
		if(!this.loggingConfigured) {
			OutputLevel level = this.toLogLevel(Logger.getInstance().getLogLevel());

			AnalyticsLogger.getInstance().setLogLevel(level);
			CoreLogger.getInstance().setLogLevel(level);
			ExternalLogger.getInstance().setLogLevel(level);
			this.loggingConfigured = true;
		}
	}

	public ClientInstance getClient(String environment) {
		synchronized(this) {
			Checks.checkState(this.isInitialized(), "CSXActionLogClient instance not initialized");

			// return the client only if it is registered and initialized
			if(this.instances.containsKey(environment) && this.instances.get(environment).isInitialized()) {
				return this.instances.get(environment);
			}
		}
		// Reached for unknown environments and for instances that report not initialized, so
		// callers must handle null.
		return null;
	}

	public void init(@NonNull Context context) {
		synchronized(this) {
			// Once the session manager reports initialized, later calls do nothing, and the
			// context from the first successful call stays registered.
			if(!this.isInitialized()) {
				Checks.checkNotNull(context, "ApplicationContext");
				ContextRegistry.getInstance().register(context.getApplicationContext(), "LogUploader");
				this.configureLoggers();
				SessionManager client = SessionManager.getInstance();
				client.initialize();
				// Assigned only after initialize() returns, so if initialize throws, isInitialized
				// stays false and init can be retried.
				this.client = client;
				Logger.getInstance().log(TAG, "CSXActionLogClient initialized");
			}
		}
	}

	public boolean isInitialized() {
		synchronized(this) {
			SessionManager c = this.client;
			return c != null && c.isInitialized();
		}
	}

	public ClientInstance createClient(@NonNull ClientConfig config) {
		synchronized(this) {
			Checks.checkState(this.isInitialized(), "CSXActionLogClient instance not initialized");
			Checks.checkNotNull(config, "config");
			// HashMap allows a null key, so a config with no environment is stored under null like
			// any other environment.
			String environment = config.getEnvironment();

			// Instantiate if this is a new environment, or update the config
			if(!this.instances.containsKey(environment)) {
				// Each new instance shares the singleton's session manager but gets its own
				// SessionFactory.
				ClientInstanceImpl instance = new ClientInstanceImpl(environment, this.client, new SessionFactory());
				instance.applyConfig(config);
				this.instances.put(environment, instance);
			} else {
				this.instances.get(environment).applyConfig(config);
			}
			return this.instances.get(environment);
		}
	}
}
