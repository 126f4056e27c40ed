package analytics;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

import actionlog.ActionLogBatch;
import actionlog.ActionLogSender;
import logging.Logger;
import metadata.AbstractRecord;
import metadata.ServiceInfoRecord;
import model.keys.ActionLogKey;
import session.SessionFactory;
import session.SessionManager;

/**
 * The client of one environment. Each record becomes one action log, {"actionTypeId": kind,
 * "action": fields, "serviceInfo": profile}, which is stored under the environment's log group
 * and dispatched to the upload URL at once. A record that breaks its field specs is sent wrapped
 * as {"actionLog": log, "errorInfo": [problems]}.
 *
 * The config's enabled override forces uploads off. While it is on, the log group is opted out:
 * logs are dropped, not kept for later. stop() turns it on, flush() turns it off again and sends
 * what is stored, and isDisabled() reports it.
 */
final class ClientInstanceImpl implements ClientInstance {
	private static final String TAG = "c";

	private final String environment;
	private final SessionManager session;
	private final ActionLogSender sender;
	private ActionLogBatch batch;
	private ServiceInfoRecord<?> component;

	ClientInstanceImpl(@NonNull String environment, @NonNull SessionManager session,
					   @NonNull SessionFactory sessionFactory) {
		this.environment = environment;
		this.session = session;
		this.sender = sessionFactory.createSender(session);
	}

	/**
	 * The base URL (the config's version) receives the uploads; the sink goes with each upload.
	 */
	synchronized void applyConfig(@NonNull ClientConfig config) {
		batch = new ActionLogBatch()
				.setGroupName(config.getFlavor())
				.setEndpoint(config.getClientId())
				.setAuthentication(config.resolveSink())
				.setLogGroups(Collections.singletonList(new ActionLogBatch.LogGroup()
						.setLogGroupId(environment)
						.setUrl(config.getVersion())));
		boolean forcedOff = Boolean.TRUE.equals(config.getEnabledOverride());
		if (forcedOff) {
			sender.disable();
			sender.sendBatch(batch);
		} else {
			sender.enableAndSend(batch);
		}
		sender.setEnabledForAll(!forcedOff);
	}

	@Override
	public synchronized <T extends ServiceInfoRecord<?>> void addComponent(T component) {
		this.component = component;
	}

	@Override
	@SuppressWarnings("unchecked")
	public synchronized <T extends ServiceInfoRecord<?>> T getComponent() {
		return (T) component;
	}

	@Override
	public void registerListener(@NonNull AbstractRecord<?> listener) {
		String log;
		try {
			log = toActionLog(listener);
		} catch (JSONException e) {
			Logger.getInstance().error(TAG, "Cannot write action log " + listener.getKind(), e);
			return;
		}
		sender.send(log, environment);
		sender.dispatch();
	}

	private synchronized String toActionLog(@NonNull AbstractRecord<?> record) throws JSONException {
		JSONObject log = new JSONObject()
				.put(ActionLogKey.actionTypeId.getValue(), record.getKind())
				.put(ActionLogKey.action.getValue(), record.toJson());
		if (component != null) {
			log.put(ActionLogKey.serviceInfo.getValue(), component.toJson());
		}
		List<String> problems = record.check();
		if (problems.isEmpty()) {
			return log.toString();
		}
		Logger.getInstance().warn(TAG, "Invalid action log " + record.getKind() + ": " + problems);
		return new JSONObject()
				.put("actionLog", log)
				.put("errorInfo", new JSONArray(problems))
				.toString();
	}

	@Override
	public void flush() {
		sender.setEnabledForAll(true);
		sender.enable();
		sender.dispatch();
	}

	@Override
	public synchronized void setEnabled(boolean enabled) {
		if (batch != null) {
			sender.sendBatch(batch.setEnabled(enabled));
		}
	}

	@Override
	public void stop() {
		sender.disable();
		sender.setEnabledForAll(false);
	}

	@Override
	public synchronized void reset() {
		component = null;
	}

	@Override
	public boolean isDisabled() {
		return sender.isDisabled();
	}

	@Override
	public synchronized boolean isInitialized() {
		return batch != null && session.isInitialized();
	}
}
