/*
 * Builds a panel that turns three single-band images, read as red, green and blue, into hue,
 * lightness and saturation images. The constructor does all the work in order. It reads the bands
 * and refuses unreadable files, unequal sizes or multi-band inputs. It then runs converteRGB2HLS,
 * shows the three results in tabs, writes them as PNGs through salvaImagem, and adds the tab pane
 * with one Manipulador per written file to ColorSpaceGui.imagensAbertas. Progress goes to the
 * shared JProgressBar through updateBarra at fixed percentages between steps, and sucesso is set
 * only after every step has finished.
 */
import java.awt.BorderLayout;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class RGB2HLS extends JPanel {
    /**
     * Progress bar handed in by the caller; every status update of the conversion goes to it, so
     * it must be assigned before updateBarra is first called, which is why the constructor sets it
     * in its first statement.
     */
    private JProgressBar barraStatus;
    /**
     * Stays false on every early return, including a failed save, so a caller can tell from
     * isSucesso whether the panel holds a finished, registered conversion.
     */
    private boolean sucesso = false;

    /**
     * Only percentages that are multiples of 5 reach the bar. For example, the per-row value 31 +
     * 40*i/hR with hR = 100 gives 32 at row 4, which is skipped, and 35 at row 10, which is shown.
     */
    private void updateBarra(String s, int n) {
        if (n % 5 == 0) {
            barraStatus.setString(s);
            barraStatus.setValue(n);
            // força atualizar a janela
            barraStatus.update(barraStatus.getGraphics());
        }
    }

    /**
     * Runs the whole conversion at construction time, so fileR, fileG and fileB must hold images
     * of equal size with one band each. On a read, size or band failure it shows a dialog, resets
     * the bar to 0 and returns before anything is added to the panel.
     */
    public RGB2HLS(File fileR, File fileG, File fileB, int tipoMetodo, JProgressBar barra) {
        barraStatus = barra;
        updateBarra("Preparando para Converter, Aguarde!", 5);

        BufferedImage[] src = new BufferedImage[3];
        BufferedImage[] dest = new BufferedImage[3];

        // abreImagem returns null when a read fails, so a missing or unreadable file is refused.
        src[0] = abreImagem(fileR);
        src[1] = abreImagem(fileG);
        src[2] = abreImagem(fileB);
        if (src[0] == null || src[1] == null || src[2] == null) {
            JOptionPane.showMessageDialog(this, "Não foi possivel realizar esta operação\nBanda ilegível ou em formato desconhecido!", "Erro: Leitura das bandas", JOptionPane.ERROR_MESSAGE);
            updateBarra("", 0);
            return;
        }

        // verificando se as imagens são ok
        int wR = src[0].getWidth();
        int hR = src[0].getHeight();
        int wG = src[1].getWidth();
        int hG = src[1].getHeight();
        int wB = src[2].getWidth();
        int hB = src[2].getHeight();

        // All the width and height comparisons must hold; any mismatch falls to the else branch at
        // the end, which reports the size error.
        if (wR == wG && wR == wB && hR == hG && hR == hB && wB == wG && hB == hG) {
            // Verificando nº bandas de RED
            int numBandas = src[0].getSampleModel().getNumBands();
            // The conversion reads only band 0 of each source, so an image with more bands is
            // refused rather than reduced to its first band.
            if (numBandas > 1) {
                String msgA = "Convertendo para HLS: ";
                String msgB = "\nImagem fornecida da banda vermelha *DEVE* ter 1 banda.";
                String msgC = "#bandas atual = " + numBandas;
                System.out.println(msgA + msgB + "\n" + msgC + ". Abortando...");
                JOptionPane.showMessageDialog(this, msgA + msgB + "\n" + msgC);
                updateBarra("", 0);
                return;
            }
            // Verificando nº bandas de GREEN
            numBandas = src[1].getSampleModel().getNumBands();
            if (numBandas > 1) {
                String msgA = "Convertendo para HLS: ";
                String msgB = "\nImagem fornecida da banda verde *DEVE* ter 1 banda.";
                String msgC = "#bandas atual = " + numBandas;
                JOptionPane.showMessageDialog(this, msgA + msgB + "\n" + msgC);
                updateBarra("", 0);
                return;
            }
            // Verificando nº bandas de BLUE
            numBandas = src[2].getSampleModel().getNumBands();
            if (numBandas > 1) {
                String msgA = "Convertendo para HLS: ";
                String msgB = "\nImagem fornecida da banda azul *DEVE* ter 1 banda.";
                String msgC = "#bandas atual = " + numBandas;
                JOptionPane.showMessageDialog(this, msgA + msgB + "\n" + msgC);
                updateBarra("", 0);
                return;
            }

            updateBarra("Convertendo imagem, Aguarde!", 25);
            this.setName("RGB-HLS: " + fileR.getName());

            // The conversion moves the bar from 30 up to at most 70, so the next update continues
            // from 70.
            dest = converteRGB2HLS(src);

            updateBarra("Criando a Interface grafica, Aguarde!", 70);
            //instanciando os Jlabel e colocando as imagens dentro deles
            this.setLayout(new BorderLayout());
            JLabel img1 = new JLabel(new ImageIcon(dest[0]));
            JLabel img2 = new JLabel(new ImageIcon(dest[1]));
            JLabel img3 = new JLabel(new ImageIcon(dest[2]));
            //insere contentor de abas
            JTabbedPane jTabbedPane1 = new JTabbedPane();
            // Tab order follows the converter's output order: index 0 is hue, 1 is lightness and 2
            // is saturation.
            jTabbedPane1.addTab("Hue", new JScrollPane(img1));
            jTabbedPane1.addTab("Lightness", new JScrollPane(img2));
            jTabbedPane1.addTab("Saturation", new JScrollPane(img3));
            this.add(jTabbedPane1);
            updateBarra("Criando a Interface grafica, Aguarde!", 75);

            // The saved files, not the in-memory images, feed the Manipulador objects below. On a
            // write failure the tabs stay visible, but nothing is registered and sucesso stays
            // false.
            File[] vFile = salvaImagem(dest, fileR.getName());
            if (vFile == null) return;
            //adicionando o novo manipulador de imagens, para poder converter
            Vector vect = new Vector();
            vect.add(jTabbedPane1);
            vect.add(new Manipulador(vFile[0], 0, 1.00f));
            vect.add(new Manipulador(vFile[1], 1, 1.00f));
            vect.add(new Manipulador(vFile[2], 2, 1.00f));
            ColorSpaceGui.imagensAbertas.add(vect);

            updateBarra("Imagem Convertida: RGB para HLS", 100);
            sucesso = true;

        } else {
            System.out.println("Bandas com dimensões diferentes!");
            JOptionPane.showMessageDialog(this, "Não foi possivel realizar esta operação\nTamanho diferente das bandas!", "Erro: Tamanho das bandas", JOptionPane.ERROR_MESSAGE);
            updateBarra("", 0);
        }

    }

    /**
     * Splits one image with at least three bands into three gray images, copying bands 0, 1 and 2
     * pixel by pixel into out[0], out[1] and out[2]. An image with fewer than three bands makes
     * the read of band 1 or 2 throw. Samples wider than 8 bits keep only their low byte in the
     * byte-backed gray rasters.
     */
    public BufferedImage[] separaRGB(BufferedImage src) {
        BufferedImage[] out = new BufferedImage[3];
        int w = src.getWidth();
        int h = src.getHeight();

        // h = # linhas,  w = # colunas

        int tipo = BufferedImage.TYPE_BYTE_GRAY;

        out[0] = new BufferedImage(w, h, tipo);
        out[1] = new BufferedImage(w, h, tipo);
        out[2] = new BufferedImage(w, h, tipo);

        Raster rSrc = src.getRaster();
        WritableRaster wrRed = out[0].getRaster();
        WritableRaster wrGreen = out[1].getRaster();
        WritableRaster wrBlue = out[2].getRaster();

        int nc1, nc2, nc3; // 3 bandas (R,G,B)

        for (int lin = 0; lin < h; lin++) {
            for (int col = 0; col < w; col++) {
                // lendo os pixels(bandas) da imagem src e colocando o valor encontrado
                nc1 = rSrc.getSample(col, lin, 0);
                nc2 = rSrc.getSample(col, lin, 1);
                nc3 = rSrc.getSample(col, lin, 2);
                // gravando os pixels(bandas) na imagem de saida
                wrRed.setSample(col, lin, 0, nc1);
                wrGreen.setSample(col, lin, 0, nc2);
                wrBlue.setSample(col, lin, 0, nc3);
            }
        }
        return out;
    }

    /**
     * Converts equal-sized single-band red, green and blue images pixel by pixel into hue,
     * lightness and saturation gray images. Each channel is scaled to 0..1, lightness is the mean
     * of the largest and smallest channel, and hue in degrees 0..360 is rescaled to 0..255 for
     * storage.
     */
    public BufferedImage[] converteRGB2HLS(BufferedImage[] src) {
        // UNDEFINED, 360, marks a pixel whose three channels are equal. After scaling it is stored
        // as 255, so gray pixels come out white in the hue image.
        double hue = 0, UNDEFINED = 360.0;

        double lightness; //L
        double saturation; //S
        int ncR, ncG, ncB;
        double dcR, dcG, dcB = 0;
        BufferedImage[] out = new BufferedImage[3];
        int wR = src[0].getWidth();
        int hR = src[0].getHeight();

        // h = # linhas,  w = # colunas

        int tipo = BufferedImage.TYPE_BYTE_GRAY;

        BufferedImage biHue = new BufferedImage(wR, hR, tipo);
        BufferedImage biLig = new BufferedImage(wR, hR, tipo);
        BufferedImage biSat = new BufferedImage(wR, hR, tipo);

        Raster srcR = src[0].getRaster();
        Raster srcG = src[1].getRaster();
        Raster srcB = src[2].getRaster();
        WritableRaster wrHue = biHue.getRaster();
        WritableRaster wrLig = biLig.getRaster();
        WritableRaster wrSat = biSat.getRaster();
        updateBarra("Convertendo imagem, Aguarde!", 30);
        System.out.println("Convertendo imagem...");
        double max, min;
        double delta;
        // Counts achromatic pixels for the console report after the loop.
        int contaUNDEFINED = 0;

        for (int i = 0; i < hR; i++) {
            //colocando na barra de Status do programa
            updateBarra("Convertendo imagem, Aguarde!", 31 + (40 * i / hR));
            for (int j = 0; j < wR; j++) {
                ncR = srcR.getSample(j, i, 0); // banda 0

                ncG = srcG.getSample(j, i, 0); // banda 0
                ncB = srcB.getSample(j, i, 0); // banda 0

                // converte amostras para valores entre 0..1
                dcR = ncR / 255.0d;
                dcG = ncG / 255.0d;
                dcB = ncB / 255.0d;
                //encontrando o min e max de cada pixel.
                max = dcR;

                if (max < dcG) max = dcG;
                if (max < dcB) max = dcB;
                min = dcR;

                if (min > dcG) min = dcG;
                if (min > dcB) min = dcB;

                //Obtendo a "Intensidade" (Lightness)
                lightness = (max + min) / 2.0d;

                // Equal channels make delta zero, so this branch keeps both the saturation and the
                // hue formulas from dividing by it.
                if (max == min) {
                    saturation = 0d;
                    hue = UNDEFINED;
                    contaUNDEFINED++;
                } else {
                    // Obtendo a "Saturação" (Saturation)
                    delta = max - min; //calculo do delta
                    // Both formulas keep saturation in 0..1. Up to lightness 0.5 the denominator
                    // max+min is positive because max > min >= 0, and above it 2-max-min stays
                    // positive because max+min < 2 when the channels differ. Example: R=255,
                    // G=128, B=0 gives max 1, min 0 and lightness 0.5, so saturation = 1/1 = 1.
                    if (lightness <= 0.5d) {
                        saturation = delta / ( max + min);
                    } else {
                        saturation = delta / ( 2 - max - min);
                    }

                    //Obtendo o "Tonalidade" (Hue)
                    if (dcR == max) {
                        hue = (dcG - dcB) / (delta);
                    } else {
                        if (dcG == max) {
                            hue = 2 + (dcB - dcR) / (delta);
                        } else {
                            if (dcB == max) {
                                hue = 4 + (dcR - dcG) / (delta);
                            }
                        }
                    }//hue
                    if (hue != UNDEFINED) {
                        hue *= 60;//multiplicando por 360/6.
                    }

                    // A red maximum with green below blue gives a negative sector, which wraps
                    // into 0..360. For R=255, G=0, B=128 the sector -0.502 becomes -30.1 degrees
                    // and then 329.9.
                    if (hue < 0) {
                        hue += 360.0;
                    }
                }
                // The cast truncates toward zero and turns values above 127 negative, but
                // setSample on these byte rasters keeps only the low 8 bits, so 200 is stored back
                // as 200. Example: 30.1 degrees gives 30.1/360*255 = 21.3, stored as 21, and
                // lightness 0.5 gives 127.5, stored as 127.
                byte bHue=(byte)((hue/360.0) * 255.0);
                byte bLight =(byte) (lightness * 255.0);
                byte bSatur =(byte)(saturation * 255.0);

                wrHue.setSample(j, i, 0, bHue);
                wrLig.setSample(j, i, 0, bLight);
                wrSat.setSample(j, i, 0, bSatur);

            }
        }
        // The constructor's tabs and salvaImagem's _H, _L and _S file names rely on this order of
        // hue, lightness and saturation.
        out[0] = biHue;
        out[1] = biLig;
        out[2] = biSat;
        System.out.println("contaUNDEFINED = "+contaUNDEFINED);
        return out;
    }

    /**
     * Names each file from the text before the first dot of the input name. For example,
     * "foto.x.tif" becomes "foto_HLS_H.png". The files go into the relative "imagens" folder; a
     * write error is reported and null returned.
     */
    public File[] salvaImagem(BufferedImage[] dest, String nomeArquivo) {
        File[] vFile = new File[3];
        int i;
        String prefixo, search = ".";
        i = nomeArquivo.indexOf(search);
        // nome sem extensão é usado inteiro
        prefixo = i >= 0 ? nomeArquivo.substring(0, i) : nomeArquivo;
        // Files are written one after another in H, L, S order; if a later write throws, the
        // earlier files remain on disk while null is still returned.
        try {
            updateBarra("Salvando as Imagens, Aguarde!", 80);
            // The path is relative, so it resolves against the process working directory.
            String nome = "imagens/" + prefixo + "_HLS_H.png";
            System.out.println("\nGravou arquivo -> " + nome + "\n");

            vFile[0] = new File(nome);
            ImageIO.write(dest[0], "png", vFile[0]);
            updateBarra("Salvando as Imagens, Aguarde!", 85);
            nome = "imagens/" + prefixo + "_HLS_L.png";
            System.out.println("\nGravou arquivo -> " + nome + "\n");
            vFile[1] = new File(nome);
            ImageIO.write(dest[1], "png", vFile[1]);
            updateBarra("Salvando as Imagens, Aguarde!", 90);
            nome = "imagens/" + prefixo + "_HLS_S.png";
            System.out.println("\nGravou arquivo -> " + nome + "\n");
            vFile[2] = new File(nome);
            ImageIO.write(dest[2], "png", vFile[2]);
        } catch (IOException e) {
            System.out.println("Problema gravando arquivo. ");
            JOptionPane.showMessageDialog(this, "Não foi possivel gravar o resultado em imagens/!", "Erro: Gravação", JOptionPane.ERROR_MESSAGE);
            updateBarra("", 0);
            return null;
        }
        return vFile;
    }

    /**
     * Returns null both when ImageIO finds no reader for the file and when reading throws, since
     * every Exception is caught; the constructor's null check handles both cases.
     */
    private BufferedImage abreImagem(File aFile) {
        BufferedImage imagem = null;
        //abrir imagem
        try {
            imagem = ImageIO.read(aFile);
        } catch (Exception e) {
            System.out.println("abreImagens: Problema lendo '" + aFile + "'.");
        }
        return imagem;
    }

    public boolean isSucesso() {
        return sucesso;
    }
}
