/*
 * Process-wide Logger singleton, reachable only through getInstance because the constructor is
 * private.
 */
package analytics2;

import logger.Logger;

public class AnalyticsLogger extends Logger {
  private static final AnalyticsLogger INSTANCE = new AnalyticsLogger();
  
  public static AnalyticsLogger getInstance() {
    return INSTANCE;
  }
  
  private AnalyticsLogger() {}
}
