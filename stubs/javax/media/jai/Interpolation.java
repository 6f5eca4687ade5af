/*
 * Stand-in for Java Advanced Imaging's Interpolation: only the four kinds that JAIZoom asks for,
 * each mapped onto the interpolation of the JDK's AffineTransformOp.
 */
package javax.media.jai;

import java.awt.image.AffineTransformOp;

public class Interpolation {

    public static final int INTERP_NEAREST = 0;
    public static final int INTERP_BILINEAR = 1;
    public static final int INTERP_BICUBIC = 2;
    public static final int INTERP_BICUBIC_2 = 3;

    private final int tipoAffine;

    private Interpolation(int tipoAffine) {
        this.tipoAffine = tipoAffine;
    }

    public static Interpolation getInstance(int tipo) {
        switch (tipo) {
            case INTERP_NEAREST:
                return new Interpolation(AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
            case INTERP_BILINEAR:
                return new Interpolation(AffineTransformOp.TYPE_BILINEAR);
            case INTERP_BICUBIC:
            // Both bicubic kinds act alike here, unlike JAI's distinct kernels.
            case INTERP_BICUBIC_2:
                return new Interpolation(AffineTransformOp.TYPE_BICUBIC);
            default:
                throw new IllegalArgumentException("Interpolação desconhecida: " + tipo);
        }
    }

    int getTipoAffine() {
        return tipoAffine;
    }
}
