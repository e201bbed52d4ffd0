package app.components;

import yb.VersionHolder;

public final class RuntimeVersionHelper {
  public static String getRuntimeVersion() {
    try {
      // Returns null instead of failing when the version class is absent at runtime.
      return VersionHolder.CURRENT.toString();
    } catch (NoClassDefFoundError unused) {
      return null;
    }
  }
}
