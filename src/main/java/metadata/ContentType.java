/*
 * Lists the record content categories, each paired with the label that getLabel returns, such as
 * "Contents" for CONTENT.
 */
package metadata;

public enum ContentType {

    CONTAINER("Container"),
    SERVICE_INFO("ServiceInfo"),
    ACTION("Action"),
    DICTIONARY("Dictionary"),
    CONTENT("Contents"),
    CONTENT_INFO("ContentInfo"),
    ATTRIBUTE("Attribute");

    private final String label;

    ContentType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
