package installations;

import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.InstallationTokenResult;

/**
 * Provides the installation id and its auth token as asynchronous tasks.
 */
public interface InstallationIdProvider {
    /**
     * isRefresh asks for a new token rather than a cached one, as the name states; the result
     * arrives as a task.
     */
    Task<InstallationTokenResult> getAuthToken(boolean isRefresh);

    /**
     * Completes asynchronously with the installation id string.
     */
    Task<String> getId();
}
