/*
 * Defines a verification image: its type, width, height and character length, a method that
 * creates a value, and a method that draws a given code to a stream in a given MIME type.
 */
package com.valvalio.web.servlet.file;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 验证图形特性 default implementation class: DefaultImageFile
 */
public interface IImageFile {
    // image types
    public static final int IMAGE_TYPE_DIGITAL = 1; // digital
    public static final int IMAGE_TYPE_LETTERS = 3; // letters
    public static final int IMAGE_TYPE_CHINESE = 5; // chinese string

    public int getType();

    public void setType(int type);

    public int getWidth();

    public void setWidth(int width);

    public int getHeight();

    public void setHeight(int height);

    public int getLength();

    public void setLength(int length);

    /**
     * Instances returned by ImageCreater already have all four setters applied.
     */
    public String createValue();

    public void writeImage(OutputStream out, String code, String mime) throws IOException;

}
