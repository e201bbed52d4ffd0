/*
 * Reports the bundled Kotlin runtime version, or null when the Kotlin classes are absent at run
 * time.
 */
package app.components;

import kotlin.KotlinVersion;

public final class RuntimeVersionHelper {
  public static String getRuntimeVersion() {
    try {
      return KotlinVersion.CURRENT.toString();
    } catch (NoClassDefFoundError unused) {
      return null;
    }
  }
}
