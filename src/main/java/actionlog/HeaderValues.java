/*
 * Wraps a list of strings with value equality: two instances are equal and hash alike when their
 * lists hold equal elements in the same order.
 */
package actionlog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HeaderValues {
    private List<String> values;

    public HeaderValues(@NonNull List<String> values) {
        // Copies the list, so later changes to the caller's list do not alter this object.
        this.values = new ArrayList<>(values);
    }

    @NonNull
    public List<String> getValues() {
        return values;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof HeaderValues)) return false;
        return values.equals(((HeaderValues) obj).values);
    }

    @Override
    public int hashCode() {
        return Objects.hash(values);
    }
}
