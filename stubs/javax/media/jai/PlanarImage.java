/*
 * Stand-in for Java Advanced Imaging's PlanarImage: the image that JAI.create hands back, held
 * whole in memory.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;

public class PlanarImage {

    private final BufferedImage imagem;

    PlanarImage(BufferedImage imagem) {
        this.imagem = imagem;
    }

    public BufferedImage getAsBufferedImage() {
        return imagem;
    }
}
