/*
 * Keeps cookies in memory in a HashSet, storing each cookie a response sets and giving a request
 * the stored cookies that match its URL.
 */
package com.github.torbemex.cookie;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class DefaultCookieStore extends AbstractCookieStore {

    public DefaultCookieStore() {
        super.cookies = new HashSet<>();
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        List<IdentifiableCookie> identifiableCookies = IdentifiableCookie.decorateAll(cookies);
        for (IdentifiableCookie cookie : identifiableCookies) {
            // Removing before adding replaces an equal stored cookie, since add alone would keep
            // the older one.
            this.cookies.remove(cookie);
            this.cookies.add(cookie);
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> validCookies = new ArrayList<>();
        for (Iterator<IdentifiableCookie> it = this.cookies.iterator(); it.hasNext(); ) {
            Cookie currentCookie = it.next().getCookie();
            // Expired cookies are pruned from the store during each load, through the iterator so
            // the scan does not fail with ConcurrentModificationException.
            if (isCookieExpired(currentCookie)) {
                it.remove();
            } else if (currentCookie.matches(url)) {
                validCookies.add(currentCookie);
            }
        }
        return validCookies;
    }

}
