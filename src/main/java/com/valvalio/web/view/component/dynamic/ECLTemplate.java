/*
 * Reads template resources from the class path in the configured charset and caches their text by
 * path for the life of the class. Lines are joined without line breaks.
 */
package com.valvalio.web.view.component.dynamic;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.data.IData;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.common.util.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * ECL模板缓存处理
 */
public class ECLTemplate {

    /** 缓存的模板数据{路径:模板} */
    private static IData cacheHtml = new DataMap();

    /**
     * 读取并缓存模板
     * @param htmlSrc
     * @return
     */
    public static String getTemplate ( String htmlSrc ) {

        // Double-checked lookup: the unsynchronized check serves cached paths without locking, and
        // the check repeated inside the lock stops two threads from reading the same resource.
        if (!cacheHtml.containsKey(htmlSrc)) {
            synchronized (cacheHtml) {
                if (!cacheHtml.containsKey(htmlSrc)) {
                    StringBuilder sb = new StringBuilder();
                    // 读取template
                    String str = "";

                    try (BufferedReader br = new BufferedReader(new InputStreamReader(Utility.getClassResourceStream(htmlSrc), GlobalCfg.getCharset()))) {

                        while ((str = br.readLine()) != null) {
                            sb.append(str);
                        }

                    }
                    catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        Utility.error(e);
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        Utility.error(e);
                    }

                    // If the read fails, whatever was read before the failure, possibly an empty
                    // string, is still cached, so later calls return it without retrying.
                    cacheHtml.put(htmlSrc, sb.toString());
                    return sb.toString();
                }
                else {
                    return cacheHtml.getString(htmlSrc);
                }
            }
        }

        return cacheHtml.getString(htmlSrc);

    }
}
