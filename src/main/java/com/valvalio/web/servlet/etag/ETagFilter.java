/*
 * Serves static resources whose URI ends in a configured extension with a weak ETag built from the
 * release number. A browser revalidating within the same release gets 304 without the resource
 * being produced. init reads the release number, cache minutes and extension list. doFilter passes
 * a request through untouched when the release number is empty or the extension does not match.
 * Otherwise it sets Cache-Control and either answers 304, or runs the chain into an
 * ETagResponseWrapper over an in-memory buffer and copies that buffer to the real response with
 * ETag, Last-Modified, type and length.
 */
package com.valvalio.web.servlet.etag;

import com.valvalio.common.config.GlobalCfg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ETagFilter implements Filter
{

    protected static final transient Logger log = Logger.getLogger(ETagFilter.class);

    /**
     * Used when the resource-type init parameter is absent or empty.
     */
    private static final String DEFAULT_RESOURCE_TYPE = "png,jpg,jpeg,gif,htc,css,js,gzjs,gzcss";

    // 发布版本号
    private String releaseNo = null;

    // 前端静态资源缓存时间，单位为分钟
    private int resourceCacheTime;

    // 过滤的资源类型，过滤器参数指定
    private Set<String> resourceTypeList = null;

    /**
     * Override of init method, 初始化过滤器
     */
    public void init(FilterConfig config) throws ServletException
    {
        releaseNo = GlobalCfg.getReleaseNumber();
        // The default 420 minutes gives max-age=25200 seconds. A non-numeric value makes init
        // throw.
        resourceCacheTime = Integer.parseInt(GlobalCfg.getProperty("resource.cache.time", "420"));

        String resourceType = config.getInitParameter("resource-type");
        if (resourceType != null && !"".equals(resourceType))
        {
            initResourceType(resourceType);
        }
        else
        {
            // 资源文件类型未指定，使用默认类型
            initResourceType(DEFAULT_RESOURCE_TYPE);
        }
    }

    /**
     * 初始化过滤资源类型
     * 
     * @param typeStr
     *            逗号分隔的资源类型
     */
    private void initResourceType(String typeStr)
    {
        if (resourceTypeList == null)
        {
            // The set is created once and then only added to, so types from repeated init calls
            // accumulate.
            resourceTypeList = new HashSet<String>();
        }

        String[] types = typeStr.split(",");
        if (types != null && types.length > 0)
        {
            for (String type : types)
            {
                // Trimming lets "png, jpg" match the same as "png,jpg".
                resourceTypeList.add(type.trim());
            }
        }
    }

    /**
     * 判断请求资源类型是否在过滤类型范围之内
     */
    private boolean isResourceURI(String uri)
    {
        if (uri == null || "".equals(uri))
            return false;

        for (String type : resourceTypeList)
        {
            // Matching is case-sensitive and on the path only, e.g. "/img/a.png" matches while
            // "/img/a.PNG" does not.
            if (uri.endsWith("." + type))
                return true;
        }

        return false;
    }

    /**
     * Override of destroy method
     */
    public void destroy()
    {

    }

    /**
     * 过滤器
     */
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException,
            ServletException
    {
        HttpServletRequest hreq = (HttpServletRequest) req;
        HttpServletResponse hres = (HttpServletResponse) res;

        // "发布版本号"为空，则直接进入请求资源
        if (releaseNo == null || "".equals(releaseNo))
        {
            chain.doFilter(req, res);
            return;
        }

        // 判断资源类型
        String uri = hreq.getRequestURI();
        if (!isResourceURI(uri))
        {
            // 直接进入请求资源
            chain.doFilter(req, res);
            return;
        }

        // 产生e-tag的值，每次发布都是不同的
        String etag = "W/\"" + releaseNo + "\"";
        String match = hreq.getHeader("If-None-Match");

        // 未过期，直接发送304通知客户端
        hres.setHeader("Cache-Control", "max-age=" + (resourceCacheTime * 60));
        // This is an exact string comparison: with release "R1" the header must be W/"R1" itself,
        // so a list of tags does not match.
        if (match != null && match.equals(etag))
        {
            hres.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
            hres.setHeader("ETag", etag);
            // Echoes the client's If-Modified-Since, which may be absent.
            hres.setHeader("Last-Modified", hreq.getHeader("If-Modified-Since"));
            return;
        }

        // 请求资源
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        ETagResponseWrapper etagRes = new ETagResponseWrapper(hres, buffer);
        chain.doFilter(hreq, etagRes);
        int size = buffer.size();
        String contentType = etagRes.getContentType();

        // 设置etag，取值由发布版本号决定
        hres.setHeader("ETag", etag);

        // Last-Modified is the current time rounded down to the second, so only the ETag ties
        // freshness to the release.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        // 最后修改时间
        hres.setDateHeader("Last-Modified", calendar.getTimeInMillis());
        // 文件类型，如png,jpg等
        if (contentType != null)
        {
            hres.setContentType(contentType);
        }
        // The length is taken from the buffered bytes rather than anything the downstream code
        // declared.
        hres.setContentLength(size);

        // 输出资源内容
        ServletOutputStream servletOut = null;
        try
        {
            servletOut = hres.getOutputStream();
            servletOut.write(buffer.toByteArray());
        }
        catch (Exception ex)
        {
            // Write failures are logged and swallowed, so the caller never sees them.
            if (log.isEnabledFor(Level.ERROR))
            {
                log.error(ex.getMessage(), ex);
            }
        }
        finally
        {
            try
            {
                if (servletOut != null)
                {
                    servletOut.close();
                }
            }
            catch (IOException ignored)
            {
                // Ignore
            }
            servletOut = null;
        }
    }

}
