/*
 * Checks a round trip through CookieUtil against mocked servlet objects: a writer puts a value and
 * stores it, the cookie passed to addCookie is captured, and that same cookie is handed back
 * through getCookies to a fresh reader. It asserts the plain value is not visible in the cookie,
 * that the secure flag follows request.isSecure at the moment store runs, and that load returns
 * false for a same-named cookie whose value store did not write.
 */
package com.valvalio.web.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;
import org.mockito.ArgumentCaptor;

public class CookieUtilTest
{
    @Test
    public void storedValuesAreEncryptedAndReadBack()
    {
        HttpServletRequest request = mock(HttpServletRequest.class);
        HttpServletResponse response = mock(HttpServletResponse.class);
        CookieUtil out = new CookieUtil(request, response, "LOGIN_COOKIE_base", 1);
        out.put("STAFF_ID", "中文 staff");
        out.store();
        ArgumentCaptor<Cookie> written = ArgumentCaptor.forClass(Cookie.class);
        verify(response).addCookie(written.capture());
        assertFalse(written.getValue().getValue().contains("staff"));
        assertFalse(written.getValue().getSecure());
        when(request.isSecure()).thenReturn(true);
        out.store();
        // times(2) counts both store calls, and the captor's getValue returns the latest capture,
        // which is the cookie written after isSecure was stubbed to true.
        verify(response, times(2)).addCookie(written.capture());
        assertTrue(written.getValue().getSecure());

        when(request.getCookies()).thenReturn(new Cookie[] { written.getValue() });
        CookieUtil in = new CookieUtil(request, response, "LOGIN_COOKIE_base");
        assertTrue(in.load());
        assertEquals("中文 staff", in.get("STAFF_ID"));

        when(request.getCookies()).thenReturn(new Cookie[] { new Cookie("LOGIN_COOKIE_base", "forged") });
        assertFalse(new CookieUtil(request, response, "LOGIN_COOKIE_base").load());
    }
}
