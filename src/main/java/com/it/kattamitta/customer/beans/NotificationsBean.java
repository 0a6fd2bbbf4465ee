/*
 * Carries one notification (an int id plus title, message and time strings) between Android
 * components as a Parcelable. writeToParcel and the private Parcel constructor share one order:
 * id, then title, message and time. CREATOR depends on that order to rebuild the bean. equals and
 * hashCode cover all four fields.
 */
package com.it.kattamitta.customer.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationsBean implements Parcelable {
    private int notificationId;
    private String notificationTitle;
    private String notificationMessage;
    /**
     * Kept as a string; nothing here parses or checks its format.
     */
    private String notificationTime;

    public NotificationsBean() {
    }

    /**
     * Parameters arrive as id, time, message, title, which is not the field or parcel order.
     * Positional callers must pass time second and title last.
     */
    public NotificationsBean(int notificationId, String notificationTime, String notificationMessage, String notificationTitle) {
        this.notificationId = notificationId;
        this.notificationTime = notificationTime;
        this.notificationMessage = notificationMessage;
        this.notificationTitle = notificationTitle;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    public String getNotificationMessage() {
        return notificationMessage;
    }

    public void setNotificationMessage(String notificationMessage) {
        this.notificationMessage = notificationMessage;
    }

    public String getNotificationTime() {
        return notificationTime;
    }

    public void setNotificationTime(String notificationTime) {
        this.notificationTime = notificationTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order written here is the only thing that tells the reader which string is which.
        dest.writeInt(getNotificationId());
        dest.writeString(getNotificationTitle());
        dest.writeString(getNotificationMessage());
        dest.writeString(getNotificationTime());
    }

    public static final Creator<NotificationsBean> CREATOR = new Creator<NotificationsBean>() {
        @Override
        public NotificationsBean createFromParcel(Parcel in) {
            return new NotificationsBean(in);
        }

        @Override
        public NotificationsBean[] newArray(int size) {
            return new NotificationsBean[size];
        }
    };

    /**
     * Reads the int first, then the three strings in the order writeToParcel writes them. Because
     * all three share one type, swapping two string reads would silently exchange their values.
     */
    private NotificationsBean(Parcel in) {
        notificationId = in.readInt();
        notificationTitle=in.readString();
        notificationMessage = in.readString();
        notificationTime = in.readString();
    }

    @Override
    public String toString() {
        return "NotificationsBean{" +
                "notificationId=" + notificationId +
                ", notificationTitle='" + notificationTitle + '\'' +
                ", notificationMessage='" + notificationMessage + '\'' +
                ", notificationTime='" + notificationTime + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // All three strings on this object must be non-null, or the equals calls throw. The id is
        // compared with ==.
        if (o instanceof NotificationsBean) {

            NotificationsBean that = (NotificationsBean) o;

            return (getNotificationId() == that.getNotificationId()) && getNotificationTitle().equals(that.getNotificationTitle()) &&
                    getNotificationMessage().equals(that.getNotificationMessage()) &&
                    getNotificationTime().equals(that.getNotificationTime());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starts from the id itself and folds in each string hash with the factor 31. For id 1,
        // the first step gives 31 * 1 + the title's hash.
        int result = getNotificationId();
        result = 31 * result + getNotificationTitle().hashCode();
        result = 31 * result + getNotificationMessage().hashCode();
        result = 31 * result + getNotificationTime().hashCode();
        return result;
    }
}
