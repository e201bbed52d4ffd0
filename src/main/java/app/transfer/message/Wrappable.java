/*
 * Marks a message that wraps another and exposes it through getSource. WrappedMessage reuses the
 * source's id, accepts a source such as BlockCompleteMessage and reports status 4 itself.
 */
package app.transfer.message;

import util.FormatUtil;

public interface Wrappable {
    BaseMessage getSource();

    class WrappedMessage extends BaseMessage implements Wrappable {

        private final BaseMessage source;

        public WrappedMessage(BaseMessage source) {
            super(source.getId());
            // Only a completed message (status -3) can be wrapped.
            if (source.getStatus() != -3) {
                // For example, a source with id 7 and status 1 throws with "id[7], status[1]" in
                // the message.
                throw new IllegalArgumentException(FormatUtil.format("can't create the block complete message for id[%d], status[%d]",
                        source.getId(), source.getStatus()));
            }
            this.source = source;
        }

        @Override
        public BaseMessage getSource() {
            return source;
        }

        @Override
        public byte getStatus() {
            return 4;
        }
    }

}
