/*
 * Creates loader tasks for one fixed group config, resource and url: DOWNLOAD_METADATA yields a
 * MetadataDownloadTask, and every other type, including unexpected ones, yields a DownloadTask,
 * with a warning logged for types other than DOWNLOAD_DATA. Each new task is registered with the
 * group's listener under the resource url before it is returned.
 */
package app.download;

import androidx.annotation.NonNull;

import java.net.URL;

import loader.LoaderTask;
import loader.LoaderTaskFactory;
import loader.LoaderTaskType;
import loader.ResourceUrl;
import logging.LoggerProvider;

/**
 * <p>A factory to create download resource tasks.
 */
public class DownloadTaskFactory implements LoaderTaskFactory {

    /**
     * Normal object log identifier.
     */
    private static final String TAG = "b";

    private final LoaderGroupConfig config;

    private final ResourceUrl resource;

    private final URL url;


    public DownloadTaskFactory(@NonNull LoaderGroupConfig config,
                               @NonNull ResourceUrl resource,
                               @NonNull URL url) {
        this.config = config;
        this.resource = resource;
        this.url = url;
    }

    /**
     * Synchronized, so concurrent callers create and register tasks one at a time; a new task is
     * built on every call and never reused.
     */
    @NonNull
    @Override
    public synchronized LoaderTask createTask(@NonNull LoaderTaskType type) {
        PlayResult task;

        switch (type) {
            case DOWNLOAD_METADATA:
                task = new MetadataDownloadTask(config,
                                                resource,
                                                url);
                break;
            case DOWNLOAD_DATA:
            // default shares the DOWNLOAD_DATA branch, so an unexpected type still produces a data
            // download instead of failing.
            default:
                if (type != LoaderTaskType.DOWNLOAD_DATA) {
                    LoggerProvider.getLogger()
                            .warnFormat(TAG,
                                        "Invalid loader task type: [%s]. Returning download data task.",
                                        type);
                }
                task = new DownloadTask(config,
                                        resource,
                                        url);
                break;
        }
        // Registers the newly created task with the group's listener.
        config.getListener().registerTask(task,
                                          resource.getUrl());
        return task;
    }
}
