/*
 * Deprecated, empty subclass of LegacyBase; all of its behaviour comes from the base class.
 */
package app.legacy;

import a8.LegacyBase;

@Deprecated
public class LegacyKeyboardShim extends LegacyBase {
}
