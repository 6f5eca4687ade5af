/*
 * Builds a panel that turns three single-band images, read as red, green and blue, into intensity,
 * hue and saturation images using java.awt.Color's RGB-to-HSB conversion. The constructor runs
 * everything in order. It reads the bands and refuses unreadable files, unequal sizes or
 * multi-band inputs. It then calls converteRGB2IHS, shows the results in tabs, writes them as PNGs
 * through salvaImagem, and adds the tab pane with one Manipulador per written file to
 * ColorSpaceGui.imagensAbertas. Progress goes to the shared JProgressBar through updateBarra, and
 * sucesso becomes true only when all steps finish.
 */
import java.awt.BorderLayout;
import java.awt.Color;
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

public class RGB2IHS extends JPanel {
    /**
     * Must be assigned before updateBarra is first called, which is why the constructor sets it
     * first.
     */
    private JProgressBar barraStatus;
    /**
     * Remains false after any refusal or failed save, and is read through isSucesso.
     */
    private boolean sucesso = false;

    /**
     * Only multiples of 5 are shown, so most of the per-row values from the conversion loop are
     * skipped.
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
     * Does the whole conversion at construction time. On a read, size or band failure it shows a
     * dialog, resets the bar to 0 and returns with nothing added to the panel.
     */
    public RGB2IHS(File fileR, File fileG, File fileB, int tipoMetodo, JProgressBar barra) {
        barraStatus = barra;
        updateBarra("Preparando para Converter, Aguarde!", 5);

        BufferedImage[] src = new BufferedImage[3];
        BufferedImage[] dest = new BufferedImage[3];

        // A read failure yields null here, and the conversion is refused.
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

        // Any width or height mismatch falls to the else branch, which reports the size error.
        if (wR == wG && wR == wB && hR == hG && hR == hB && wB == wG && hB == hG) {
            // Verificando nº bandas de RED
            int numBandas = src[0].getSampleModel().getNumBands();
            // Only band 0 of each source is read during conversion, so multi-band inputs are
            // refused here.
            if (numBandas > 1) {
                String msgA = "Convertendo para IHS: ";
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
                String msgA = "Convertendo para IHS: ";
                String msgB = "\nImagem fornecida da banda verde *DEVE* ter 1 banda.";
                String msgC = "#bandas atual = " + numBandas;
                JOptionPane.showMessageDialog(this, msgA + msgB + "\n" + msgC);
                updateBarra("", 0);
                return;
            }
            // Verificando nº bandas de BLUE
            numBandas = src[2].getSampleModel().getNumBands();
            if (numBandas > 1) {
                String msgA = "Convertendo para IHS: ";
                String msgB = "\nImagem fornecida da banda azul *DEVE* ter 1 banda.";
                String msgC = "#bandas atual = " + numBandas;
                JOptionPane.showMessageDialog(this, msgA + msgB + "\n" + msgC);
                updateBarra("", 0);
                return;
            }
            updateBarra("Convertendo imagem, Aguarde!", 25);
            this.setName("RGB-IHS: " + fileR.getName());
            // The conversion moves the bar from 30 up to at most 70.
            dest = converteRGB2IHS(src);

            updateBarra("Criando a Interface grafica, Aguarde!", 70);
            //instanciando os Jlabel e colocando as imagens dentro deles
            JLabel img1 = new JLabel(new ImageIcon(dest[0]));
            JLabel img2 = new JLabel(new ImageIcon(dest[1]));
            JLabel img3 = new JLabel(new ImageIcon(dest[2]));
            //insere contentor de abas
            JTabbedPane jTabbedPane1 = new JTabbedPane();
            jTabbedPane1.addTab("Intensity", new JScrollPane(img1));
            jTabbedPane1.addTab("Hue", new JScrollPane(img2));
            jTabbedPane1.addTab("Saturation", new JScrollPane(img3));
            // The layout is set after the tabs are built but before add, so the pane lands in the
            // BorderLayout center.
            this.setLayout(new BorderLayout());
            this.add(jTabbedPane1);
            updateBarra("Criando a Interface grafica, Aguarde!", 75);

            // On a write failure the tabs stay shown, but nothing is registered and sucesso stays
            // false.
            File[] vFile = salvaImagem(dest, fileR.getName());
            if (vFile == null) return;
            //adicionando o novo manipulador de imagens, para poder converter novamente
            Vector vect = new Vector();
            vect.add(jTabbedPane1);
            vect.add(new Manipulador(vFile[0], 0, 1.00f));
            vect.add(new Manipulador(vFile[1], 1, 1.00f));
            vect.add(new Manipulador(vFile[2], 2, 1.00f));
            ColorSpaceGui.imagensAbertas.add(vect);

            updateBarra("Imagem Convertida: RGB para IHS", 100);
            sucesso = true;

        } else {
            System.out.println("Bandas com dimensões diferentes!");
            JOptionPane.showMessageDialog(this, "Não foi possivel realizar esta operação\nTamanho diferente das bandas!", "Erro: Tamanho das bandas", JOptionPane.ERROR_MESSAGE);
            updateBarra("", 0);
        }

    }

    /**
     * Copies bands 0, 1 and 2 of one image into three gray images; a source with fewer than three
     * bands makes a band read throw.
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

                nc1 = rSrc.getSample(col, lin, 0);
                nc2 = rSrc.getSample(col, lin, 1);
                nc3 = rSrc.getSample(col, lin, 2);

                wrRed.setSample(col, lin, 0, nc1);
                wrGreen.setSample(col, lin, 0, nc2);
                wrBlue.setSample(col, lin, 0, nc3);
            }
        }
        return out;

    }


    /**
     * Returns intensity, hue and saturation images in that order, matching the tab labels and the
     * _I, _H and _S file names.
     */
    public BufferedImage[] converteRGB2IHS(BufferedImage[] src) {
        BufferedImage[] out = new BufferedImage[3];

        //Verifica se dimensões das bandas são iguais.

        int wR = src[0].getWidth();
        int hR = src[0].getHeight();
        int wG = src[1].getWidth();
        int hG = src[1].getHeight();
        int wB = src[2].getWidth();
        int hB = src[2].getHeight();

        // Repeats the constructor's size check for direct callers; a mismatch prints a message and
        // ends the whole JVM through System.exit(0).
        if (wR != wB || wR != wG || hR != hB || hR != hG || wB != wG || hB != hG) {
            System.out.println("Bandas com dimensões diferentes! Abortando...");
            System.exit(0);
        }

        int tipo = BufferedImage.TYPE_BYTE_GRAY;

        BufferedImage biInt = new BufferedImage(wR, hR, tipo);
        BufferedImage biHue = new BufferedImage(wR, hR, tipo);
        BufferedImage biSat = new BufferedImage(wR, hR, tipo);


        Raster srcR = src[0].getRaster();
        Raster srcG = src[1].getRaster();
        Raster srcB = src[2].getRaster();
        WritableRaster wrInt = biInt.getRaster();
        WritableRaster wrHue = biHue.getRaster();
        WritableRaster wrSat = biSat.getRaster();

        System.out.println("Convertendo imagem...");
        updateBarra("Convertendo imagem, Aguarde!", 30);
        for (int i = 0; i < hR; i++) {
            // Rows map onto 31..70 percent, and updateBarra shows only the multiples of 5.
            updateBarra("Convertendo imagem, Aguarde!", 31 + (40 * i / hR));
            for (int j = 0; j < wR; j++) {
                int r, g, b;

                r = srcR.getSample(j, i, 0); // band 0
                g = srcG.getSample(j, i, 0); // band 0
                b = srcB.getSample(j, i, 0); // band 0
                // convertendo de vermelho, verde e azul para intensidade, matiz e saturação
                float[] values = Color.RGBtoHSB(r, g, b, null);
                // The indices are reordered so that intensity comes from values[2], hue from
                // values[0] and saturation from values[1]. For the example pixel, 0.084*255 = 21.3
                // is stored as 21. The byte cast turns 255 into -1, which the byte raster stores
                // back as 255.
                byte bInten=(byte) (values[2] * 255.0f);
                byte bHue = (byte) (values[0] * 255.0f);
                byte bSatur= (byte) (values[1] * 255.0f);

                wrInt.setSample(j, i, 0, bInten);
                wrHue.setSample(j, i, 0, bHue);
                wrSat.setSample(j, i, 0, bSatur);


            }
        }//for i

        out[0] = biInt;
        out[1] = biHue;
        out[2] = biSat;

        return out;
    }

    /**
     * Splits the name at its first dot and writes three PNGs into the relative "imagens" folder.
     * An IOException is reported and null returned.
     */
    public File[] salvaImagem(BufferedImage[] dest, String nomeArquivo) {
        File[] vFile = new File[3];
        int i;
        String prefixo, search = ".";
        i = nomeArquivo.indexOf(search);
        // nome sem extensão é usado inteiro
        prefixo = i >= 0 ? nomeArquivo.substring(0, i) : nomeArquivo;
        // Writes proceed in I, H, S order; if a later write throws, earlier files stay on disk and
        // null is returned.
        try {
            updateBarra("Salvando as Imagens, Aguarde!", 80);
            // The path is relative to the process working directory, and only the text before the
            // name's first dot is kept.
            String nome = "imagens/" + prefixo + "_IHS_I.png";
            System.out.println("\nGravou arquivo -> " + nome + "\n");
            vFile[0] = new File(nome);
            ImageIO.write(dest[0], "png", vFile[0]);

            updateBarra("Salvando as Imagens, Aguarde!", 85);
            nome = "imagens/" + prefixo + "_IHS_H.png";
            System.out.println("\nGravou arquivo -> " + nome + "\n");
            vFile[1] = new File(nome);
            ImageIO.write(dest[1], "png", vFile[1]);

            updateBarra("Salvando as Imagens, Aguarde!", 90);
            nome = "imagens/" + prefixo + "_IHS_S.png";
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
     * Yields null both when ImageIO has no reader for the file and when reading throws, because
     * every Exception is caught.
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
