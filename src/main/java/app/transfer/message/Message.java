/*
 * Concrete message kinds for the transfer layer, each written to and read from an Android Parcel
 * on top of BaseMessage. Each subclass fixes its own status byte in getStatus, keeps its payload
 * in final fields and exposes that payload through the BaseMessage getters it overrides.
 * writeToParcel lets the base class write first and then appends the subclass fields. The matching
 * Parcel constructor must read them back in that same order. Classes marked DirectMessage are
 * routed by MessageDispatcher straight to its listener.
 */
package app.transfer.message;

import android.os.Parcel;

public abstract class Message
         extends BaseMessage {
    /**
     * Messages built from an id mark themselves intSized here; the Parcel constructor leaves that
     * to super(in).
     */
    Message(int id) {
        super(id);
        intSized = true;
    }

    Message(Parcel in) {
        super(in);
    }

    @Override
    public int getCurrentInt() {
        // Clamps to Integer.MAX_VALUE instead of wrapping: a current of 3,000,000,000 returns
        // 2,147,483,647, while 100 returns 100.
        if (getCurrent() > Integer.MAX_VALUE) return Integer.MAX_VALUE;
        return (int) getCurrent();
    }

    @Override
    public int getTotalInt() {
        if (getTotal() > Integer.MAX_VALUE) return Integer.MAX_VALUE;
        return (int) getTotal();
    }

    /**
     * Carries a flag, a timestamp, a text and a detail, and reports the timestamp as the total.
     */
    public static class TextMessage extends Message {
        private final boolean flag;
        private final long timestamp;
        private final String text;
        private final String detail;

        TextMessage(int id, boolean flag, long timestamp, String text, String detail) {
            super(id);
            this.flag = flag;
            this.timestamp = timestamp;
            this.text = text;
            this.detail = detail;
        }

        TextMessage(Parcel in) {
            super(in);
            // The flag travels as one byte: 1 for true and 0 for false, and any non-zero byte
            // reads back as true.
            this.flag = in.readByte() != 0;
            this.timestamp = in.readLong();
            this.text = in.readString();
            this.detail = in.readString();
        }

        @Override
        public long getTotal() {
            return timestamp;
        }

        @Override
        public String getText() {
            return text;
        }

        @Override
        public String getDetail() {
            return detail;
        }

        @Override
        public boolean isFlag() {
            return flag;
        }

        @Override
        public byte getStatus() {
            return 2;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeByte((byte) (flag ? 1 : 0));
            dest.writeLong(timestamp);
            dest.writeString(text);
            dest.writeString(detail);
        }
    }

    /**
     * Reports its single timestamp through getCurrent and leaves getTotal to BaseMessage.
     */
    public static class ProgressMessage extends Message {
        private final long timestamp;

        ProgressMessage(int id, long timestamp) {
            super(id);
            this.timestamp = timestamp;
        }

        ProgressMessage(Parcel in) {
            super(in);
            this.timestamp = in.readLong();
        }

        @Override
        public long getCurrent() {
            return timestamp;
        }

        @Override
        public byte getStatus() {
            return 3;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeLong(timestamp);
        }
    }

    /**
     * Reports its timestamp as the total. Its status -3 is the one WrappedMessage requires of a
     * source.
     */
    public static class BlockCompleteMessage extends Message {
        private final boolean flag;
        private final long timestamp;

        BlockCompleteMessage(int id, boolean flag, long timestamp) {
            super(id);
            this.flag = flag;
            this.timestamp = timestamp;
        }

        BlockCompleteMessage(Parcel in) {
            super(in);
            this.flag = in.readByte() != 0;
            this.timestamp = in.readLong();
        }

        @Override
        public boolean isCompleteFlag() {
            return flag;
        }

        @Override
        public long getTotal() {
            return timestamp;
        }

        @Override
        public byte getStatus() {
            return -3;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeByte((byte) (flag ? 1 : 0));
            dest.writeLong(timestamp);
        }
    }

    /**
     * Holds the same data as BlockCompleteMessage, but as a DirectMessage it goes straight to the
     * dispatcher's listener instead of the executor.
     */
    public static class BlockCompleteReply extends BlockCompleteMessage implements DirectMessage {

        BlockCompleteReply(int id, boolean flag, long timestamp) {
            super(id, flag, timestamp);
        }
    }

    public static class RangeMessage extends Message {
        private final long start;
        private final long end;

        RangeMessage(int id, long start, long end) {
            super(id);
            this.start = start;
            this.end = end;
        }

        RangeMessage(Parcel in) {
            super(in);
            this.start = in.readLong();
            this.end = in.readLong();
        }

        /**
         * Copies id, start and end from another range, which lets ReplyMessage.transform produce a
         * plain RangeMessage.
         */
        RangeMessage(RangeMessage rangeMessage) {
            this(rangeMessage.getId(), rangeMessage.getCurrent(), rangeMessage.getTotal());
        }

        @Override
        public long getCurrent() {
            return start;
        }

        @Override
        public long getTotal() {
            return end;
        }

        @Override
        public byte getStatus() {
            return 1;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeLong(start);
            dest.writeLong(end);
        }
    }

    public static class ReplyMessage extends RangeMessage
             implements BaseMessage.Transformable {

        ReplyMessage(int id, long start, long end) {
            super(id, start, end);
        }

        ReplyMessage(Parcel in) {
            super(in);
        }

        @Override
        public byte getStatus() {
            return -4;
        }

        @Override
        public BaseMessage transform() {
            // The copy keeps id, start and end but reports status 1 instead of -4, and it is no
            // longer Transformable.
            return new RangeMessage(this);
        }
    }

    /**
     * Implementing DirectMessage makes MessageDispatcher deliver it to the listener directly.
     */
    public static class ReplyMessageWithFlag extends ReplyMessage
             implements DirectMessage {
        ReplyMessageWithFlag(int id, long start, long end) {
            super(id, start, end);
        }
    }

    /**
     * Reports its timestamp as the current value and carries the Throwable.
     */
    public static class FailureMessage extends Message {
        private final long timestamp;
        private final Throwable error;

        FailureMessage(int id, long timestamp, Throwable error) {
            super(id);
            this.timestamp = timestamp;
            this.error = error;
        }

        FailureMessage(Parcel in) {
            super(in);
            this.timestamp = in.readLong();
            // The Throwable goes through Java serialization, so the reader gets a deserialized
            // copy, not the sender's object.
            this.error = (Throwable) in.readSerializable();
        }

        @Override
        public long getCurrent() {
            return timestamp;
        }

        @Override
        public byte getStatus() {
            return -1;
        }

        @Override
        public Throwable getError() {
            return error;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeLong(timestamp);
            dest.writeSerializable(error);
        }
    }

    /**
     * Appends an int error code after the FailureMessage fields and reports status 5.
     */
    public static class ErrorCodeMessage extends FailureMessage {
        private final int errorCode;

        ErrorCodeMessage(int id, long timestamp, Throwable error, int errorCode) {
            super(id, timestamp, error);
            this.errorCode = errorCode;
        }

        ErrorCodeMessage(Parcel in) {
            super(in);
            this.errorCode = in.readInt();
        }

        @Override
        public int getErrorCode() {
            return errorCode;
        }

        @Override
        public byte getStatus() {
            return 5;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(errorCode);
        }
    }
}
