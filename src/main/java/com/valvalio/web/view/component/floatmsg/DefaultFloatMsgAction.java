/*
 * Remembers which floating messages a staff member asked not to see again. Both methods build the
 * same key from staffId plus the MD5 hex digest of the content. The "noshow" action stores that
 * key in a static map, and hasShowContent reports whether the key is present. Nothing in this
 * class removes entries.
 */
package com.valvalio.web.view.component.floatmsg;

import com.valvalio.common.data.IData;
import com.valvalio.common.util.ITips;
import com.valvalio.common.util.MD5Util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 浮动消息处理类 （默认类）
 */
public class DefaultFloatMsgAction implements ITips
{

    /**
     * The map is shared by every instance and thread for the lifetime of the class, and it only
     * ever holds Boolean.TRUE values.
     */
    private static Map floatMsgInfos = new ConcurrentHashMap();

    /**
     * ajax根据消息是否存在
     */
    public boolean hasShowContent(IData data)
    {
        boolean hasShow = false;
        if (data != null)
        {
            String content = data.getString("content");
            String staffId = data.getString("staffId");

            if (content == null || "".equals(content))// 内容不存在，则不进行弹出动作
            {
                return hasShow;
            }

            // A null staffId becomes the prefix "null", so all callers without a staffId share the
            // same keys.
            String key = staffId + MD5Util.hexdigest(content);

            if (floatMsgInfos.get(key) != null)
            {
                hasShow = true;
            }
        }

        return hasShow;
    }

    /**
     * 不在显示回调方法
     */
    public boolean action(String actionType, IData data)
    {
        // The result is true for "noshow" with non-empty content, and for "close" and "ok". It is
        // false for a null, empty or other type, or for empty content.
        boolean result = false;
        if (actionType == null || "".equals(actionType))
        {
            return result;
        }
        if ("noshow".equals(actionType))
        {
            String content = data.getString("content");
            String staffId = data.getString("staffId");

            if (content == null || "".equals(content))// 内容不存在，则不进行弹出动作
            {
                return result;
            }

            String key = staffId + MD5Util.hexdigest(content);

            // A repeated "noshow" for the same key leaves the existing entry unchanged.
            if (floatMsgInfos.get(key) == null)
            {
                floatMsgInfos.put(key, Boolean.TRUE);
            }
            result = true;

        }
        else if ("close".equals(actionType) || "ok".equals(actionType))
        {
            result = true;
        }
        return result;
    }

}
