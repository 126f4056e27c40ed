/*
 * Marks an upload job as a Callable that returns no value.
 */
package analytics.upload;

import java.util.concurrent.Callable;

public interface UploadTask extends Callable<Void> {

}
