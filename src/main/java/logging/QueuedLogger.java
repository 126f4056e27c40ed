/*
 * Implements LogSink by turning each call into a LogEvent and appending it to a queue supplied by
 * the caller, instead of writing output. The event is then available to whoever holds that queue.
 * The warn and trace methods both go through enqueueWithThrowable, which passes no arguments, and
 * each passes a null marker and a null throwable.
 */
package logging;

import java.util.Queue;

import logapi.LogSink;
import logapi.Marker;

import logsupport.LoggerContext;

public class QueuedLogger implements LogSink {
  LoggerContext logger;
  String name;
  Queue<LogEvent> queue;

  /**
   * ctx must be non-null because its name is read once here and cached for every event.
   */
  public QueuedLogger(LoggerContext ctx, Queue<LogEvent> queue) {
    logger = ctx;
    name = ctx.getName();
    this.queue = queue;
  }

  private void enqueue(
      Level level, Marker marker, String message, Object[] args, Throwable throwable) {
    LogEvent event = new LogEvent();

    // The timestamp and thread name are captured on the calling thread at the moment of the log
    // call.
    event.setTimestamp(System.currentTimeMillis());
    event.setLevel(level);
    event.setLogger(logger);
    event.setLoggerName(name);
    event.setMarker(marker);
    event.setMessage(message);
    event.setThreadName(Thread.currentThread().getName());
    event.setArguments(args);
    event.setThrowable(throwable);

    // Queue.add throws IllegalStateException when a bounded queue is full. Any thread safety
    // depends on the queue implementation passed in, since this class adds no locking.
    queue.add(event);
  }

  /**
   * Convenience overload that fixes the argument array to null.
   */
  private void enqueueWithThrowable(Level level, Marker marker, String message, Throwable throwable) {
    enqueue(level, marker, message, null, throwable);
  }

  @Override
  public void warn(String message) {
    enqueueWithThrowable(Level.WARN, null, message, null);
  }

  @Override
  public void trace(String message) {
    enqueueWithThrowable(Level.TRACE, null, message, null);
  }

  @Override
  public String getName() {
    return name;
  }

}
