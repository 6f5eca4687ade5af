/*
 * Loads a grayscale image, or takes one already in memory, and builds a 256-bin histogram of its
 * first band. It then produces gray-level transformations of that image on request. Both
 * constructors fill hist and max_hist the same way. aplicarMetodo reads hist and src to build a
 * new TYPE_BYTE_GRAY image chosen by name: histogram equalization, min-max stretch, log, square
 * root, a stretch trimmed by one standard deviation, or the source as it is. Only band 0 is read,
 * so a color input is handled through its first channel.
 */
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.File;

import javax.imageio.ImageIO;

public class Equaliza {

    BufferedImage src;
    int w, h;
    /**
     * One counter per 8-bit gray level; a sample outside 0 to 255 would index past the array and
     * throw.
     */
    int[] hist = new int[256];
    int max_hist = 0;

    public Equaliza(File file) {
        this.src = null;
        try {
            src = ImageIO.read(file);
        } catch (Exception e) {
            System.out.println("Erro lendo arquivo: " + file.getName());
        }
        // src stays null after an exception, and ImageIO.read gives null for an unknown format
        if (src == null) {
            throw new IllegalArgumentException("Erro lendo arquivo: " + file.getName());
        }
        Raster srcR = src.getRaster();
        w = src.getWidth();
        h = src.getHeight();

        // Gera histograma
        int nc;
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                nc = srcR.getSample(j, i, 0);
                hist[nc]++;
            }
        }
        for (int i = 0; i < 256; i++) {
            if (hist[i] > max_hist) {
                max_hist = hist[i];
            }
        }
    }
    
    /**
     * Same histogram pass as the file constructor, without reading from disk; img is kept by
     * reference, so "Imagem" later returns this same object.
     */
    public Equaliza(BufferedImage img){
        this.src = img;

        Raster srcR = src.getRaster();
        w = src.getWidth();
        h = src.getHeight();

        // Gera histograma
        int nc;
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                nc = srcR.getSample(j, i, 0);
                hist[nc]++;
            }
        }
        for (int i = 0; i < 256; i++) {
            if (hist[i] > max_hist) {
                max_hist = hist[i];
            }
        }
    }

    /**
     * Picks the transform by exact, case-sensitive match on opcao, which must be non-null. It
     * returns a new w by h gray image, src itself for "Imagem", or null for any other name.
     */
    public BufferedImage aplicarMetodo(String opcao) {
        
        Raster srcR = src.getRaster();

        System.out.println("Metodo de equalizacao: " + opcao);
        if (opcao.equals("Equaliza")) {
            int[] histoEq = new int[256];
            double soma = 0;
            int tipo = BufferedImage.TYPE_BYTE_GRAY;
            BufferedImage eqlImage = new BufferedImage(w, h, tipo);

            WritableRaster eqlWR = eqlImage.getRaster();

            // Soma acumulada do histograma e normalizacao do resultado
            int dim = w * h;
            // For each level i, the cumulative share of pixels at or below i is rebuilt from
            // scratch and scaled to 0..255 with rounding. With four pixels, two at 0 and two at
            // 255, level 0 maps to (int)(127.5 + 0.5) = 128 and level 255 maps to 255.
            for (int i = 0; i < 256; i++) {
                soma = 0;
                for (int j = 0; j <= i; j++) {
                    soma += (double) hist[j] / dim;
                }
                histoEq[i] = (int) (255.0 * soma + 0.5);
            }

            // Transfere os pixels aplicando-lhes a equalizaçao
            int pixelOut;
            for (int i = 0; i < h; i++) {
                for (int j = 0; j < w; j++) {
                    int nc = srcR.getSample(j, i, 0);
                    pixelOut = histoEq[nc];
                    eqlWR.setSample(j, i, 0, pixelOut);
                }
            }
            return eqlImage;
        } else if (opcao.equals("MiniMaxi")) {
            double autoScale = 0;
            int grayMax = 255;
            int grayMin = 0;
            int sMin = 255;
            int sMax = 0;
            int nc;
            int tipo = BufferedImage.TYPE_BYTE_GRAY;
            BufferedImage autoImage = new BufferedImage(w, h, tipo);

            WritableRaster autoWR = autoImage.getRaster();

            for (int i = 0; i < h; i++) {
                for (int j = 0; j < w; j++) {
                    nc = srcR.getSample(j, i, 0);
                    sMax = Math.max(nc, sMax);
                    sMin = Math.min(nc, sMin);
                }
            }

            // A flat image would divide by zero, so a scale of 1 is used instead; every pixel then
            // gives nc minus sMin = 0, and the output is all black.
            if (sMax - sMin != 0) {
                autoScale = (double) (grayMax - grayMin) / (sMax - sMin);
            } else {
                autoScale = 1.0;
            }

            int pixelOut;
            for (int i = 0; i < h; i++) {
                for (int j = 0; j < w; j++) {
                    nc = srcR.getSample(j, i, 0);
                    // Maps sMin to 0 and sMax to 255 linearly; with sMin 55 and sMax 140 the scale
                    // is 3, so a sample of 100 becomes 3 × 45 = 135.
                    pixelOut = (int) (autoScale * (nc - sMin) + grayMin);
                    autoWR.setSample(j, i, 0, pixelOut);
                }
            }
            return autoImage;
        } else if (opcao.equals("Log")) {
            // 31.875 times log2(256) = 8 equals 255, so the brightest sample reaches the top. A
            // sample of 15 gives 31.875 × 4 = 127.5, truncated to 127. The plus one keeps sample 0
            // at log2(1) = 0.
            double c = 31.875;
            int grayMax = 255;
            int grayMin = 0;
            int nc;
            int tipo = BufferedImage.TYPE_BYTE_GRAY;
            BufferedImage logImage = new BufferedImage(w, h, tipo);

            WritableRaster logWR = logImage.getRaster();

            // Transfere os pixels aplicando-lhes o log
            double val;
            int pixelOut;
            for (int i = 0; i < h; i++) {
                for (int j = 0; j < w; j++) {
                    nc = srcR.getSample(j, i, 0);
                    val = c * log2(nc + 1);
                    pixelOut = (int) (val);

                    if (pixelOut < grayMin) {
                        pixelOut = grayMin;
                    } else if (pixelOut > grayMax) {
                        pixelOut = grayMax;
                    }
                    logWR.setSample(j, i, 0, pixelOut);
                }
            }
            return logImage;
        } else if (opcao.equals("Raiz")) {
            // c escolhido para que pixels iguais a grayMax continuem em grayMax
            double c = 16;
            int grayMax = 255;
            int grayMin = 0;
            int nc;
            int tipo = BufferedImage.TYPE_BYTE_GRAY;
            BufferedImage raizImage = new BufferedImage(w, h, tipo);

            WritableRaster raizWR = raizImage.getRaster();

            // Transfere os pixels aplicando-lhes o sqrt
            double val;
            int pixelOut;
            for (int i = 0; i < h; i++) {
                for (int j = 0; j < w; j++) {
                    nc = srcR.getSample(j, i, 0);
                    // A sample of 64 becomes 16 × 8 = 128, so dark levels are brightened more than
                    // bright ones.
                    val = c * Math.sqrt(nc);
                    pixelOut = (int) (val);

                    if (pixelOut < grayMin) {
                        pixelOut = grayMin;
                    } else if (pixelOut > grayMax) {
                        pixelOut = grayMax;
                    }
                    raizWR.setSample(j, i, 0, pixelOut);
                }
            }
            return raizImage;
        } else if (opcao.equals("Porcentagem")) {
            int sMax = 0;
            int sMin = 255;
            int nc;
            int grayMax = 255;
            double dVAR = 0;
            long total = 0;
            long sum_sqr = 0;
            long sum = 0;

            for (int i = 0; i < h; i++) {
                for (int j = 0; j < w; j++) {
                    nc = srcR.getSample(j, i, 0);
                    sMax = Math.max(nc, sMax);
                    sMin = Math.min(nc, sMin);

                    sum += nc;
                    sum_sqr += nc * nc;
                    total++;
                }
            }

            // Mean and variance come from the running sums, with variance as E[x²] minus the
            // squared mean; this gives the standard deviation used to trim the range.
            double dMEAN = (double) sum / total;
            double dSECOND = (double) sum_sqr / total;
            dVAR = dSECOND - (dMEAN * dMEAN);
            double dDESVP = Math.sqrt(dVAR);

            // Pulls each end of the observed range inward by one standard deviation, truncated;
            // with range 10 to 200 and deviation 40.5, the new bounds are 50 and 159.
            sMax = (int) (sMax - dDESVP);
            sMin = (int) (sMin + dDESVP);

            int tipo = BufferedImage.TYPE_BYTE_GRAY;
            BufferedImage percentImage = new BufferedImage(w, h, tipo);

            WritableRaster percentWR = percentImage.getRaster();

            double val;
            int pixelOut;
            int den = sMax - sMin;
            for (int i = 0; i < h; i++) {
                for (int j = 0; j < w; j++) {
                    nc = srcR.getSample(j, i, 0);
                    
                    // Samples outside the trimmed range are clamped first, so the stretch stays
                    // within 0 to grayMax. In the example above, den is 109 and a sample of 100
                    // maps to (int)(255 × 50 / 109) = 116.
                    if(nc < sMin) {
                        nc = sMin;
                    } else if(nc > sMax) {
                        nc = sMax;
                    }
                    
                    val = grayMax * (double) (nc - sMin) / den;
                    pixelOut = (int) (val);
                    
                    percentWR.setSample(j, i, 0, pixelOut);
                }
            }
            
            return percentImage;
        } else if (opcao.equals("Imagem")) {
            return src;
        }
        return null;
    }

    /**
     * Base-2 logarithm, computed as the ratio of natural logs.
     */
    public static double log2(double d) {
        return Math.log(d) / Math.log(2.0);
    }
}
