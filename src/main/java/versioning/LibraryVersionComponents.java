package versioning;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

/**
 * Helper class to create {@code Component<LibraryVersion>}.
 */
public class LibraryVersionComponents {
  /**
   * Creates a {@code Component} for {@code libraryName} with the given {@code releaseVersion}.
   */
  public static Component<?> libraryVersionComponent(String libraryName, String releaseVersion) {
    // Contributes a fixed value to the LibraryVersion set that LibraryVersionComponent collects.
    return Component.intoSet(
        LibraryVersion.create(libraryName, releaseVersion), LibraryVersion.class);
  }

  /**
   * Creates a {@code Component} for the {@code libraryName} using the {@code Context} given to
   * {@code versionExtractor}.
   */
  public static Component<?> contextualComponent(
      String libraryName, VersionExtractor<Context> versionExtractor) {
    // Adds to the same set, but the version comes from the factory, which calls the extractor with
    // the container's Context.
    return Component.intoSetBuilder(LibraryVersion.class)
        .add(Dependency.required(Context.class))
        .factory(container -> createVersion(libraryName, versionExtractor, container))
        .build();
  }

  private static LibraryVersion createVersion(
      String libraryName, VersionExtractor<Context> versionExtractor, ComponentContainer container) {
    // A null from the extractor makes LibraryVersion.create throw NullPointerException.
    return LibraryVersion.create(libraryName, versionExtractor.extract(container.get(Context.class)));
  }

  /** Library version extractor. */
  public interface VersionExtractor<T> {
    String extract(T context);
  }
}
