/*
 * Connects to a remote auth service through the ServiceClient base class, supplying the service
 * descriptor, start action, minimum service version and request extras. Binder connections are
 * wrapped in AuthServiceProxy, and sign-in is required only when the client settings name an
 * account and carry scopes for AuthApis.API.
 */
package auth;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.text.TextUtils;

import authapi.AuthApis;
import authapi.AuthOptions;
import client.ClientSettings;
import client.ServiceClient;
import connection.ConnectionCallbacks;
import connection.ConnectionFailedListener;

/**
 * Authentication client to connect to auth service
 */
public final class AuthServiceClient extends ServiceClient {
    private final Bundle extras;

    /**
     * Create a AuthServiceClient
     *
     * @param options extra settings for the service request, may be null
     */
    public AuthServiceClient(Context context, Looper looper, ClientSettings clientSettings, AuthOptions options, ConnectionCallbacks connectedListener, ConnectionFailedListener failedListener) {
        super(context, looper, 16, clientSettings, connectedListener, failedListener);
        // Null options become an empty Bundle, so getServiceRequestExtras never returns null.
        extras = options == null ? new Bundle() : options.toBundle();
    }

    @Override
    protected final Bundle getServiceRequestExtras() {
        return this.extras;
    }

    @Override
    protected final String getServiceDescriptor() {
        return "com.google.android.gms.auth.api.internal.IAuthService";
    }

    @Override
    protected final String getStartServiceAction() {
        return "com.google.android.gms.auth.service.START";
    }

    @Override
    public final boolean isSupported() {
        return true;
    }

    @Override
    public final int getMinServiceVersion() {
        return 12451000;
    }

    @Override
    public final boolean requiresSignIn() {
        final ClientSettings clientSettings = getClientSettings();
        // An empty account name, or no scopes registered for AuthApis.API, means no sign-in is
        // required.
        return !TextUtils.isEmpty(clientSettings.getAccountName()) && !clientSettings.getApplicableScopes(AuthApis.API).isEmpty();
    }

    @Override
    protected final IInterface createServiceInterface(IBinder binder) {
        AuthServiceProxy proxy;
        if(binder == null) proxy = null;
        else {
            // queryLocalInterface returns a local object when the service runs in this process;
            // otherwise the raw binder is wrapped in a new proxy.
            IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.auth.api.internal.IAuthService");
            if(localInterface instanceof AuthServiceProxy) proxy = (AuthServiceProxy)localInterface;
            else proxy = new AuthServiceProxy(binder);
        }
        return proxy;
    }
}
