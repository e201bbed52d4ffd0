/*
 * Process-wide router for transfer messages, reached through getInstance. setListener installs a
 * listener together with a new MessageExecutor built around it, or clears both when given null.
 * dispatch then picks a path by message type, and a message is dropped when the target it needs is
 * not set.
 */
package app.transfer.message;

public class MessageDispatcher {

    /**
     * volatile so that a listener set on one thread is seen by dispatch running on another.
     */
    private volatile MessageExecutor messageExecutor;
    private volatile Listener listener;

    // Direct messages go straight to the listener; all others are handed to the executor.
    public void dispatch(BaseMessage message) {
        if (message instanceof DirectMessage) {
            if (listener != null) {
                listener.onMessage(message);
            }
        } else {
            if (messageExecutor != null) {
                messageExecutor.post(message);
            }
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;

        if (listener == null) {
            messageExecutor = null;
        } else {
            // Every non-null listener gets a newly built executor, and the previous one is no
            // longer referenced here.
            messageExecutor = new MessageExecutor(5, listener);
        }
    }

    public static MessageDispatcher getInstance() {
        return InstanceHolder.instance;
    }

    public interface Listener {
        void onMessage(BaseMessage msg);
    }

    /**
     * The single instance is created when this holder class is first loaded, which happens on the
     * first getInstance call.
     */
    public static final class InstanceHolder {
        private static final MessageDispatcher instance = new MessageDispatcher();
    }
}
