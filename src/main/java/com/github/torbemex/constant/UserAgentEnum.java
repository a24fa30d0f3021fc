/*
 * Holds a fixed set of desktop browser User-Agent strings, one per constant, and hands out one of
 * them at random through random() for use as a request header value.
 */
package com.github.torbemex.constant;

import java.util.concurrent.ThreadLocalRandom;

public enum UserAgentEnum {

    CHROME_WINDOWS("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"),
    CHROME_MAC("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"),
    FIREFOX_WINDOWS("Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:121.0) Gecko/20100101 Firefox/121.0"),
    FIREFOX_LINUX("Mozilla/5.0 (X11; Linux x86_64; rv:121.0) Gecko/20100101 Firefox/121.0"),
    SAFARI_MAC("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.2 Safari/605.1.15"),
    EDGE_WINDOWS("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36 Edg/120.0.0.0");

    private final String userAgent;

    UserAgentEnum(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * pick a browser user agent at random
     *
     * @return user agent string
     */
    public static String random() {
        UserAgentEnum[] values = values();
        // nextInt(values.length) yields 0 to length-1, so with the six constants each index 0..5
        // is equally likely; ThreadLocalRandom avoids sharing one Random across threads.
        return values[ThreadLocalRandom.current().nextInt(values.length)].userAgent;
    }

}
