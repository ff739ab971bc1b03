/*
 * Wraps an HTTP client cookie so it can be carried in a Parcel. writeToParcel and the private
 * Parcel constructor must handle the same fields in the same order: name, value, comment, domain,
 * expiry millis, path, version. A restored cookie is a BasicClientCookie holding only those
 * fields.
 */
package bingo.touch.core.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class CookieParcelable implements Parcelable {

    /**
     * Static CREATOR that Android uses to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<CookieParcelable> CREATOR = new Parcelable.Creator<CookieParcelable>() {
        public CookieParcelable createFromParcel(Parcel in) {
            return new CookieParcelable(in);
        }

        public CookieParcelable[] newArray(int size) {
            return new CookieParcelable[size];
        }
    };

    protected Cookie cookie;

    public CookieParcelable(Cookie cookie) {
        super();
        this.cookie = cookie;
    }

    public Cookie getCookie() {
        return cookie;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cookie.getName());
        dest.writeString(cookie.getValue());
        dest.writeString(cookie.getComment());
        dest.writeString(cookie.getDomain());
        // -1 marks a cookie without expiry date
        dest.writeLong(cookie.getExpiryDate() == null ? -1 : cookie.getExpiryDate().getTime());
        dest.writeString(cookie.getPath());
        dest.writeInt(cookie.getVersion());
    }

    private CookieParcelable(Parcel in) {
        // Java evaluates constructor arguments left to right, so the name is read before the
        // value, matching the write order.
        BasicClientCookie cookie = new BasicClientCookie(in.readString(), in.readString());
        cookie.setComment(in.readString());
        cookie.setDomain(in.readString());
        long dateL = in.readLong();
        // The -1 sentinel is restored as a cookie with no expiry date.
        if(dateL != -1) {
            cookie.setExpiryDate(new Date(dateL));
        }
        cookie.setPath(in.readString());
        cookie.setVersion(in.readInt());
        this.cookie = cookie;
    }
}
