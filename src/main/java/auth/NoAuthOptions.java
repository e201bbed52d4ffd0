/*
 * Empty ApiOptions marker for APIs that take no options.
 */
package auth;

import api.ApiOptions;

public final class NoAuthOptions implements ApiOptions {
}
