/*
 * Exposes the ContentType of whatever implements it.
 */
package schema;

import metadata.ContentType;

public interface TypeContract {
    ContentType getContentType();
}
