/*
 * Checks each conversion end to end through the menus. Bands are opened, converted with
 * Usuario.converte, and the files written under imagens/ are read back. Bands are uniform, so one
 * sampled pixel stands for the whole image. The helpers open bands, assert that a result file
 * exists, and check that a conversion's entry holds its inner tab pane plus the expected number of
 * Manipuladores. The failure tests count tabs and entries to show that refused, unreadable or
 * unwritable inputs leave both unchanged.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConversoesTest {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    @Rule
    public Usuario usuario = new Usuario();

    /** Opens three uniform 4x3 bands named prefixo_1..3 with these samples. */
    private File[] abreBandas(String prefixo, int v1, int v2, int v3) throws Exception {
        // Every pixel of each band has the same value, so any coordinate can be sampled.
        File[] bandas = {
            Usuario.banda(pasta.getRoot(), prefixo + "_1.png", 4, 3, (x, y) -> v1),
            Usuario.banda(pasta.getRoot(), prefixo + "_2.png", 4, 3, (x, y) -> v2),
            Usuario.banda(pasta.getRoot(), prefixo + "_3.png", 4, 3, (x, y) -> v3)};
        usuario.abre(bandas);
        return bandas;
    }

    private static File resultado(String nome) {
        // Relative path: results are looked up in the working directory's imagens folder, the one
        // main creates.
        File arquivo = new File("imagens/" + nome);
        assertTrue(nome + " não foi gravado em imagens/", arquivo.isFile());
        return arquivo;
    }

    /** The conversion's entry: its inner tab pane followed by one Manipulador per inner tab. */
    private Vector entrada(int i, int manipuladores) {
        Vector entrada = (Vector) ColorSpaceGui.imagensAbertas.get(i);
        // Element 0 is the inner JTabbedPane, hence one more element than Manipuladores.
        assertEquals(manipuladores + 1, entrada.size());
        return entrada;
    }

    @Test
    public void rgbParaHls() throws Exception {
        // The pixel is (255, 128, 0). Tab 3 comes after the three opened bands.
        File[] rgb = abreBandas("hls", 255, 128, 0);

        usuario.converte("RGB → HLS", rgb);

        assertEquals(4, usuario.abas().getTabCount());
        assertEquals("RGB-HLS: hls_1.png", usuario.abas().getTitleAt(3));
        Vector entrada = entrada(3, 3);
        assertEquals(resultado("hls_1_HLS_H.png"), ((Manipulador) entrada.get(1)).getArquivo());
        // These match the usual HLS formulas with hue scaled to 255. Hue is 60·128/255 ≈ 30.1
        // degrees, and 30.1/360·255 ≈ 21. Lightness is (255+0)/2 = 127.5, kept as 127. Saturation
        // is full because the smallest channel is 0.
        assertEquals(21, Usuario.amostra(resultado("hls_1_HLS_H.png"), 1, 1));
        assertEquals(127, Usuario.amostra(resultado("hls_1_HLS_L.png"), 1, 1));
        assertEquals(255, Usuario.amostra(resultado("hls_1_HLS_S.png"), 1, 1));
        // The panel's selected inner tab shows the H band as read, 21 everywhere.
        assertEquals(21, usuario.mostrada().getRaster().getSample(0, 0, 0));
    }

    @Test
    public void hlsParaRgbDevolveOPixel() throws Exception {
        // Round trip: the HLS results are fed back in, so each channel may differ from the
        // original by up to 3.
        File[] rgb = abreBandas("volta", 255, 128, 0);
        usuario.converte("RGB → HLS", rgb);

        usuario.converte("HLS → RGB", resultado("volta_1_HLS_H.png"), resultado("volta_1_HLS_L.png"),
                resultado("volta_1_HLS_S.png"));

        assertEquals(5, usuario.abas().getTabCount());
        // Titles and result names are taken from the first input file, so names chain:
        // volta_1_HLS_H gains _RGB_R.
        assertEquals("HLS-RGB: volta_1_HLS_H.png", usuario.abas().getTitleAt(4));
        entrada(4, 3);
        assertEquals(255, Usuario.amostra(resultado("volta_1_HLS_H_RGB_R.png"), 2, 2), 3);
        assertEquals(128, Usuario.amostra(resultado("volta_1_HLS_H_RGB_G.png"), 2, 2), 3);
        assertEquals(0, Usuario.amostra(resultado("volta_1_HLS_H_RGB_B.png"), 2, 2), 3);
    }

    @Test
    public void hlsParaRgbDeUmPixelSemSaturacaoDaCinza() throws Exception {
        // Saturation 0 must give gray at the lightness level, 128, whatever the hue.
        File[] hls = abreBandas("cinza", 100, 128, 0);

        usuario.converte("HLS → RGB", hls);

        for (String banda : new String[] {"R", "G", "B"}) {
            assertEquals(128, Usuario.amostra(resultado("cinza_1_RGB_" + banda + ".png"), 1, 1), 1);
        }
    }

    @Test
    public void rgbParaIhs() throws Exception {
        File[] rgb = abreBandas("ihs", 255, 128, 0);

        usuario.converte("RGB → IHS", rgb);

        assertEquals("RGB-IHS: ihs_1.png", usuario.abas().getTitleAt(3));
        entrada(3, 3);
        assertEquals(255, Usuario.amostra(resultado("ihs_1_IHS_I.png"), 0, 0));
        assertEquals(21, Usuario.amostra(resultado("ihs_1_IHS_H.png"), 0, 0));
        assertEquals(255, Usuario.amostra(resultado("ihs_1_IHS_S.png"), 0, 0));
    }

    @Test
    public void ihsParaRgbDevolveOPixel() throws Exception {
        // All three channels differ, so swapped bands would show up in the round trip.
        File[] rgb = abreBandas("ida", 40, 200, 120);
        usuario.converte("RGB → IHS", rgb);

        usuario.converte("IHS → RGB", resultado("ida_1_IHS_I.png"), resultado("ida_1_IHS_H.png"),
                resultado("ida_1_IHS_S.png"));

        assertEquals("IHS-RGB: ida_1_IHS_I.png", usuario.abas().getTitleAt(4));
        entrada(4, 3);
        assertEquals(40, Usuario.amostra(resultado("ida_1_IHS_I_RGB_R.png"), 3, 2), 3);
        assertEquals(200, Usuario.amostra(resultado("ida_1_IHS_I_RGB_G.png"), 3, 2), 3);
        assertEquals(120, Usuario.amostra(resultado("ida_1_IHS_I_RGB_B.png"), 3, 2), 3);
    }

    @Test
    public void fusaoLevaHueESaturationAoTamanhoDoPanECortaAsBordas() throws Exception {
        // The pan band is twice the size of the hue and saturation bands.
        File pan = Usuario.banda(pasta.getRoot(), "pan.png", 20, 16, (x, y) -> 200);
        File hue = Usuario.banda(pasta.getRoot(), "fh.png", 10, 8, (x, y) -> 0);
        File sat = Usuario.banda(pasta.getRoot(), "fs.png", 10, 8, (x, y) -> 255);
        usuario.abre(pan, hue, sat);

        usuario.converte("Fusão", pan, hue, sat);

        assertEquals("ColorSpace pan.png", usuario.abas().getTitleAt(3));
        // Fusion registers four Manipuladores under its inner tab pane.
        entrada(3, 4);
        BufferedImage vermelho = ImageIO.read(resultado("fh_Fusao_R.png"));
        // The result is four columns and four rows smaller than the 20x16 pan band.
        assertEquals(16, vermelho.getWidth());
        assertEquals(12, vermelho.getHeight());
        // Hue 0 with full saturation under a pan value of 200 gives pure red: R is 200 and G is 0.
        assertEquals(200, vermelho.getRaster().getSample(8, 6, 0));
        assertEquals(0, Usuario.amostra(resultado("fh_Fusao_G.png"), 8, 6));
        // The false-color composite's name puts Fusao before the hue file's base name.
        assertEquals(new Color(200, 0, 0).getRGB(), ImageIO.read(resultado("Fusaofh_FC.png")).getRGB(8, 6));
    }

    @Test
    public void falsaCorPoeOPrimeiroArquivoNoVermelho() throws Exception {
        File[] bandas = abreBandas("fc", 10, 20, 30);

        usuario.converte("Falsa cor", bandas);

        assertEquals("Falsa cor: fc_1.png, fc_2.png, fc_3.png", usuario.abas().getTitleAt(3));
        // Falsa cor registers a single Manipulador rather than a Vector, so its entry casts
        // directly.
        Manipulador m = (Manipulador) ColorSpaceGui.imagensAbertas.get(3);
        assertEquals(resultado("fc_1_FC.png"), m.getArquivo());
        assertEquals(new Color(10, 20, 30).getRGB(), ImageIO.read(m.getArquivo()).getRGB(1, 1));
        // The selected tab shows the composite as read, so every pixel is (10, 20, 30).
        assertEquals(new Color(10, 20, 30).getRGB(), usuario.mostrada().getRGB(0, 0));
    }

    @Test
    public void bandasRecusadasNaoAcrescentamAbaNemEntrada() throws Exception {
        // grande is 6x3 while the bands are 4x3, and colorida is a three-channel image. Using
        // either one as a band must be refused.
        File grande = Usuario.banda(pasta.getRoot(), "grande.png", 6, 3, (x, y) -> 50);
        File[] bandas = abreBandas("rec", 1, 2, 3);
        File colorida = pasta.newFile("colorida.png");
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_3BYTE_BGR), "png", colorida);
        usuario.abre(grande, colorida);

        for (String conversao : new String[] {"RGB → HLS", "HLS → RGB", "RGB → IHS", "IHS → RGB", "Falsa cor"}) {
            usuario.converte(conversao, grande, bandas[1], bandas[2]);
            // Each refusal shows a dialog, which is closed before the next conversion starts.
            Usuario.responde(JOptionPane.CLOSED_OPTION);
        }
        for (String conversao : new String[] {"RGB → HLS", "HLS → RGB", "RGB → IHS", "IHS → RGB"}) {
            usuario.converte(conversao, colorida, bandas[1], bandas[2]);
            Usuario.responde(JOptionPane.CLOSED_OPTION);
        }

        // Five tabs: the three bands plus grande and colorida, none added by a conversion.
        assertEquals(5, usuario.abas().getTabCount());
        assertEquals(5, ColorSpaceGui.imagensAbertas.size());
    }

    @Test
    public void bandaIlegivelAvisaENaoAcrescentaAba() throws Exception {
        File[] bandas = abreBandas("ilegivel", 1, 2, 3);
        // The band is overwritten after it was opened, so only the conversion's own read fails.
        Files.writeString(bandas[0].toPath(), "isto não é uma imagem");

        for (String conversao : new String[] {"RGB → HLS", "HLS → RGB", "RGB → IHS", "IHS → RGB", "Fusão"}) {
            usuario.converte(conversao, bandas);
            Usuario.responde(JOptionPane.CLOSED_OPTION);
        }

        assertEquals(3, usuario.abas().getTabCount());
        assertEquals(3, ColorSpaceGui.imagensAbertas.size());
        // The progress bar reads 0 after the failed conversions.
        assertEquals(0, Usuario.todos(usuario.janela.getContentPane(), JProgressBar.class).get(0).getValue());
    }

    @Test
    public void gravacaoQueFalhaAvisaENaoAcrescentaAba() throws Exception {
        File[] bandas = {
            Usuario.banda(pasta.getRoot(), "grava_1.png", 8, 6, (x, y) -> 10),
            Usuario.banda(pasta.getRoot(), "grava_2.png", 8, 6, (x, y) -> 20),
            Usuario.banda(pasta.getRoot(), "grava_3.png", 8, 6, (x, y) -> 30)};
        usuario.abre(bandas);
        // With imagens removed, every conversion's result write fails.
        Usuario.apagaImagens();

        for (String conversao : new String[] {"RGB → HLS", "HLS → RGB", "RGB → IHS", "IHS → RGB", "Fusão", "Falsa cor"}) {
            usuario.converte(conversao, bandas);
            Usuario.responde(JOptionPane.CLOSED_OPTION);
        }

        assertEquals(3, usuario.abas().getTabCount());
        assertEquals(3, ColorSpaceGui.imagensAbertas.size());
    }

    @Test
    public void semImagemOuCanceladaNenhumaConversaoRoda() throws Exception {
        // With no image open, only the warning from haImagemAberta appears, and the test closes
        // it.
        usuario.escolhe("RGB → HLS");
        Usuario.responde(JOptionPane.CLOSED_OPTION);
        assertEquals(0, usuario.abas().getTabCount());

        abreBandas("cancela", 1, 2, 3);
        usuario.escolhe("Falsa cor");
        // Cancelling the band dialog makes escolheBandas return null, so FalsaCor is never built
        // and no fc file is written.
        Usuario.responde(JOptionPane.CANCEL_OPTION);

        assertEquals(3, usuario.abas().getTabCount());
        assertEquals(3, ColorSpaceGui.imagensAbertas.size());
        assertFalse(new File("imagens/cancela_1_FC.png").exists());
    }
}
