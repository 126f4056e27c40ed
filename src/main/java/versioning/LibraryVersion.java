/*
 * Value type pairing a library name with its version; create builds a LibraryVersionValue.
 */
package versioning;

import com.google.auto.value.AutoValue;

@AutoValue
abstract class LibraryVersion {

  public abstract String libraryName();

  public abstract String version();

  static LibraryVersion create(String libraryName, String version) {
    return new LibraryVersionValue(libraryName, version);
  }
}
