package model.keys;

/**
 * Keys of the action log JSON that the client writes and reads.
 */
public enum ActionLogKey {
    actionTypeId("actionTypeId"),
    action("action"),
    serviceInfo("serviceInfo");

    private final String value;

    ActionLogKey(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
