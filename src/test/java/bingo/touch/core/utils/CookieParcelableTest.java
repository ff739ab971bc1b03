/*
 * Round-trips a BasicClientCookie through CookieParcelable and an Android Parcel, and checks that
 * name, value, comment, domain, expiry, path and version all come back unchanged.
 */
package bingo.touch.core.utils;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CookieParcelableTest {
	@Test
	public void parcel() {
		BasicClientCookie c = new BasicClientCookie("sid", "v1");
		c.setComment("c");
		c.setDomain("d.org");
		c.setExpiryDate(new Date(1234567L));
		c.setPath("/p");
		c.setVersion(1);
		Parcel p = Parcel.obtain();
		new CookieParcelable(c).writeToParcel(p, 0);
		// Writing leaves the parcel's position at the end, so it must be rewound to 0 before
		// createFromParcel reads it.
		p.setDataPosition(0);
		Cookie r = CookieParcelable.CREATOR.createFromParcel(p).getCookie();
		assertEquals("sid v1 c d.org 1234567 /p 1", r.getName() + " " + r.getValue() + " " + r.getComment() + " " + r.getDomain() + " "
				+ r.getExpiryDate().getTime() + " " + r.getPath() + " " + r.getVersion());
	}
}
