/*
 * Exposes a Credential as a PendingResultSource by returning the credential's primary and fallback
 * futures unchanged; sendBatch wraps a sink in one when its type is "Authorization".
 */
package actionlog;

import androidx.annotation.VisibleForTesting;

import auth.Credential;
import network.PendingResultSource;

import java.util.concurrent.Future;

public class FutureAdapter implements PendingResultSource {
    @VisibleForTesting
    Credential source;

    public FutureAdapter(Credential source) {
        this.source = source;
    }

    @Override
    public Future<String> getPrimary() {
        return source.getPrimary();
    }

    @Override
    public Future<String> getFallback() {
        return source.getFallback();
    }
}
