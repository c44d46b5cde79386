/*
 * Decodes image bytes or files and turns them into JPEG renditions sized by an ImageTypeEnum.
 * loadImage decodes through fileToImage, which flattens transparency onto white and runs
 * fixBadJPEG when isYCbCr matches the leading bytes. toImageModel then checks the size, builds a
 * large and a small rendition with resizeImage, and encodes those plus the original with
 * imageToByte. Decoding failures are logged and become a null image, which loadImage returns as
 * null.
 */
package tv.tz.catalog;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.content.model.ImageTypeEnum;
import tv.tz.catalog.model.ImageModel;

public class ImageUtil {

    private static final Logger log = LoggerFactory.getLogger(ImageUtil.class);

    /**
     * Returns null on IOException; ImageIO.read also returns null, without an exception, when no
     * registered reader recognizes the bytes.
     */
    public static BufferedImage byteToImage(byte[] imageByte) {

        BufferedImage bufferedImage = null;
        try {
            bufferedImage = ImageIO.read(new ByteArrayInputStream(imageByte));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bufferedImage;

    }

    /**
     * Uses the first JPEG writer found with explicit compression, where QUALITY is the
     * ImageWriteParam compression quality from 0 to 1. IOExceptions are printed, not thrown.
     */
    public static byte[] imageToByte(BufferedImage bufferedImage, float QUALITY) {

        Iterator iter = ImageIO.getImageWritersByFormatName("jpeg");
        ImageWriter writer = (ImageWriter) iter.next();
        ImageWriteParam iwp = writer.getDefaultWriteParam();
        iwp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        iwp.setCompressionQuality(QUALITY);

        ByteArrayOutputStream byteArrayOutputStream = null;
        ImageOutputStream output = null;
        try {

            byteArrayOutputStream = new ByteArrayOutputStream();
            output = ImageIO.createImageOutputStream(byteArrayOutputStream);
            writer.setOutput(output);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        IIOImage image = new IIOImage(bufferedImage, null, null);
        try {
            writer.write(null, image, iwp);
        } catch (IOException e) {
            e.printStackTrace();
        }

        writer.dispose();
        // The image output stream buffers what the writer wrote; closing it before toByteArray
        // pushes the remaining bytes into byteArrayOutputStream.
        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return byteArrayOutputStream.toByteArray();
    }

    public static ImageModel[] loadImage(byte[] imgByte, boolean checkSize, ImageTypeEnum imageType) throws IOException {

        BufferedImage fileToImage = fileToImage(imgByte);
        return toImageModel(checkSize, imageType, fileToImage);

    }

    public static ImageModel[] loadImage(File file, boolean checkSize, ImageTypeEnum imageType) throws IOException {

        BufferedImage fileToImage = fileToImage(file);
        return toImageModel(checkSize, imageType, fileToImage);

    }

    /**
     * Returns null when decoding failed and an empty array when checkSize rejects the image, so
     * callers can tell the two apart. Otherwise it returns three JPEG models in the order small,
     * large, original.
     */
    private static ImageModel[] toImageModel(boolean checkSize, ImageTypeEnum imageType, BufferedImage bufferedImage)
            throws IOException {

        if (bufferedImage == null) {
            return null;
        }
        if (checkSize) {
            if (ImageTypeEnum.SLIDE == imageType) {// для слайдов проверяем
                                                   // допустимые соотношения
                if (!isValidImage(ImageTypeEnum.SLIDE, bufferedImage.getWidth(), bufferedImage.getHeight())) {
                    log.debug("Slide image width < {} or height < {}", imageType.getWidth(), imageType.getHeight());
                    return new ImageModel[] {};
                }
            } else {
                // A non-slide image is rejected only when both sides are below the target; a
                // 300x2000 image against a 400x300 target passes because its height is enough.
                if (bufferedImage.getWidth() < imageType.getWidth()
                        && bufferedImage.getHeight() < imageType.getHeight()) {
                    log.debug("Image width < {} and height < {}", imageType.getWidth(), imageType.getHeight());
                    return new ImageModel[] {};
                }
            }
        }

        // Type 0 is BufferedImage.TYPE_CUSTOM, which the BufferedImage constructor in resizeImage
        // does not accept, so ARGB is used instead.
        int type = bufferedImage.getType() == 0 ? BufferedImage.TYPE_INT_ARGB : bufferedImage.getType();
        int width = imageType.getWidth();
        int height = imageType.getHeight();

        int smallWidth = imageType.getSmallWidth();
        int smallHeight = imageType.getSmallHeight();

        // smallHeight is the fifth argument here too, so if the large target width equals the
        // small height, resizeImage forces the full target width.
        BufferedImage largeImage = resizeImage(bufferedImage, width, height, type, smallHeight);

        BufferedImage smalImage = null;
        if (imageType == ImageTypeEnum.COVER || imageType == ImageTypeEnum.GS_COVER) {
            smalImage = resizeImage(bufferedImage, smallWidth, smallHeight, type, smallHeight);
        } else {
            int widthImage = bufferedImage.getWidth();
            int heightImage = bufferedImage.getHeight();

            // Other types take a centered square crop before shrinking; an 800x600 image gives
            // size 600, x=100 and y=0, cutting 100 pixels from each side.
            int size = Math.min(widthImage, heightImage);

            int x = (widthImage - size) / 2;
            int y = (heightImage - size) / 2;

            BufferedImage subimage = bufferedImage.getSubimage(x, y, size, size);
            smalImage = resizeImage(subimage, smallWidth, smallHeight, type, smallHeight);
        }

        ImageModel largeCover = new ImageModel();
        largeCover.setImgByte(imageToByte(largeImage, imageType.getJpgQuality()));
        largeCover.setExtension("jpg");

        ImageModel smalCover = new ImageModel();
        smalCover.setImgByte(imageToByte(smalImage, imageType.getJpgQuality()));
        smalCover.setExtension("jpg");

        ImageModel origCover = new ImageModel();
        // The original keeps its dimensions and is only re-encoded, at a fixed quality of 0.7
        // instead of the type's quality.
        origCover.setImgByte(imageToByte(bufferedImage, 0.7f));
        origCover.setExtension("jpg");

        return new ImageModel[] { smalCover, largeCover, origCover };
    }

    /**
     * Shrinks only a side that exceeds its limit, keeping proportions and truncating float results
     * to int. With a 400x300 limit, 1000x500 becomes 400x200 after the width step alone, while
     * 500x1000 becomes 400x800 and then 150x300. When TRESHOLD_WIDTH equals the fifth argument,
     * the width is then set to the threshold, which can stretch 150x300 into 400x300.
     */
    public static BufferedImage resizeImage(BufferedImage bufferedImage, int TRESHOLD_WIDTH, int TRESHOLD_HEIGHT,
            int type, int smallWidth) {
        int imgWidth = bufferedImage.getWidth();
        int imgHight = bufferedImage.getHeight();

        float ratio = 0;

        if (imgWidth > TRESHOLD_WIDTH) {
            ratio = (float) TRESHOLD_WIDTH / imgWidth;
            imgWidth = (int) (ratio * imgWidth);
            imgHight = (int) (ratio * imgHight);
        }

        if (imgHight > TRESHOLD_HEIGHT) {
            ratio = (float) TRESHOLD_HEIGHT / imgHight;
            imgWidth = (int) (ratio * imgWidth);
            imgHight = (int) (ratio * imgHight);
        }

        if (TRESHOLD_WIDTH == smallWidth) {
            imgWidth = TRESHOLD_WIDTH;
        }

        /*
         * создаем объект класса BufferedImage, в котором будем хранить
         * "преобразованное" изображение
         */
        BufferedImage resizedImage = new BufferedImage(imgWidth, imgHight, type);

        /*
         * рисуем новое изображение на основе старого при помощи метода
         * drawImage() и используя возможность подгонки изображние под заданные
         * размеры (в даном случае устанавливаем в соответствии с новыми
         * размерами resizedImage)
         */
        resizedImage.getGraphics().drawImage(bufferedImage.getScaledInstance(imgWidth, imgHight, Image.SCALE_SMOOTH), 0,
                0, null);

        /*
         * получаем графическое изображение resizedImage, для того чтобы на
         * основе его инициализировать объект класса BufferedImage
         */
        Graphics2D g = resizedImage.createGraphics();
        g.drawImage(resizedImage, 0, 0, null);
        g.dispose();

        return resizedImage;
    }

    // FF D8 FF DB
    private static boolean isYCbCr(byte[] imageByte) {
        // Formats the first six bytes as uppercase hex pairs (a Byte is formatted unsigned, so -1
        // gives FF) and matches the two sequences as text. Input shorter than six bytes throws
        // ArrayIndexOutOfBoundsException, which the fileToImage callers catch.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            sb.append(String.format("%02X ", imageByte[i]));
        }
        String hexString = sb.toString();
        if (hexString.contains("FF D8 FF DB") && !hexString.contains("00 43")) {
            return true;
        }
        return false;

    }

    /**
     * Rewrites each pixel in place. Bits 16-23 become y, and bits 8-15 and 0-7, each minus 128,
     * become b and r. These are combined with integer weights scaled by 256 (hence the shift by
     * 8), clamped to 0..255, and repacked with alpha 0xFF. A pixel with y=100 and both low bytes
     * 128 gives b=r=0 and comes out gray 100,100,100.
     */
    private static void fixBadJPEG(BufferedImage img) {
        int[] ary = new int[img.getWidth() * img.getHeight()];
        img.getRGB(0, 0, img.getWidth(), img.getHeight(), ary, 0, img.getWidth());

        int y, b, r, g;

        for (int i = ary.length - 1; i >= 0; i--) {
            y = (ary[i] >> 16) & 0xff;
            b = ((ary[i] >> 8) & 0xff) - 128;
            r = (ary[i] & 0xff) - 128;

            g = ((y << 8) + (-88) * b + (-183) * r) >> 8;
            b = ((y << 8) + (454) * b) >> 8;
            r = ((y << 8) + (359) * r) >> 8;

            if (r > 255)
                r = 255;
            else if (r < 0)
                r = 0;
            if (g > 255)
                g = 255;
            else if (g < 0)
                g = 0;
            if (b > 255)
                b = 255;
            else if (b < 0)
                b = 0;

            ary[i] = (((-1 << 8) | r) << 8 | g) << 8 | b;
        }
        img.setRGB(0, 0, img.getWidth(), img.getHeight(), ary, 0, img.getWidth());
    }

    /**
     * For an unrecognized format ImageIO.read returns null and fillTransparentPixels fails on it,
     * so the method logs this and returns null. The file is read a second time as raw bytes for
     * the header check.
     */
    public static BufferedImage fileToImage(File fileImage) throws IOException {
        BufferedImage image = null;

        try {
            image = fillTransparentPixels(ImageIO.read(fileImage));
            if (isYCbCr(FileUtils.readFileToByteArray(fileImage))) {
                fixBadJPEG(image);
            }
        } catch (Exception e) {
            log.info("Exception load image", e);
        }

        return image;
    }

    /**
     * If isYCbCr throws after decoding, the flattened image is still returned, without fixBadJPEG.
     */
    public static BufferedImage fileToImage(byte[] imageByte) {
        BufferedImage image = null;
        try {
            InputStream in = new ByteArrayInputStream(imageByte);
            image = fillTransparentPixels(ImageIO.read(in));
            if (isYCbCr(imageByte)) {
                fixBadJPEG(image);
            }
        } catch (Exception e) {
            log.info("Exception load image", e);
        }

        return image;
    }

    /**
     * Draws onto a new TYPE_INT_RGB image over a white background, so transparent pixels turn
     * white and alpha is dropped; a null image throws NullPointerException.
     */
    public static BufferedImage fillTransparentPixels(BufferedImage image) {
        BufferedImage bufferedImage = new BufferedImage(image.getWidth(null), image.getHeight(null),
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bufferedImage.createGraphics();
        g.drawImage(image, 0, 0, bufferedImage.getWidth(), bufferedImage.getHeight(), Color.WHITE, null);
        return bufferedImage;
    }

    /**
     * Passes when each side is at least 90% of the target and the width/height ratio is within 10%
     * of getRatioNormal. For a target width of 1000, widths below 900 fail; for a normal ratio of
     * 2.0, ratios below 1.8 or above 2.2 fail.
     */
    public static boolean isValidImage(ImageTypeEnum imageType, int width, int height) {

        float ratio = (float) width / (float) height;

        // check incorrect size
        boolean incorrectSize = (width < imageType.getWidth() * 0.9) || (height < imageType.getHeight() * 0.9);
        // check icorrect ratio
        boolean incorrectRatio = (ratio < imageType.getRatioNormal() * 0.9)
                || (ratio > imageType.getRatioNormal() * 1.1);
        return !incorrectSize && !incorrectRatio;
    }
}
