/*
 * Holds the settings for one action-log batch plus a list of per-group limits, with chainable
 * setters that each return the same object. ActionLogSender keeps its own copy of a batch through
 * the copy constructor. It reads the group list to configure, dispatch and opt groups in or out,
 * so a batch is normally filled in first and then handed over whole.
 */
package actionlog;

import auth.LogSink;

import java.util.ArrayList;
import java.util.List;

public class ActionLogBatch {
    private String groupName;
    private String endpoint;
    private String traceId;
    private LogSink authentication;
    private List<LogGroup> logGroups;
    private boolean enabled;

    /**
     * A new batch starts disabled with an empty, mutable group list, so iterating the groups of an
     * unconfigured batch sees zero entries rather than null.
     */
    public ActionLogBatch() {
        this.enabled = false;
        this.logGroups = new ArrayList<>();
    }

    public String getGroupName() {
        return groupName;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getTraceId() {
        return traceId;
    }

    public LogSink getAuthentication() {
        return authentication;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes this batch directly.
     */
    public List<LogGroup> getLogGroups() {
        return logGroups;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ActionLogBatch setGroupName(String groupName) {
        this.groupName = groupName;
        return this;
    }

    public ActionLogBatch setEndpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    public ActionLogBatch setTraceId(String traceId) {
        this.traceId = traceId;
        return this;
    }

    public ActionLogBatch setAuthentication(LogSink authentication) {
        this.authentication = authentication;
        return this;
    }

    /**
     * Stores the given reference as is, so later edits by the caller show up here; a null list
     * makes the copy constructor throw when it copies the list.
     */
    public ActionLogBatch setLogGroups(List<LogGroup> logGroups) {
        this.logGroups = logGroups;
        return this;
    }

    public ActionLogBatch setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public ActionLogBatch(ActionLogBatch src) {
        this.authentication = src.getAuthentication();
        this.groupName = src.getGroupName();
        this.endpoint = src.getEndpoint();
        this.traceId = src.getTraceId();
        this.enabled = src.enabled;
        // Only the list is new; the LogGroup objects inside are shared with the source, so
        // changing a group through either batch changes both.
        this.logGroups = new ArrayList<>(src.getLogGroups());
    }

    /**
     * Per-group limits with defaults. For example, maxBytes starts at 10 * 1024 * 1024 =
     * 10,485,760 and maxBatchBytes at 1024 * 1024 = 1,048,576.
     */
    public static class LogGroup {
        private String logGroupId;
        private String url;
        private long maxBytes = 10 * 1024 * 1024L;
        /**
         * Defaults to Integer.MAX_VALUE, the same value ActionLogSender passes for every group
         * while it is disabled.
         */
        private int maxLogCount = Integer.MAX_VALUE;
        private int priority = 0;
        private int batchSize = 100;
        private long maxBatchBytes = 1024 * 1024L;
        private int intervalSeconds = 60;

        public int getPriority() {
            return priority;
        }

        public String getUrl() {
            return url;
        }

        public long getMaxBytes() {
            return maxBytes;
        }

        public String getLogGroupId() {
            return logGroupId;
        }

        public int getBatchSize() {
            return batchSize;
        }

        public long getMaxBatchBytes() {
            return maxBatchBytes;
        }

        public int getIntervalSeconds() {
            return intervalSeconds;
        }

        public int getMaxLogCount() {
            return maxLogCount;
        }

        public LogGroup setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public LogGroup setUrl(String url) {
            this.url = url;
            return this;
        }

        public LogGroup setMaxBytes(long maxBytes) {
            this.maxBytes = maxBytes;
            return this;
        }

        public LogGroup setLogGroupId(String logGroupId) {
            this.logGroupId = logGroupId;
            return this;
        }

        public LogGroup setBatchSize(int batchSize) {
            this.batchSize = batchSize;
            return this;
        }

        public LogGroup setMaxBatchBytes(long maxBatchBytes) {
            this.maxBatchBytes = maxBatchBytes;
            return this;
        }

        public LogGroup setIntervalSeconds(int intervalSeconds) {
            this.intervalSeconds = intervalSeconds;
            return this;
        }

        public LogGroup setMaxLogCount(int maxLogCount) {
            this.maxLogCount = maxLogCount;
            return this;
        }
    }
}
