package com.valvalio.web.servlet.file;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves the login's verify-code image: a new code from ImageCreater, kept in the session under
 * __SESSION_VERIFY__ for WadeAccess to check; init-param image-class names an IImageFile.
 */
public class VerifyCodeServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // A new IImageFile per request, of the class that init-param image-class names.
        IImageFile image = ImageCreater.create(getInitParameter("image-class"));
        String code = image.createValue();
        // Stored before the image is written and replaces any earlier code, so only the newest
        // image's code matches.
        request.getSession(true).setAttribute("__SESSION_VERIFY__", code);
        response.setContentType("image/png");
        // Keeps the browser from reusing an image whose code the session no longer holds.
        response.setHeader("Cache-Control", "no-cache");
        image.writeImage(response.getOutputStream(), code, "image/png");
    }
}
