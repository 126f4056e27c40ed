package auth;

/**
 * A sink named by a key that goes with every upload in the X-CSX-APIKEY header.
 */
public class NamedSink implements LogSink {
    private final String value;

    public NamedSink(String value) {
        this.value = value;
    }

    @Override
    public String getType() {
        return "X-CSX-APIKEY";
    }

    public String getValue() {
        return value;
    }
}
