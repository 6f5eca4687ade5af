/*
 * Rebuilds red, green and blue bands from three single-band gray images read as intensity, hue and
 * saturation, then shows and saves the result. The constructor reads the files, stops when any is
 * unreadable, the sizes differ or an image has more than one band, calls converteIHS2RGB, builds a
 * three-tab panel, writes the bands through salvaImagem and registers the panel with its saved
 * files in ColorSpaceGui.imagensAbertas. Progress goes to a caller's progress bar through
 * updateBarra, and isSucesso reports whether every step finished.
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

public class IHS2RGB extends JPanel
{
    /**
     * Supplied by the caller and written on each updateBarra call that passes its filter; the
     * constructor sets it before its first update.
     */
    private JProgressBar barraStatus;
    /**
     * Only set true at the last step of the constructor, so any early return leaves it false.
     */
    private boolean sucesso = false;

    private void updateBarra (String s, int n)
    {
        // Only multiples of 5 are shown, which thins out the per-row updates from the conversion
        // loop; a call with 0 also passes, which is how failures reset the bar.
        if (n % 5 == 0)
        {
            barraStatus.setString (s);
            barraStatus.setValue (n);
            // Painting through the bar's own Graphics shows the new value at once instead of
            // waiting for a queued repaint.
            barraStatus.update (barraStatus.getGraphics ());
        }
    }

    public IHS2RGB(File imgI, File imgH, File imgS, int tipoMetodo, JProgressBar barra)
    {
        barraStatus = barra;
        updateBarra ("Preparando para Converter, Aguarde!", 5);

        BufferedImage[] src = new BufferedImage[3];
        BufferedImage[] dest = new BufferedImage[3];

        /* === Abrir Imagens === */
        src[0] = abreImagem (imgI);
        src[1] = abreImagem (imgH);
        src[2] = abreImagem (imgS);
        // abreImagem returns null for a file it could not read, so a null here means one of the
        // three could not be decoded.
        if (src[0] == null || src[1] == null || src[2] == null)
        {
            JOptionPane.showMessageDialog (this, "Não foi possivel realizar esta operação\n" +
                                           "Banda ilegível ou em formato desconhecido!", "Erro: Leitura das bandas", JOptionPane.ERROR_MESSAGE);
            updateBarra ("", 0);
            return;
        }

        int wI = src[0].getWidth ();
        int hI = src[0].getHeight ();
        int wH = src[1].getWidth ();
        int hH = src[1].getHeight ();
        int wS = src[2].getWidth ();
        int hS = src[2].getHeight ();

        /* === Verificar se as imagens tem dimensões iguais === */
        if ((wI != wH || wI != wS) || (hI != hH || hI != hS) || (wS != wH || hS != hH))
        {
            System.out.println ("Bandas com dimensões diferentes!");
            JOptionPane.showMessageDialog (this, "Não foi possivel realizar esta operação\n" +
                                           "Tamanho diferente das bandas!", "Erro: Tamanho das bandas",
                                           JOptionPane.ERROR_MESSAGE);
            updateBarra ("", 0);
            return;
        }

        /* === Verificar se as imagens tem o número correto de Canais, no caso = 1 === */
        int numBandas = src[0].getSampleModel ().getNumBands ();
        if (numBandas > 1)
        {
            String msgA = "Convertendo para RGB: ";
            String msgB = "\nImagem fornecida para 'Intensity' *DEVE* ter 1 banda.";
            String msgC = "#bandas atual = " + numBandas;

            System.out.println (msgA + msgB + "\n" + msgC + ". Abortando...");
            JOptionPane.showMessageDialog (this, msgA + msgB + "\n" + msgC);
            updateBarra ("", 0);
            return;
        }

        numBandas = src[1].getSampleModel ().getNumBands ();
        if (numBandas > 1)
        {
            String msgA = "Convertendo para RGB: ";
            String msgB = "\nImagem fornecida para 'Hue' *DEVE* ter 1 banda.";
            String msgC = "#bandas atual = " + numBandas;

            System.out.println (msgA + msgB + "\n" + msgC + ". Abortando...");
            JOptionPane.showMessageDialog (this, msgA + msgB + "\n" + msgC);
            updateBarra ("", 0);
            return;
        }

        numBandas = src[2].getSampleModel ().getNumBands ();
        if (numBandas > 1)
        {
            String msgA = "Convertendo para RGB: ";
            String msgB = "\nImagem fornecida para 'Saturation' *DEVE* ter 1 banda.";
            String msgC = "#bandas atual = " + numBandas;

            System.out.println (msgA + msgB + "\n" + msgC + ". Abortando...");
            JOptionPane.showMessageDialog (this, msgA + msgB + "\n" + msgC);
            updateBarra ("", 0);
            return;
        }

        /* === Converter Imagem === */
        updateBarra ("Convertendo imagem, Aguarde!", 25);
        setName ("IHS-RGB: " + imgI.getName ());

        dest = converteIHS2RGB (src);

        /* === Cria a interface === */
        updateBarra ("Criando a Interface grafica, Aguarde!", 70);
        JTabbedPane jTabbedPane1 = new JTabbedPane ();

        JLabel img1 = new JLabel(new ImageIcon (dest[0]));
        JLabel img2 = new JLabel(new ImageIcon (dest[1]));
        JLabel img3 = new JLabel(new ImageIcon (dest[2]));

        jTabbedPane1.addTab ("Red", new JScrollPane(img1));
        jTabbedPane1.addTab ("Green", new JScrollPane(img2));
        jTabbedPane1.addTab ("Blue", new JScrollPane(img3));

        this.setLayout (new BorderLayout ());
        this.add (jTabbedPane1);

        /* === Salva a imagem em arquivo === */
        updateBarra ("Criando a Interface grafica, Aguarde!", 75);
        // A failed write returns null and leaves the panel built but unregistered, with sucesso
        // still false.
        File[] vFile = salvaImagem (dest, imgI.getName ());
        if (vFile == null) return;

        /* === Associar Interface com Imagens salvas === */
        Vector vect = new Vector ();
        vect.add (jTabbedPane1);

        vect.add (new Manipulador (vFile[0], 0, 1));
        vect.add (new Manipulador (vFile[1], 1, 1));
        vect.add (new Manipulador (vFile[2], 2, 1));

        ColorSpaceGui.imagensAbertas.add (vect);

        updateBarra ("Imagem Convertida: IHS para RGB", 100);
        sucesso = true;
    }

    /**
     * Builds three TYPE_BYTE_GRAY images the size of the intensity image and fills them pixel by
     * pixel; the other two inputs must cover at least that size, since the same coordinates are
     * read from all three.
     */
    public BufferedImage[] converteIHS2RGB (BufferedImage[] src)
    {
        int iR = 0;
        int iG = 0;
        int iB = 0;
        BufferedImage[] out = new BufferedImage[3];

        int wI = src[0].getWidth ();
        int hI = src[0].getHeight ();
        int tipo = BufferedImage.TYPE_BYTE_GRAY;
        BufferedImage biR = new BufferedImage (wI, hI, tipo);
        BufferedImage biG = new BufferedImage (wI, hI, tipo);
        BufferedImage biB = new BufferedImage (wI, hI, tipo);

        Raster srcI = src[0].getRaster ();
        Raster srcH = src[1].getRaster ();
        Raster srcS = src[2].getRaster ();

        WritableRaster wrR = biR.getRaster ();
        WritableRaster wrG = biG.getRaster ();
        WritableRaster wrB = biB.getRaster ();

        /* === Converter IHS para RGB === */
        updateBarra ("Convertendo imagem, Aguarde!", 30);
        System.out.println("Convertendo imagem...");

        for (int i = 0; i < hI; i++)
        {
            // Progress runs from 31 toward 70 by row; with 200 rows, row 100 gives 31 + 4000/200 =
            // 51, which updateBarra drops because it is not a multiple of 5.
            updateBarra ("Convertendo imagem, Aguarde!", 31 + (40 * i / hI));

            for (int j = 0; j < wI; j++)
            {
                int iI = srcI.getSample (j, i, 0);
                int iH = srcH.getSample (j, i, 0);
                int iS = srcS.getSample (j, i, 0);

                // Each byte is scaled to 0..1 and intensity goes in as HSB brightness. A hue of
                // 255 becomes 1.0, which HSBtoRGB treats as the same angle as 0.
                float intensity = iI / 255f;
                float hue = iH / 255f;
                float saturation = iS / 255f;

                int rgb = Color.HSBtoRGB (hue, saturation, intensity);

                // HSBtoRGB packs alpha, red, green and blue from the top byte down; for 0xFF336699
                // this yields red 51, green 102, blue 153.
                iR = (rgb >> 16) & 0xFF;
                iG = (rgb >> 8) & 0xFF;
                iB = rgb & 0xFF;

                wrR.setSample (j, i, 0, iR);
                wrG.setSample (j, i, 0, iG);
                wrB.setSample (j, i, 0, iB);
            }
        }

        //Criando um vetor com as bandas retornadas
        out[0] = biR;
        out[1] = biG;
        out[2] = biB;
        return out;
    }

    /**
     * Writes each band as PNG under the relative folder imagens/, named from the input name's
     * prefix, e.g. scene.tif gives imagens/scene_RGB_R.png, _RGB_G.png and _RGB_B.png; returns the
     * files in red, green, blue order.
     */
    public File[] salvaImagem (BufferedImage[] dest, String nomeArquivo)
    {
        File[] vFile = new File[3];
        String search = ".";
        // The prefix is everything before the first dot, so "a.b.tif" gives "a". A name with no
        // dot is used whole.
        int i = nomeArquivo.indexOf (search);
        String prefixo = i >= 0 ? nomeArquivo.substring (0, i) : nomeArquivo;

        try
        {
            updateBarra ("Salvando as Imagens, Aguarde!", 80);
            String nome = "imagens/" + prefixo + "_RGB_R.png";

            System.out.println ("\nGravou arquivo -> " + nome + "\n");
            vFile[0] = new File (nome);
            ImageIO.write (dest[0], "png", vFile[0]);

            updateBarra ("Salvando as Imagens, Aguarde!", 85);
            nome = "imagens/" + prefixo + "_RGB_G.png";

            System.out.println ("\nGravou arquivo -> " + nome + "\n");
            vFile[1] = new File (nome);
            ImageIO.write (dest[1], "png", vFile[1]);

            updateBarra ("Salvando as Imagens, Aguarde!", 90);
            nome = "imagens/" + prefixo + "_RGB_B.png";

            System.out.println ("\nGravou arquivo -> " + nome + "\n");
            vFile[2] = new File (nome);
            ImageIO.write (dest[2], "png", vFile[2]);
        }
        catch (IOException e)
        {
            // A write failure is reported and null is returned, so nothing is registered.
            System.out.println ("Problema gravando arquivo. ");
            JOptionPane.showMessageDialog (this, "Não foi possivel gravar o resultado em imagens/!", "Erro: Gravação", JOptionPane.ERROR_MESSAGE);
            updateBarra ("", 0);
            return null;
        }

        return vFile;
    }

    //Abrir as Imagens
    private BufferedImage abreImagem (File aFile)
    {
        BufferedImage imagem = null;

        try
        {
            // ImageIO.read returns null when no installed reader accepts the file; that case and
            // any thrown exception both end with null returned.
            imagem = ImageIO.read (aFile);
        }
        catch (Exception e)
        {
            System.out.println ("abreImagens: Problema lendo '" + aFile + "'.");
        }

        return imagem;
    }

    public boolean isSucesso()
    {
        return sucesso;
    }
}
