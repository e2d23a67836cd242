/*
 * Makes a random code with createValue and draws it into an image with writeImage; callers pass
 * the code from the first into the second. type, width, height and length start at ImageCreater's
 * defaults and can be changed through the setters. One SecureRandom supplies the code's characters
 * and the image's line positions and colors.
 */
package com.valvalio.web.servlet.file;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * A verify-code image: the code is drawn from the pools the type adds up (1 digits, 3 letters, 5
 * Chinese; 4 is digits and letters) and written as an image of the mime type's format.
 */
public class DefaultImageFile implements IImageFile {
    private static final String DIGITS = "23456789";
    private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ";
    private static final String CHINESE = "天地人和日月山水风云";

    private final Random random = new SecureRandom();
    private int type = ImageCreater.IMAGE_DEFAULT_TYPE;
    private int width = ImageCreater.IMAGE_DEFAULT_WIDTH;
    private int height = ImageCreater.IMAGE_DEFAULT_HEIGHT;
    private int length = ImageCreater.IMAGE_DEFAULT_LENGTH;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String createValue() {
        // type 9 takes all three pools, 6 digits and Chinese, 8 letters and Chinese; type 4 gives
        // a pool of 8 + 24 = 32 characters. Any other type gives an empty pool, and nextInt(0)
        // then throws for a length above zero.
        String pool = (type == 1 || type == 4 || type == 6 || type == 9 ? DIGITS : "")
                + (type == 3 || type == 4 || type == 8 || type == 9 ? LETTERS : "")
                + (type == 5 || type == 6 || type == 8 || type == 9 ? CHINESE : "");
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++)
            code.append(pool.charAt(random.nextInt(pool.length())));
        return code.toString();
    }

    public void writeImage(OutputStream out, String code, String mime) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        // Six lines with random ends, each color channel below 200.
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            g.drawLine(random.nextInt(width), random.nextInt(height), random.nextInt(width), random.nextInt(height));
        }
        // For height 30 the font size is 20 and the baseline at y 22.
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, height * 2 / 3));
        // For width 100 and four characters the step is 20, so the characters start at x 10, 30,
        // 50 and 70.
        int step = width / (code.length() + 1);
        for (int i = 0; i < code.length(); i++) {
            // Channels below 120, darker than the lines drawn above.
            g.setColor(new Color(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
            g.drawString(String.valueOf(code.charAt(i)), step / 2 + i * step, height * 3 / 4);
        }
        g.dispose();
        // image/jpeg gives the ImageIO format jpeg; a null mime or one without a slash gives png.
        String format = mime == null || mime.indexOf('/') < 0 ? "png" : mime.substring(mime.indexOf('/') + 1);
        ImageIO.write(image, format, out);
    }
}
