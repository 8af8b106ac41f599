package com.briberia.miro.util;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.RenderedImage;
import java.awt.image.VolatileImage;
import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

import org.apache.commons.configuration.ConfigurationUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ImageUtil {
    private static final Log log = LogFactory.getLog(ImageUtil.class);

    private static final AffineTransform affineTransform = new AffineTransform();
    /**
     * Weak keys: an entry lasts only while its key String is strongly reachable outside this map,
     * so the GC may drop cached images at any time.
     */
    private static final Map<String, BufferedImage> imageMap = new WeakHashMap<String, BufferedImage>();

    public static BufferedImage getImage(String url) {
        BufferedImage img = null;

        /* look into cache first */
        img = imageMap.get(url);
        // A null url is looked up first; a WeakHashMap accepts null keys, and nothing is ever
        // stored under null.
        if (img != null) {
            return img;
        }

        if (url == null) {
            return null;
        }

        URL imgUrl = ConfigurationUtils.locate(url);
        if (imgUrl == null) {
            return null;
        }

        try {
            // ImageIO.read returns null when no reader matches. That null is cached, but a later
            // call reads again because only non-null hits are returned.
            img = ImageIO.read(imgUrl);

            /* put into the cache */
            imageMap.put(url, img);

        } catch (IOException e) {
            // Nothing is cached on failure, so the next call retries the load.
            log.error("Cannot load image '" + url + "'", e);
        }


        return img;
    }



    public static BufferedImage getImage(String url, int transparency) {
        BufferedImage img = null;

        // The transparency value prefixes the url, so each value gets its own entry; for example,
        // 3 and "a.png" give the key "3a.png".
        String key = transparency + url;

        /* look into cache first */
        img = imageMap.get(key);
        if (img != null) {
            return img;
        }

        if (url == null) {
            return null;
        }

        URL imgUrl = ConfigurationUtils.locate(url);
        if (imgUrl == null) {
            return null;
        }

        try {
            img = ImageIO.read(imgUrl);
            img = TransparencyHelper.encodeTransparencyFromAlpha(img, transparency);

            /* put into the cache */
            imageMap.put(key, img);

        } catch (IOException e) {
            log.error("Cannot load image '" + url + "'", e);
        }


        return img;
    }

    /**
     * The identity bilinear op leaves pixels unchanged and only turns the image into a Toolkit
     * producer-based Image.
     */
    public static Image  convertToAWTImage(BufferedImage aImage) {
        // pass the image through an identity transform filter to get a toolkit image
        final AffineTransformOp aop = new AffineTransformOp(new AffineTransform(), AffineTransformOp.TYPE_BILINEAR);
        BufferedImageFilter               bif = new BufferedImageFilter(aop);
        FilteredImageSource     fsource = new FilteredImageSource(aImage.getSource(), bif);
        return Toolkit.getDefaultToolkit().createImage(fsource);
    }


    /**
     * Draws VolatileImage to the specified Graphics2D, re-validates the image if needed.
     * @param   g   is Graphics with varios rendering hints.
     * @param orig  is the original image.
     * @return  the volatile image - copy of the original image.
     */
    public static VolatileImage drawVolatileImage( Graphics2D g, VolatileImage img, int x, int y, RenderedImage orig ) {
        // Drawing happens before checking contentsLost. Callers must keep the returned image and
        // pass it back on the next call.
        if( img != null ) {
            g.drawImage(img, x, y, null);
            if( !img.contentsLost() )
                return img; // this already has the same pixel data as orig
        }
        else
            img = g.getDeviceConfiguration().createCompatibleVolatileImage( orig.getWidth(), orig.getHeight() );

        // we need to re-validate
        switch( img.validate( g.getDeviceConfiguration() ) ) {
            //  the surface is okay, but the image is new or its contents were lost,
            //  so the original is rendered into it below.
            case VolatileImage.IMAGE_OK: break;
            // the image was lost but has been restored. We need to render it to the backbuffer
            case VolatileImage.IMAGE_RESTORED:
                // Restored contents are undefined, so they fall through to be repainted from orig.
                break;
            // this is bad, we want to reallocate the VolatileImage
            case VolatileImage.IMAGE_INCOMPATIBLE:
                // Frees the old surface before replacing it.
                img.flush();
                img = g.getDeviceConfiguration().createCompatibleVolatileImage( orig.getWidth(), orig.getHeight() );
                break;
            default:
                // Some other error, at least we draw the original image
                AffineTransform at = new AffineTransform();
                at.translate(x, y);
                g.drawRenderedImage(orig, at);
                return img;
        }

        // render the original into the new VolatileImage
        Graphics2D gc = img.createGraphics();
        // The identity transform renders orig at 0,0 in the copy. Nothing is drawn to g here; the
        // refreshed copy shows on the next call.
        gc.drawRenderedImage( orig, affineTransform );
        gc.dispose();

        return img;
    }

    /**
     * Draws VolatileImage to the specified Graphics2D, re-validates the image if needed.
     * @param g     is Graphics with various rendering hints.
     * @param img   is current volatile image. It can be null.
     * @param orig  is the original image.
     *
     * @return      the volatile image - copy of the original image.
     */
    public static VolatileImage drawVolatileImage( Graphics2D g, VolatileImage img, int x, int y, Image orig ) {
        // orig must be fully loaded, because getWidth(null) and getHeight(null) return -1 until
        // the size is known.
        if( img != null ) {
            g.drawImage(img, x, y, null);
            if( !img.contentsLost() )
                return img; // nothing else need to be done.
        }
        else {
            img = g.getDeviceConfiguration().createCompatibleVolatileImage( orig.getWidth(null), orig.getHeight(null) );
        }

        // we need to re-validate
        switch( img.validate( g.getDeviceConfiguration() ) ) {
            //  the surface is okay, but the image is new or its contents were lost,
            //  so the original is rendered into it below.
            case VolatileImage.IMAGE_OK: break;
            // the image was lost but has been restored. We need to render it...
            case VolatileImage.IMAGE_RESTORED:
                break;
            // this is bad, we want to reallocate the VolatileImage
            case VolatileImage.IMAGE_INCOMPATIBLE:
                img.flush();
                img = g.getDeviceConfiguration().createCompatibleVolatileImage( orig.getWidth(null), orig.getHeight(null) );
                break;
            default:
                //  Some other error, at least we draw the original image
                g.drawImage( orig, x, y, null );
                return img;
        }

        // render the original into the new VolatileImage
        Graphics2D gc = img.createGraphics();
        gc.drawImage( orig, 0, 0, null );
        gc.dispose();

        return img;
    }

    /**
     * Create a VolatileImage compatible with the device of the given graphics.
     * @param g     rendering object is Graphics with various rendering hints.
     * @return      the new volatile image.
     */
    public static VolatileImage createVolatileImage( Graphics2D g, int width, int height ) {
        // The contents are undefined until rendered, and callers must validate before use.
        return g.getDeviceConfiguration().createCompatibleVolatileImage( width, height );
    }


}
