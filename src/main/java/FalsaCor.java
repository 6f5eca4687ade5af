/*
 * Builds a false-color RGB picture from three same-sized grayscale bands: the first band's samples
 * go to red, the second to green and the third to blue. The constructor reads the three files and
 * reports each unreadable one in a dialog. It then checks the sizes and merges the bands row by
 * row, advancing the shared progress bar as it goes. Finally it shows the result in this scroll
 * pane and writes it as a PNG under imagens/. isSucesso reports whether that whole path finished;
 * criaFalsa does the same merge on images already in memory, with no checks.
 */
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;

public class FalsaCor extends JScrollPane {
    
    private JProgressBar barraStatus;
    private boolean sucesso;
    
    /**
     * Only multiples of 5 reach the bar, which limits repaints. The direct update call paints the
     * bar right away while the pixel loop is still running.
     */
    private void updateBarra(String txt, int percent) {
        if(percent %5 == 0) {
            this.barraStatus.setString(txt);
            this.barraStatus.setValue(percent);
            this.barraStatus.update(this.barraStatus.getGraphics());
        }
    }
    /**
     * The size is taken from src1 alone, so src2 and src3 must be at least as large or getSample
     * throws.
     */
    public static BufferedImage criaFalsa(BufferedImage src1, BufferedImage src2, BufferedImage src3) {

        BufferedImage dest = null;

        int w = src1.getWidth();
        int h = src1.getHeight();
        // In a TYPE_3BYTE_BGR image the raster bands follow the RGB color model order, so band 0
        // is red even though the bytes are stored blue first.
        int tipo = BufferedImage.TYPE_3BYTE_BGR;
        dest = new BufferedImage(w, h, tipo);

        Raster srcR1 = src1.getRaster();
        Raster srcR2 = src2.getRaster();
        Raster srcR3 = src3.getRaster();

        WritableRaster destWR = dest.getRaster();

        int nc1;
        int nc2;
        int nc3;

        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                nc1 = srcR1.getSample(j, i, 0);
                nc2 = srcR2.getSample(j, i, 0);
                nc3 = srcR3.getSample(j, i, 0);

                destWR.setSample(j, i, 0, nc1); //Vermelho
                destWR.setSample(j, i, 1, nc2); //Verde
                destWR.setSample(j, i, 2, nc3); //Azul
            }
        }
        return dest;
    }

    /**
     * On any failure the constructor returns with sucesso false.
     */
    public FalsaCor(File file1, File file2, File file3, int tipoMetodo, JProgressBar barra) {
        sucesso = false;
        barraStatus = barra;
        
        this.updateBarra("Gerando Falsa Cor, Aguarde!", 10);

        BufferedImage src1 = null;
        BufferedImage src2 = null;
        BufferedImage src3 = null;
        BufferedImage dest = null;
        
        // Each file is read in its own try, so every unreadable band gets its own message; up to
        // three dialogs may appear before the early return below.
        try {
            src1 = ImageIO.read(file1);
            if (src1 == null) throw new IOException("formato desconhecido");
        } catch (Exception e) {
            System.out.println("Imagem '" + file1.getName() + "' nao existe.");
            JOptionPane.showMessageDialog(this, "Imagem '" + file1.getName() + "' nao existe.");
            this.barraStatus.setValue(0);
            this.barraStatus.update(this.barraStatus.getGraphics());
        }
        try {
            src2 = ImageIO.read(file2);
            if (src2 == null) throw new IOException("formato desconhecido");
        } catch (Exception e) {
            System.out.println("Imagem '" + file2.getName() + "' nao existe.");
            JOptionPane.showMessageDialog(this, "Imagem '" + file2.getName() + "' nao existe.");
            this.barraStatus.setValue(0);
            this.barraStatus.update(this.barraStatus.getGraphics());
        }
        try {
            src3 = ImageIO.read(file3);
            if (src3 == null) throw new IOException("formato desconhecido");
        } catch (Exception e) {
            System.out.println("Imagem '" + file3.getName() + "' nao existe.");
            JOptionPane.showMessageDialog(this, "Imagem '" + file3.getName() + "' nao existe.");
            this.barraStatus.setValue(0);
            this.barraStatus.update(this.barraStatus.getGraphics());
        }

        // Alguma banda nao pode ser lida
        if (src1 == null || src2 == null || src3 == null) {
            return;
        }

        int w1 = src1.getWidth();
        int h1 = src1.getHeight();
        int w2 = src2.getWidth();
        int h2 = src2.getHeight();
        int w3 = src3.getWidth();
        int h3 = src3.getHeight();

        // Verifica se as bandas tem as mesmas dimensoes
        if (w1 == w2 && w1 == w3 && h1 == h2 && h1 == h3 && w2 == w3 && h2 == h3) {
            String bandas = file1.getName() + ", " + file2.getName() + ", " + file3.getName();
            this.setName("Falsa cor: " + bandas);

            int w = src1.getWidth();
            int h = src1.getHeight();
            int tipo = BufferedImage.TYPE_3BYTE_BGR;
            dest = new BufferedImage(w, h, tipo);

            Raster srcR1 = src1.getRaster();
            Raster srcR2 = src2.getRaster();
            Raster srcR3 = src3.getRaster();

            WritableRaster destWR = dest.getRaster();

            int nc1;
            int nc2;
            int nc3;
            for (int i = 0; i < h; i++) {
                // Maps row progress into the range 10 to 100. With h = 200, row 6 gives 10 + 2 =
                // 12 and is skipped, while row 100 gives 55 and is shown.
                this.updateBarra("Montando imagem, Aguarde!", (10+((90*i)/h)));
                for (int j = 0; j < w; j++) {
                    nc1 = srcR1.getSample(j, i, 0);
                    nc2 = srcR2.getSample(j, i, 0);
                    nc3 = srcR3.getSample(j, i, 0);

                    destWR.setSample(j, i, 0, nc1); //Vermelho
                    destWR.setSample(j, i, 1, nc2); //Verde
                    destWR.setSample(j, i, 2, nc3); //Azul
                }
            }

            JLabel limg = new JLabel(new ImageIcon(dest));
            this.setViewportView(limg);
            
            // Gravando imagem em arquivo
            String nome = null;
            String search = ".";
            String nomeArquivo = file1.getName();
            // The name is cut at its first dot, so "banda3.tif" becomes "imagens/banda3_FC.png"
            // and "a.b.tif" becomes "imagens/a_FC.png"; a name without a dot is used whole.
            int i = nomeArquivo.indexOf(search);
            String prefixo = (i >= 0) ? nomeArquivo.substring(0, i) : nomeArquivo;
            try {
                // Relative path, resolved against the working directory;
                // the folder must already exist or write fails.
                nome = "imagens/" + prefixo + "_FC.png";
                File arq = new File(nome);
                System.out.println("\nGravou arquivo -> " + nome + "\n");
                ImageIO.write(dest, "png", arq);
                // The written file is added to the shared ColorSpaceGui.imagensAbertas list only
                // after the write returns without an exception.
                ColorSpaceGui.imagensAbertas.add(new Manipulador(arq, 0, 1.0F));
            } catch (IOException e) {
                System.out.println("Problema gravando arquivo. ");
                JOptionPane.showMessageDialog(this, "Não foi possivel gravar o resultado em imagens/!", "Erro: Gravação", JOptionPane.ERROR_MESSAGE);
                // A failed write clears the bar and leaves sucesso false, even though the image is
                // already shown in the pane.
                this.updateBarra("", 0);
                return;
            }
            this.updateBarra("Falsa Cor gerado com sucesso!", 100);
            this.sucesso = true;
        } else {
            System.out.println("Bandas com dimensões diferentes!");
            JOptionPane.showMessageDialog(this, "Não foi possivel realizar esta operação\nTamanho diferente das bandas!", "Erro: Tamanho das bandas", JOptionPane.ERROR_MESSAGE);
            this.updateBarra("", 0);
        }
    }

    /**
     * True only when all three bands were read, matched in size, merged and saved.
     */
    public boolean isSucesso() {
        return this.sucesso;
    }
}
