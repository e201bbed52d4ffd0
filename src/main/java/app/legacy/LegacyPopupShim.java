/*
 * Deprecated, empty subclass of LegacyBaseB; all of its behaviour comes from the base class.
 */
package app.legacy;

import z7.LegacyBaseB;

@Deprecated
public class LegacyPopupShim extends LegacyBaseB {
}
