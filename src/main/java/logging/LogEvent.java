/*
 * Mutable record of one log call. QueuedLogger fills in the timestamp, level, logger context and
 * name, message, thread name, arguments and throwable through the setters, then queues the record.
 * The fields are package-private, so other classes in this package can read them directly.
 */
package logging;

import logapi.Marker;

import logsupport.LoggerContext;

public class LogEvent implements EventRecord {
  long timestamp;
  LoggerContext logger;
  String loggerName;
  Level level;
  String message;
  String threadName;
  Object[] arguments;
  Throwable throwable;

  public LoggerContext getLogger() {
    return logger;
  }

  public void setArguments(Object[] args) {
    arguments = args;
  }

  public void setLevel(Level level) {
    this.level = level;
  }

  public void setLogger(LoggerContext ctx) {
    logger = ctx;
  }

  public void setLoggerName(String name) {
    loggerName = name;
  }

  public void setMarker(Marker marker) {

  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setThreadName(String name) {
    threadName = name;
  }

  public void setThrowable(Throwable throwable) {
    this.throwable = throwable;
  }

  public void setTimestamp(long time) {
    timestamp = time;
  }
}
