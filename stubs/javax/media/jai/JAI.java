/*
 * Stand-in for Java Advanced Imaging, which no package registry here serves. It holds only the
 * two operations that JAIZoom calls, "fileload" and "Scale", done with ImageIO and the JDK's
 * AffineTransformOp.
 */
package javax.media.jai;

import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class JAI {

    private JAI() {
    }

    /** "fileload": reads the file named by parametro; throws when it cannot be read. */
    public static PlanarImage create(String operacao, Object parametro) {
        // Ignores operacao, unlike JAI, which picks the operation by name.
        try {
            BufferedImage imagem = ImageIO.read(new File((String) parametro));
            if (imagem == null) {
                throw new IllegalArgumentException("Formato não reconhecido: " + parametro);
            }
            return new PlanarImage(imagem);
        } catch (IOException e) {
            throw new IllegalArgumentException("Não foi possível ler " + parametro, e);
        }
    }

    /**
     * "Scale": the block holds the source and then x factor, y factor, x translation, y
     * translation (not used: always 0 here) and the Interpolation. The result is round(w * fx) by
     * round(h * fy) and keeps the source's bands and sample type.
     */
    public static PlanarImage create(String operacao, ParameterBlock pb, RenderingHints dicas) {
        BufferedImage fonte = ((PlanarImage) pb.getSource(0)).getAsBufferedImage();
        float fx = pb.getFloatParameter(0);
        float fy = pb.getFloatParameter(1);
        // dicas is ignored here; JAI applies these rendering hints.
        Interpolation interp = (Interpolation) pb.getObjectParameter(4);

        int w = Math.round(fonte.getWidth() * fx);
        int h = Math.round(fonte.getHeight() * fy);
        BufferedImage destino = new BufferedImage(fonte.getColorModel(),
                fonte.getRaster().createCompatibleWritableRaster(w, h),
                fonte.isAlphaPremultiplied(), null);
        AffineTransformOp op = new AffineTransformOp(AffineTransform.getScaleInstance(fx, fy),
                interp.getTipoAffine());
        op.filter(fonte, destino);
        return new PlanarImage(destino);
    }
}
