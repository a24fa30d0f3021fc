/*
 * Wraps an okhttp Cookie so that collections compare cookies by identity (name, domain, path,
 * secure, hostOnly) instead of by value; decorateAll wraps a whole collection and getCookie
 * unwraps one.
 */
package com.github.torbemex.cookie;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import okhttp3.Cookie;

/**
 * 以 name、domain、path、secure、hostOnly 标识的cookie
 * 标识相同的cookie视为同一个，value 与过期时间不参与比较
 */
public class IdentifiableCookie {

    private final Cookie cookie;

    public IdentifiableCookie(Cookie cookie) {
        this.cookie = cookie;
    }

    /**
     * 包装全部cookie
     *
     * @param cookies okhttp3.Cookie
     * @return List<IdentifiableCookie>
     */
    public static List<IdentifiableCookie> decorateAll(Collection<Cookie> cookies) {
        List<IdentifiableCookie> identifiableCookies = new ArrayList<>(cookies.size());
        for (Cookie cookie : cookies) {
            identifiableCookies.add(new IdentifiableCookie(cookie));
        }
        return identifiableCookies;
    }

    /**
     * 获取被包装的cookie
     *
     * @return okhttp3.Cookie
     */
    public Cookie getCookie() {
        return cookie;
    }

    @Override
    public boolean equals(Object other) {
        // instanceof also rejects null, so equals(null) returns false without touching the wrapped
        // cookie.
        if (!(other instanceof IdentifiableCookie)) {
            return false;
        }
        Cookie that = ((IdentifiableCookie) other).cookie;
        // Value and expiry are left out, so token=a and a later token=b with the same domain and
        // path are equal, letting the newer one replace the older.
        return that.name().equals(cookie.name())
                && that.domain().equals(cookie.domain())
                && that.path().equals(cookie.path())
                && that.secure() == cookie.secure()
                && that.hostOnly() == cookie.hostOnly();
    }

    @Override
    public int hashCode() {
        return Objects.hash(cookie.name(), cookie.domain(), cookie.path(), cookie.secure(), cookie.hostOnly());
    }

}
