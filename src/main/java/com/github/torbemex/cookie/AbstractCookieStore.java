/*
 * Keeps a set of cookies wrapped as IdentifiableCookie and gives synchronized ways to list,
 * replace, insert and delete them, while subclasses create the set and supply the CookieJar load
 * and save methods. Every method matches cookies by wrapping the argument and using the wrapper's
 * equals, so which cookies count as the same is decided by IdentifiableCookie.
 */
package com.github.torbemex.cookie;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.CookieJar;

public abstract class AbstractCookieStore implements CookieJar {

    /**
     * Left unset here; a subclass must assign it before any method runs, or each method throws
     * NullPointerException.
     */
    Set<IdentifiableCookie> cookies;

    /**
     * 获取所有cookie
     *
     * @return List<Cookie>
     */
    public synchronized List<Cookie> allCookies() {
        List<Cookie> cookieList = new ArrayList<>();
        for (IdentifiableCookie identifiableCookie : cookies) {
            Cookie cookie = identifiableCookie.getCookie();
            cookieList.add(cookie);
        }
        return cookieList;
    }

    /**
     * 更新一个cookie
     *
     * @param cookie okhttp3.Cookie
     */
    public synchronized boolean updateCookie(Cookie cookie) {
        IdentifiableCookie wrappedCookie = new IdentifiableCookie(cookie);
        Iterator<IdentifiableCookie> it = cookies.iterator();
        while (it.hasNext()) {
            IdentifiableCookie identifiableCookie = it.next();
            // Removing through the iterator and then adding swaps the stored cookie for the given
            // one; the method returns at once, so the iterator is never used after the set
            // changes, and false means nothing was stored.
            if (identifiableCookie.equals(wrappedCookie)) {
                it.remove();
                cookies.add(wrappedCookie);
                return true;
            }
        }
        return false;
    }

    /**
     * 插入一个cookie
     * 如果已存在则覆盖之
     *
     * @param cookie okhttp3.Cookie
     * @return boolean
     */
    public synchronized boolean insertCookie(Cookie cookie) {
        // Deleting first makes the add store the new cookie even when an equal one exists, since
        // Set.add keeps the old element on a duplicate.
        deleteCookie(cookie);
        return cookies.add(new IdentifiableCookie(cookie));
    }

    /**
     * 删除一个cookie
     *
     * @param cookie okhttp3.Cookie
     * @return boolean
     */
    public synchronized boolean deleteCookie(Cookie cookie) {
        IdentifiableCookie wrappedCookie = new IdentifiableCookie(cookie);
        return cookies.removeIf(identifiableCookie -> identifiableCookie.equals(wrappedCookie));
    }

    /**
     * 删除全部cookie
     */
    public synchronized void deleteAllCookie() {
        cookies.clear();
    }

    /**
     * cookie 是否过期
     *
     * @param cookie okhttp3.Cookie
     * @return 是否过期
     */
    public static boolean isCookieExpired(Cookie cookie) {
        // Compares the expiry in epoch milliseconds with the current clock, so a cookie expiring
        // exactly now is not yet expired.
        return cookie.expiresAt() < System.currentTimeMillis();
    }
}
