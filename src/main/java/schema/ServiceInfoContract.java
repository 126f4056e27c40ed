/*
 * Exposes the ContentType of whatever implements it.
 */
package schema;

import metadata.ContentType;

public interface ServiceInfoContract {
    ContentType getContentType();
}
