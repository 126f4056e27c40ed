/*
 * Builds a user agent string from library name/version pairs: the set injected through the
 * components framework is joined once at construction, while versions from VersionRegistrar are
 * joined on every getUserAgent call, so later registrations still appear.
 */
package versioning;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

/**
 * Provides a {@link UserAgentPublisher} whose string contains all registered LibraryVersions and
 * the LibraryVersions registered dynamically with {@link VersionRegistrar}.
 */
public class LibraryVersionComponent implements UserAgentPublisher {
  private final String versions;
  private final VersionRegistrar config;

  LibraryVersionComponent(Set<LibraryVersion> versions, VersionRegistrar config) {
    this.versions = joinVersions(versions);
    this.config = config;
  }

  public static Component<UserAgentPublisher> component() {
    return Component.builder(UserAgentPublisher.class)
        .add(Dependency.setOf(LibraryVersion.class))
        .factory((container) -> create(container))
        .build();
  }

  private static UserAgentPublisher create(ComponentContainer container) {
    return new LibraryVersionComponent(
        container.setOf(LibraryVersion.class), VersionRegistrar.getInstance());
  }

  /**
   * Joins entries as name/version separated by single spaces in set iteration order, e.g. {a/1,
   * b/2} gives a/1 b/2; an empty set gives an empty string.
   */
  private static String joinVersions(Set<LibraryVersion> versions) {
    StringBuilder result = new StringBuilder();
    for (Iterator<LibraryVersion> it = versions.iterator(); it.hasNext(); ) {
      LibraryVersion version = it.next();
      result.append(version.libraryName()).append('/').append(version.version());
      if (it.hasNext()) {
        result.append(' ');
      }
    }
    return result.toString();
  }

  @Override
  public String getUserAgent() {
    // With a registered c/3, the result is a/1 b/2 c/3.
    if (config.getRegisteredVersions().isEmpty()) {
      return versions;
    } else {
      return versions + " " + joinVersions(config.getRegisteredVersions());
    }
  }
}
