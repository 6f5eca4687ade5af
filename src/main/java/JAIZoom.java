/*
 * Loads an image file through JAI, resamples it by separate horizontal and vertical factors with
 * an interpolation chosen by code, and returns the result as a BufferedImage.
 */
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.Interpolation;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;

public class JAIZoom
{

    public static final BufferedImage Zoom (String aFile, float afatorX, float afatorY, int atipoInter)
    {
        PlanarImage pImage = null;
        Interpolation interp = null;

        try
        {
            pImage = JAI.create ("fileload", aFile);
            System.out.println ("[ JAIZoom ][ Carregando imagem '" + aFile + "']");
        }
        catch (Exception e)
        {
            // Arquivo problema...
            System.out.println ("[ JAIZoom ][ Arquivo " + aFile + " com problemas.]");
            // A load failure ends the whole Java process with status 0, so callers never see an
            // exception from here.
            System.exit (0);
        }

        switch (atipoInter)
        {
            case 1: //INTERP_NEAREST
                interp = Interpolation.getInstance (Interpolation.INTERP_NEAREST);
                System.out.println ("[ JAIZoom ][ Interpolador usado ==> INTERP_NEAREST]");
                break;
            case 2: //INTERP_BILINEAR
                interp = Interpolation.getInstance (Interpolation.INTERP_BILINEAR);
                System.out.println ("[ JAIZoom ][ Interpolador usado ==> INTERP_BILINEAR]");
                break;
            case 3: //INTERP_BICUBIC
                interp = Interpolation.getInstance (Interpolation.INTERP_BICUBIC);
                System.out.println ("[ JAIZoom ][ Interpolador usado ==> INTERP_BICUBIC]");
                break;
            case 4: //INTERP_BICUBIC_2
                interp = Interpolation.getInstance (Interpolation.INTERP_BICUBIC_2);
                System.out.println ("[ JAIZoom ][ Interpolador usado ==> INTERP_BICUBIC_2]");
                break;
        }

        System.out.println ("[ JAIZoom ][ Fator x:" + afatorX + " Fator y:" + afatorY + "]");

        // Scale reads its parameters in this order: x factor, y factor, x shift, y shift,
        // interpolation; factors of 2.0 and 0.5 turn a 100x80 image into about 200x40, with no
        // shift.
        ParameterBlock pb = new ParameterBlock ();
        pb.addSource (pImage); // Imagem de Origem
        pb.add (afatorX); // Fator de escala x
        pb.add (afatorY); // Fator de escala y
        pb.add (0.0F); // Desloc. na horizontal
        pb.add (0.0F); // delocal. na vertical
        pb.add (interp); // Tipo de Interpolação

        pImage = JAI.create ("Scale", pb, null);
        // Converting here computes the whole scaled image and copies it into a BufferedImage.
        return pImage.getAsBufferedImage ();
    }
}
