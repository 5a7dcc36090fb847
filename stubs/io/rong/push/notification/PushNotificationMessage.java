// Stand-in for RongCloud push's PushNotificationMessage (io.rong.push.notification): one pushed
// message, carried in the push broadcast's "message" extra.
package io.rong.push.notification;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.push.RongPushClient;

/**
 * Carries four fields through a Parcel, written and read in the same order; the conversation type
 * travels as its enum name or as null, and a name that is not a constant makes valueOf throw.
 */
public class PushNotificationMessage implements Parcelable {
    private String pushContent;
    private String pushData;
    private String targetId;
    private RongPushClient.ConversationType conversationType;

    public PushNotificationMessage() {
    }

    protected PushNotificationMessage(Parcel in) {
        pushContent = in.readString();
        pushData = in.readString();
        targetId = in.readString();
        String type = in.readString();
        conversationType = type == null ? null : RongPushClient.ConversationType.valueOf(type);
    }

    public String getPushContent() { return pushContent; }
    public void setPushContent(String value) { pushContent = value; }
    public String getPushData() { return pushData; }
    public void setPushData(String value) { pushData = value; }
    public String getTargetId() { return targetId; }
    public void setTargetId(String value) { targetId = value; }
    public RongPushClient.ConversationType getConversationType() { return conversationType; }
    public void setConversationType(RongPushClient.ConversationType value) { conversationType = value; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pushContent);
        dest.writeString(pushData);
        dest.writeString(targetId);
        dest.writeString(conversationType == null ? null : conversationType.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PushNotificationMessage> CREATOR = new Creator<PushNotificationMessage>() {
        @Override
        public PushNotificationMessage createFromParcel(Parcel in) {
            return new PushNotificationMessage(in);
        }

        @Override
        public PushNotificationMessage[] newArray(int size) {
            return new PushNotificationMessage[size];
        }
    };
}
