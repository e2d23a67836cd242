/*
 * Keeps a map of name/value pairs in one named browser cookie. load() reads the cookie from the
 * request, URL-decodes and decrypts it through DESUtil when encryption is on, and puts each
 * name=value pair of the &-joined text into the map; store() joins the map back the same way,
 * encodes it and adds the cookie to the response with the configured path, domain, secure flag and
 * lifetime. Every constructor delegates to the six-argument one, where encryption defaults to on
 * and zero hours leaves the cookie without a max age.
 */
package com.valvalio.web.util;

import com.valvalio.common.util.DESUtil;
import com.valvalio.web.BaseContext;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Because pairs are joined with & and split at the first =, a value may contain = but not &, and a
 * name may contain neither; store writes entries in HashMap order.
 */
public class CookieUtil extends HashMap<String, String> {
    private static final long serialVersionUID = -3869296413714179105L;

    private static final String COOKIE_SEPARATOR = "&"; // 多个COOKIE键值对之间的分隔符

    private static final char NAME_VALUE_SEPARATOR = '='; // COOKIE名称与值之间的分隔符

    private HttpServletRequest _req;

    private HttpServletResponse _res;

    public CookieUtil(BaseContext ctx, String name, int hours) {
        this(ctx.getRequest(), ctx.getResponse(), name, hours, null, true);
    }

    public CookieUtil(HttpServletRequest request, HttpServletResponse response, String name) {
        this(request, response, name, 0, null, true);
    }

    /**
     * 默认过期时间为session结束失效
     * 
     * @param request
     * @param response
     * @param name
     * @param hours
     *            单位：小时
     */
    public CookieUtil(HttpServletRequest request, HttpServletResponse response, String name, int hours) {
        this(request, response, name, hours, null, true);
    }

    public CookieUtil(HttpServletRequest request, HttpServletResponse response, String name, String path) {
        this(request, response, name, 0, path, true);
    }

    public CookieUtil(HttpServletRequest request, HttpServletResponse response, String name, int hours, String path) {
        this(request, response, name, hours, path, true);
    }

    public CookieUtil(HttpServletRequest request, HttpServletResponse response, String name, boolean encrypt) {
        this(request, response, name, 0, null, encrypt);
    }

    public CookieUtil(HttpServletRequest request, HttpServletResponse response, String name, int hours, boolean encrypt) {
        this(request, response, name, hours, null, encrypt);
    }

    public CookieUtil(HttpServletRequest request, HttpServletResponse response, String name, String path, boolean encrypt) {
        this(request, response, name, 0, path, encrypt);
    }

    private String _name = null;

    private String _path = null;

    /**
     * Lifetime in seconds; only a positive value reaches the cookie.
     */
    private int _expiration = 0;

    private boolean _encrypt = true;

    private String _domain = null;

    private boolean _secure = true;

    /**
     * 构造函数
     * 
     * @param request
     * @param response
     * @param name
     *            String
     * @param hours
     *            int
     * @param path
     *            String
     * @param encrypt
     *            boolean
     */
    public CookieUtil(HttpServletRequest request, HttpServletResponse response, String name, int hours, String path, boolean encrypt) {
        if (request == null) {
            throw new RuntimeException("HttpServletRequest is null!");
        }

        _req = request;

        if (response == null) {
            throw new RuntimeException("HttpServletResponse is null!");
        }

        _res = response;

        // A null or empty name is rejected, as the cookie could not be found or created under it.
        if (name == null || "".equals(name)) {
            throw new RuntimeException("cookie name is null!");
        }

        _name = name;

        // Only positive hours set a lifetime, for example 24 gives 86400 seconds; zero or negative
        // keeps the default of a session cookie.
        if (hours > 0) {
            _expiration = hours * 3600; // 以秒为单位
        }

        if (path != null && !"".equals(path)) {
            _path = path;
        }

        if (!encrypt) {
            _encrypt = false;
        }
    }

    /**
     * Unlike the constructor this stores any value, but store still ignores zero or negative
     * results, so setHours(0) does not delete the cookie; remove does that.
     */
    public void setHours(int hours) {
        _expiration = hours * 3600;
    }

    public void setMaxAge(int maxAge) {
        _expiration = maxAge;
    }

    public void setPath(String path) {
        _path = path;
    }

    public void setEncrypt(boolean encrypt) {
        _encrypt = encrypt;
    }

    public void setDomain(String domain) {
        _domain = domain;
    }

    public void setSecure(boolean secure) {
        _secure = secure;
    }

    /**
     * 对cookie值进行加密编码
     * 
     * @param str
     *            String
     * @return String
     */
    private String encode(String str) {
        try {
            // The UTF-8 URL encoding makes the encrypted text usable as a cookie value; UTF-8 is a
            // charset every Java platform supports, so the null branch is not reached in practice.
            return URLEncoder.encode(DESUtil.encrypt(str), "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * 对cookie值进行解密解码
     * 
     * @param str
     *            String
     * @return String
     */
    private String decode(String str) {
        try {
            // Undoes encode in reverse order: URL-decode first, then decrypt.
            return DESUtil.decrypt(URLDecoder.decode(str, "UTF-8"));
        }
        catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * 根据cookie名称找出对应cookie
     * 
     * @param request
     *            HttpServletRequest
     * @param cookieName
     *            String
     * @return Cookie
     */
    private Cookie findCookie(HttpServletRequest request, String cookieName) {
        // Returns the first request cookie with the given name, or null for an empty name, no
        // cookies or no match; the lookup reads _req.
        Cookie cookie = null;
        if (cookieName == null || "".equals(cookieName)) {
            return cookie;
        }
        Cookie[] cookies = _req.getCookies();
        if (cookies == null || cookies.length <= 0) {
            return cookie;
        }
        for (int i = 0; i < cookies.length; i++) {
            if (cookieName.equals(cookies[i].getName())) {
                cookie = cookies[i];
                return cookie;
            }
        }
        return cookie;
    }

    /**
     * 读取cookie值
     * 
     * @return boolean 如果存在对应cookie则返回true；否则返回false
     */
    public boolean load() {
        // Returns false when the cookie is absent or empty, or decodes to null, empty or the text
        // null.
        Cookie cookie = findCookie(_req, _name);
        if (cookie == null) {
            return false;
        }

        String val = cookie.getValue();
        if (val == null || "".equals(val)) {
            return false;
        }

        val = _encrypt ? decode(val) : val;

        // Tokens without = are skipped and each splits at its first =, so user=ab=c&lang=en puts
        // user to ab=c and lang to en; existing keys are overwritten, others kept, and true is
        // returned even if no token held =.
        if (val != null && !"".equals(val) && !"null".equals(val)) {
            StringTokenizer st = new StringTokenizer(val, COOKIE_SEPARATOR);
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                if (token.indexOf(NAME_VALUE_SEPARATOR) < 0) {
                    continue;
                }
                String name = token.substring(0, token.indexOf(NAME_VALUE_SEPARATOR));
                String value = token.substring(token.indexOf(NAME_VALUE_SEPARATOR) + 1, token.length());
                put(name, value);
            }
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * 写入cookie值
     */
    public void store() {
        // Builds name=value pairs joined by &, so a map of a to 1 and b to 2 becomes a=1&b=2 in
        // map order; a null value is written as the text null and an empty map gives an empty
        // value.
        StringBuffer cookieStringBuffer = new StringBuffer(); // COOKIE字符串缓冲
        Iterator<String> cookieNames = this.keySet().iterator(); // 所有COOKIE名称
        while (cookieNames.hasNext()) {
            String cookieName = cookieNames.next();
            cookieStringBuffer.append(cookieName);
            cookieStringBuffer.append(NAME_VALUE_SEPARATOR);
            cookieStringBuffer.append(get(cookieName));
            if (cookieNames.hasNext()) { // 不是最后一个COOKIE
                cookieStringBuffer.append(COOKIE_SEPARATOR);
            }
        }

        String cookieValue = _encrypt ? encode(cookieStringBuffer.toString()) : cookieStringBuffer.toString();

        // Reuses the request's cookie object when present, otherwise creates one.
        Cookie cookie = findCookie(_req, _name);
        if (cookie == null) {
            cookie = new Cookie(_name, cookieValue);
        }
        else {
            cookie.setValue(cookieValue);
        }

        if (_path != null) {
            cookie.setPath(_path);
        }

        if (_domain != null) {
            cookie.setDomain(_domain);
        }

        // Secure as asked, where the request came over a secure channel
        cookie.setSecure(_secure && _req.isSecure());

        // A non-positive lifetime sets no max age, leaving a session cookie.
        if (_expiration > 0) {
            cookie.setMaxAge(_expiration);
        }

        _res.addCookie(cookie);
    }

    /**
     * 删除cookie
     */
    public void remove() {
        // Only a cookie the request carries is removed; max age zero makes the browser delete it,
        // and the path is set again because it must match the one used when storing.
        Cookie cookie = findCookie(_req, _name);
        if (cookie != null) {
            cookie.setMaxAge(0);
            if (_path != null) {
                cookie.setPath(_path);
            }
            cookie.setValue(null);
            _res.addCookie(cookie);
        }
    }
}
