package actionlog;

/**
 * The state of an ActionLogSender; the sender keeps none yet (its field stays null).
 */
public class ActionLogState {
}
