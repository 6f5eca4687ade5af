import static org.junit.Assert.assertArrayEquals;

import java.awt.image.BufferedImage;

import org.junit.Test;

/** The contrast rules that the Imagem menu's redraw rests on. */
public class EqualizaTest {

    private static int[] aplica(String metodo, int... amostras) {
        BufferedImage imagem = new BufferedImage(amostras.length, 1, BufferedImage.TYPE_BYTE_GRAY);
        imagem.getRaster().setSamples(0, 0, amostras.length, 1, 0, amostras);
        return new Equaliza(imagem).aplicarMetodo(metodo).getRaster().getSamples(0, 0, amostras.length, 1, 0, (int[]) null);
    }

    @Test
    public void equalizaSegueATabelaAcumulada() {
        assertArrayEquals(new int[] {128, 128, 255, 255}, aplica("Equaliza", 0, 0, 255, 255));
    }

    @Test
    public void logERaizLevamOsExtremosAosExtremos() {
        assertArrayEquals(new int[] {0, 31, 255}, aplica("Log", 0, 1, 255));
        assertArrayEquals(new int[] {0, 160, 255}, aplica("Raiz", 0, 100, 255));
    }

    @Test
    public void porcentagemCortaUmDesvioDeCadaLado() {
        assertArrayEquals(new int[] {0, 130, 255}, aplica("Porcentagem", 0, 100, 200));
    }

    @Test
    public void miniMaxiDeUmaImagemPlanaDaZero() {
        assertArrayEquals(new int[] {0, 0}, aplica("MiniMaxi", 77, 77));
    }
}
