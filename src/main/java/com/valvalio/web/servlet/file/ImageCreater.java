/*
 * Creates IImageFile instances from a class name, falling back to DefaultImageFile when loading
 * fails. It then applies either the given type, length, width and height, or the defaults declared
 * here.
 */
package com.valvalio.web.servlet.file;

import com.valvalio.common.util.ClazzUtil;

import org.apache.log4j.Logger;

public class ImageCreater {
    private final static Logger log = Logger.getLogger(ImageCreater.class);
    public static final int IMAGE_DEFAULT_TYPE = 4; // 字母、数字混合
    public static final int IMAGE_DEFAULT_WIDTH = 80;
    public static final int IMAGE_DEFAULT_HEIGHT = 40;
    public static final int IMAGE_DEFAULT_LENGTH = 4; // 4字母、数字混合
    private ImageCreater() {
    }
    public static IImageFile create(String clazz) {
        // Fills in default values: type 4, length 4, and an 80 by 40 size.
        return create(clazz, IMAGE_DEFAULT_TYPE, IMAGE_DEFAULT_LENGTH,
                IMAGE_DEFAULT_WIDTH, IMAGE_DEFAULT_HEIGHT);
    }

    public static IImageFile create(String clazz, int type, int length,
            int width, int height) {
        // The fallback DefaultImageFile is built on every call, because arguments are evaluated
        // before load runs. A loaded class that does not implement IImageFile fails at this cast.
        IImageFile image = (IImageFile) ClazzUtil.load(clazz,
                new DefaultImageFile());// 如果加载失败，则返回到默认的类
        // 设置值
        image.setType(type);
        image.setLength(length);
        image.setWidth(width);
        image.setHeight(height);
        if (log.isDebugEnabled()) {
            log.debug("create image impl class " + image.getClass().getName()
                    + ", use type=" + image.getType() + ", length="
                    + image.getLength() + ", width=" + image.getWidth()
                    + ", height=" + image.getHeight());
        }
        return image;
    }
}
