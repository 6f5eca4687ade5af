/*
 * Feeds one-row gray images through Equaliza.aplicarMetodo and compares the resulting samples with
 * fixed values, one test per contrast method. A further test checks that building Equaliza from a
 * file that is not an image throws IllegalArgumentException.
 */
import static org.junit.Assert.assertArrayEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The contrast rules that the Imagem menu's redraw rests on. */
public class EqualizaTest {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    /**
     * The image is as wide as the number of samples and one row high, so samples go in and come
     * back in order.
     */
    private static int[] aplica(String metodo, int... amostras) {
        BufferedImage imagem = new BufferedImage(amostras.length, 1, BufferedImage.TYPE_BYTE_GRAY);
        imagem.getRaster().setSamples(0, 0, amostras.length, 1, 0, amostras);
        return new Equaliza(imagem).aplicarMetodo(metodo).getRaster().getSamples(0, 0, amostras.length, 1, 0, (int[]) null);
    }

    @Test
    public void equalizaSegueATabelaAcumulada() {
        // Half the samples are 0 and half are 255. A cumulative share of 0.5 maps 0 to 0.5·255 =
        // 127.5, expected as 128, and a full share maps 255 to 255.
        assertArrayEquals(new int[] {128, 128, 255, 255}, aplica("Equaliza", 0, 0, 255, 255));
    }

    @Test
    public void logERaizLevamOsExtremosAosExtremos() {
        // Log and square-root stretches keep 0 at 0 and 255 at 255, while middle values are
        // raised.
        assertArrayEquals(new int[] {0, 31, 255}, aplica("Log", 0, 1, 255));
        assertArrayEquals(new int[] {0, 160, 255}, aplica("Raiz", 0, 100, 255));
    }

    @Test
    public void porcentagemCortaUmDesvioDeCadaLado() {
        assertArrayEquals(new int[] {0, 130, 255}, aplica("Porcentagem", 0, 100, 200));
    }

    @Test
    public void miniMaxiDeUmaImagemPlanaDaZero() {
        // With a flat image, the maximum equals the minimum, and every output sample is expected
        // to be 0.
        assertArrayEquals(new int[] {0, 0}, aplica("MiniMaxi", 77, 77));
    }

    @Test(expected = IllegalArgumentException.class)
    public void arquivoSemLeitorDeImagemERecusado() throws Exception {
        File lixo = pasta.newFile("lixo.png");
        Files.writeString(lixo.toPath(), "isto não é uma imagem");

        new Equaliza(lixo);
    }
}
