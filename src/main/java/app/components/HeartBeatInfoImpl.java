/*
 * Builds a description of registered libraries as space-separated name/version pairs. The
 * component factory takes the container's set of Library components and the LibraryStore
 * singleton. The constructor formats the container set once. getDescription appends the store's
 * current libraries on every call, so store entries added later still appear.
 */
package app.components;

import java.util.Iterator;
import java.util.Set;

import v8.ComponentBuilder;
import v8.ComponentContainer;
import v8.Dependency;

public class HeartBeatInfoImpl implements HeartBeatInfo {
  private final String description;
  private final LibraryStore libraryStore;

  HeartBeatInfoImpl(Set<Library> set, LibraryStore libraryStore) {
    this.description = formatLibraries(set);
    this.libraryStore = libraryStore;
  }

  public static ComponentBuilder<HeartBeatInfo> component() {
    return ComponentBuilder.of(HeartBeatInfo.class)
            .dependsOn(Dependency.setOf(Library.class))
            .factory(container -> create(container))
            .build();
  }

  private static HeartBeatInfo create(ComponentContainer container) {
    return new HeartBeatInfoImpl(container.setOf(Library.class), LibraryStore.getInstance());
  }

  // Joins the libraries as "name/version" pairs separated by spaces.
  private static String formatLibraries(Set<Library> set) {
    StringBuilder builder = new StringBuilder();
    for (Iterator<Library> it = set.iterator(); it.hasNext(); ) {
      Library next = it.next();
      builder.append(next.getName());
      builder.append('/');
      builder.append(next.getVersion());
      // A space goes only between entries, so an empty set gives "" and a single library gives
      // "a/1" with no trailing space.
      if (it.hasNext()) {
        builder.append(' ');
      }
    }
    return builder.toString();
  }

  @Override
  public String getDescription() {
    // An empty store returns the cached string alone, which avoids a trailing space; container
    // {a/1} with store {b/2} gives "a/1 b/2".
    if (this.libraryStore.getLibraries().isEmpty()) {
      return this.description;
    }
    return this.description + " " + formatLibraries(this.libraryStore.getLibraries());
  }
}
