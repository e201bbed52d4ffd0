/*
 * Wraps a service binder under the auth service descriptor that AuthServiceClient also uses.
 */
package auth;

import android.os.IBinder;

public final class AuthServiceProxy extends RemoteInterfaceBase {
    AuthServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.auth.api.internal.IAuthService");
    }
}
