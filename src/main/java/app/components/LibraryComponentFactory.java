/*
 * Creates component registrations that each add one Library, a name plus a version, to the
 * container's Library set. ofLibrary registers a fixed instance. fromContext declares a required
 * Context dependency and leaves the version lookup to the supplied extractor, which runs when the
 * container builds the component.
 */
package app.components;

import android.content.Context;

import v8.ComponentBuilder;
import v8.ComponentContainer;
import v8.Dependency;

public class LibraryComponentFactory {

  public interface VersionExtractor<T> {
    String extract(T t);
  }

  public static ComponentBuilder<?> ofLibrary(String name, String version) {
    return ComponentBuilder.ofInstance(Library.of(name, version), Library.class);
  }

  public static ComponentBuilder<?> fromContext(String name, VersionExtractor<Context> versionExtractor) {
    return ComponentBuilder.ofType(Library.class)
            .dependsOn(Dependency.requiredType(Context.class))
            .factory(componentContainer -> {
              return LibraryComponentFactory.buildLibrary(name, versionExtractor, componentContainer);
            })
            .build();
  }

  /**
   * Reads the Context, which the container must supply because fromContext declared it required,
   * and passes it to the extractor to get the version string.
   */
  private static Library buildLibrary(String name, VersionExtractor versionExtractor, ComponentContainer componentContainer) {
    Context context = (Context) componentContainer.get(Context.class);
    return Library.of(name, versionExtractor.extract(context));
  }
}
