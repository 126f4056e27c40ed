/*
 * Contract for a client returned by ActionLogClient: components and listeners are attached to it,
 * and it can be flushed, enabled or disabled, stopped and reset.
 */
package analytics;

import androidx.annotation.NonNull;

import metadata.AbstractRecord;
import metadata.ServiceInfoRecord;

public interface ClientInstance {
	<T extends ServiceInfoRecord<?>> void addComponent(T component);
	void registerListener(@NonNull AbstractRecord<?> listener);
	<T extends ServiceInfoRecord<?>> T getComponent();

	void flush();
	void setEnabled(boolean enabled);
	void stop();
	void reset();

	boolean isDisabled();
	boolean isInitialized();
}
