/*
 * Holds the shared pieces that TrackerImpl, DispatcherImpl and OptOutTask reach through one
 * object, wired with chained setters. The getters are marked non-null but return whatever was set,
 * so every setter must be called before any tracker or dispatcher runs. Its single TaskRunner
 * means tracking, dispatching and opt-out tasks all run in queue order on one thread.
 */
package analytics.upload;

import androidx.annotation.NonNull;

import okhttp3.ConnectionPool;
import storage.PayloadStore;

/**
 * The parts that the trackers, dispatchers and upload tasks of one Analytics share.
 */
public class UploadContext {
    private ConnectionPool connectionPool;
    private TagSettings tagSettings;
    private PayloadStore payloadStore;
    private ResponseParser responseParser;
    private Serializer serializer;
    private Transport transport;
    private TagProvider tagProvider;
    /**
     * Created here, not set, so each context owns one upload thread. A log tracked before a flush
     * is stored before that flush uploads.
     */
    private final TaskRunner taskRunner = new TaskRunner();

    /**
     * Each setter returns this for chaining. Calling one again replaces the earlier part.
     */
    public UploadContext setConnectionPool(ConnectionPool connectionPool) {
        this.connectionPool = connectionPool;
        return this;
    }

    public UploadContext setTagSettings(TagSettings tagSettings) {
        this.tagSettings = tagSettings;
        return this;
    }

    public UploadContext setPayloadStore(PayloadStore payloadStore) {
        this.payloadStore = payloadStore;
        return this;
    }

    public UploadContext setResponseParser(ResponseParser responseParser) {
        this.responseParser = responseParser;
        return this;
    }

    public UploadContext setSerializer(Serializer serializer) {
        this.serializer = serializer;
        return this;
    }

    public UploadContext setTransport(Transport transport) {
        this.transport = transport;
        return this;
    }

    /**
     * DispatcherImpl keeps uploading only while this reports the tag as opted in.
     */
    public UploadContext setTagProvider(TagProvider tagProvider) {
        this.tagProvider = tagProvider;
        return this;
    }

    @NonNull
    public ConnectionPool getConnectionPool() {
        return connectionPool;
    }

    /**
     * The per-tag upload configs.
     */
    @NonNull
    public TagSettings getConfigManager() {
        return tagSettings;
    }

    @NonNull
    public PayloadStore getPayloadStore() {
        return payloadStore;
    }

    @NonNull
    public ResponseParser getResponseParser() {
        return responseParser;
    }

    @NonNull
    public Serializer getSerializer() {
        return serializer;
    }

    @NonNull
    public Transport getTransport() {
        return transport;
    }

    /**
     * Which tags are opted in.
     */
    @NonNull
    public TagProvider getOptInStore() {
        return tagProvider;
    }

    @NonNull
    public TaskRunner getTaskRunner() {
        return taskRunner;
    }
}
