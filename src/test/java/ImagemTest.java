/*
 * Exercises the Imagem and Configurações menus on opened files and on conversion tabs, reading
 * back the image shown in the selected tab. configura opens the settings window, then on the event
 * thread clicks the wanted interpolation and Aplicar, after which that window must be hidden.
 * Expected images are computed with JAIZoom.Zoom and Equaliza on the same file, because the window
 * recomputes from the file on every redraw.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.File;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

import org.jfree.chart.ChartFrame;
import org.jfree.chart.title.TextTitle;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImagemTest {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    @Rule
    public Usuario usuario = new Usuario();

    /** Picks an interpolation in the window's settings and presses Aplicar. */
    private void configura(String interpolacao) throws Exception {
        // The menu item only shows the settings frame; it is then found among all frames by its
        // type and visibility.
        usuario.faz("Configurações...");
        Usuario.naEdt(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f instanceof ConfiguracoesFrame && f.isShowing()) {
                    for (AbstractButton b : Usuario.todos(f, AbstractButton.class)) {
                        // Buttons are matched by their text, so the interpolation names must equal
                        // the button labels.
                        if (b.getText().equals(interpolacao)) {
                            b.doClick();
                        }
                    }
                    // A second pass clicks Aplicar, so the choice is already selected when it is
                    // applied.
                    for (AbstractButton b : Usuario.todos(f, AbstractButton.class)) {
                        if (b.getText().equals("Aplicar")) {
                            b.doClick();
                        }
                    }
                    assertFalse(f.isShowing());
                }
            }
            return null;
        });
    }

    private static void assertMesmasAmostras(BufferedImage esperada, BufferedImage mostrada) {
        assertEquals(esperada.getWidth(), mostrada.getWidth());
        assertEquals(esperada.getHeight(), mostrada.getHeight());
        Raster e = esperada.getRaster();
        Raster m = mostrada.getRaster();
        for (int y = 0; y < e.getHeight(); y++) {
            for (int x = 0; x < e.getWidth(); x++) {
                // Only band 0 is compared; the images here are single-band gray.
                assertEquals("(" + x + ", " + y + ")", e.getSample(x, y, 0), m.getSample(x, y, 0));
            }
        }
    }

    @Test
    public void zoomComVizinhoMaisProximoRepeteOsPixels() throws Exception {
        // Row 0 holds 10 and 30, row 1 holds 110 and 130.
        usuario.abre(Usuario.banda(pasta.getRoot(), "z.png", 2, 2, (x, y) -> 10 + 20 * x + 100 * y));
        configura("INTERP_NEAREST");

        usuario.faz("Aumentar zoom");

        Raster r = usuario.mostrada().getRaster();
        assertEquals(4, r.getWidth());
        assertEquals(4, r.getHeight());
        // At factor 2, nearest neighbour turns each source pixel into a 2x2 block. Pixel (1,1)
        // still comes from (0,0), and (3,2) comes from (1,1).
        assertEquals(10, r.getSample(1, 1, 0));
        assertEquals(30, r.getSample(2, 0, 0));
        assertEquals(110, r.getSample(0, 3, 0));
        assertEquals(130, r.getSample(3, 2, 0));

        usuario.faz("Diminuir zoom");

        // Halving after doubling brings the zoom back to 1.0, so the 2x2 original is shown again,
        // with 130 at (1,1).
        assertEquals(2, usuario.mostrada().getWidth());
        assertEquals(130, usuario.mostrada().getRaster().getSample(1, 1, 0));
    }

    @Test
    public void interpolacaoAplicadaNasConfiguracoesValeNoProximoZoom() throws Exception {
        // The modular pattern changes at every pixel, so different interpolations give different
        // samples.
        File arquivo = Usuario.banda(pasta.getRoot(), "bc.png", 6, 6, (x, y) -> (x * 97 + y * 57) % 256);
        usuario.abre(arquivo);
        configura("INTERP_BICUBIC");

        usuario.faz("Aumentar zoom");

        // The redraw must equal Zoom with method 3, and at (5,5) it must differ from method 2.
        // That difference shows the applied setting was actually used.
        assertMesmasAmostras(JAIZoom.Zoom(arquivo.getPath(), 2, 2, 3), usuario.mostrada());
        BufferedImage bilinear = JAIZoom.Zoom(arquivo.getPath(), 2, 2, 2);
        assertTrue(bilinear.getRaster().getSample(5, 5, 0) != usuario.mostrada().getRaster().getSample(5, 5, 0));
    }

    @Test
    public void contrasteMudaAsAmostrasMostradasEOriginalAsDevolve() throws Exception {
        usuario.abre(Usuario.banda(pasta.getRoot(), "mm.png", 3, 1, (x, y) -> 50 + 50 * x));

        // Samples 50, 100 and 150 are stretched to 0..255: (100−50)/(150−50)·255 = 127.5, kept as
        // 127.
        usuario.faz("Mínimo/Máximo");

        Raster r = usuario.mostrada().getRaster();
        assertEquals(0, r.getSample(0, 0, 0));
        assertEquals(127, r.getSample(1, 0, 0));

        // Original sends "Imagem", so the file's samples are shown unchanged.
        usuario.faz("Original");

        r = usuario.mostrada().getRaster();
        assertEquals(50, r.getSample(0, 0, 0));
        assertEquals(100, r.getSample(1, 0, 0));
        assertEquals(150, r.getSample(2, 0, 0));
    }

    @Test
    public void zoomEContrasteSeSomamNaAbaInternaDeUmaConversao() throws Exception {
        File[] rgb = {
            Usuario.banda(pasta.getRoot(), "zc_1.png", 8, 6, (x, y) -> 30 * x),
            Usuario.banda(pasta.getRoot(), "zc_2.png", 8, 6, (x, y) -> 40 * y),
            Usuario.banda(pasta.getRoot(), "zc_3.png", 8, 6, (x, y) -> 90)};
        usuario.abre(rgb);
        usuario.converte("RGB → HLS", rgb);
        // Element 0 of the conversion's entry is its inner tab pane; index 1 selects the L band.
        JTabbedPane internas = (JTabbedPane) ((Vector) ColorSpaceGui.imagensAbertas.get(3)).get(0);
        Usuario.naEdt(() -> {
            internas.setSelectedIndex(1);
            return null;
        });

        // Both commands act on the L band. The expected image zooms the L file by 2 and then
        // equalizes it, the same order redesenha uses.
        usuario.faz("Aumentar zoom");
        usuario.faz("Equalização");

        BufferedImage ampliada = JAIZoom.Zoom("imagens/zc_1_HLS_L.png", 2, 2, 2);
        assertMesmasAmostras(new Equaliza(ampliada).aplicarMetodo("Equaliza"), usuario.mostrada());
    }

    @Test
    public void zoomNumaFalsaCorAmpliaAsTresBandas() throws Exception {
        File[] bandas = {
            Usuario.banda(pasta.getRoot(), "zf_1.png", 4, 3, (x, y) -> 10),
            Usuario.banda(pasta.getRoot(), "zf_2.png", 4, 3, (x, y) -> 20),
            Usuario.banda(pasta.getRoot(), "zf_3.png", 4, 3, (x, y) -> 30)};
        usuario.abre(bandas);
        usuario.converte("Falsa cor", bandas);

        // The false-color tab's Manipulador points to the composite file, so zooming enlarges all
        // three bands together. The 4x3 image becomes 8 wide, and (3,3) keeps (10, 20, 30).
        usuario.faz("Aumentar zoom");

        assertEquals(8, usuario.mostrada().getWidth());
        assertEquals(new Color(10, 20, 30).getRGB(), usuario.mostrada().getRGB(3, 3));
    }

    @Test
    public void histogramaAbreUmaJanelaDeGrafico() throws Exception {
        usuario.abre(Usuario.banda(pasta.getRoot(), "hist.png", 4, 4, (x, y) -> 100));

        usuario.faz("Histograma");

        // The chart window is looked up on the event thread among all frames; its subtitle is the
        // opened file's name.
        ChartFrame grafico = Usuario.naEdt(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f instanceof ChartFrame && f.isShowing()) {
                    return (ChartFrame) f;
                }
            }
            return null;
        });
        assertEquals("Histograma", grafico.getTitle());
        assertEquals("hist.png", ((TextTitle) grafico.getChartPanel().getChart().getSubtitle(0)).getText());
    }

    @Test
    public void semImagemAbertaCadaItemSoAvisa() throws Exception {
        // One item from each handler. Each one calls imagemAtual, which with no image open only
        // shows the warning.
        for (String item : new String[] {"Aumentar zoom", "Porcentagem", "Histograma"}) {
            usuario.escolhe(item);
            Usuario.responde(JOptionPane.CLOSED_OPTION);
        }
        assertEquals(0, ColorSpaceGui.imagensAbertas.size());
    }
}
