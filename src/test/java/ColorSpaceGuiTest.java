/*
 * Drives the main window through the Usuario rule, which provides the window as janela, opens
 * files and answers dialogs. The tests check the four menus, that main recreates the imagens
 * folder after Usuario.apagaImagens, and that each opened file gets a titled tab and a Manipulador
 * at the same index. They also check that an unreadable file adds neither.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JOptionPane;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ColorSpaceGuiTest {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    @Rule
    public Usuario usuario = new Usuario();

    @Test
    public void iniciarCriaAPastaDosResultadosEMostraAJanela() throws Exception {
        assertTrue(usuario.janela.isShowing());
        assertEquals(4, usuario.janela.getJMenuBar().getMenuCount());
        Usuario.apagaImagens();

        // main builds another window on the event thread; only the folder it creates is checked
        // here.
        ColorSpaceGui.main(new String[0]);

        assertTrue(new File("imagens").isDirectory());
    }

    @Test
    public void abrirMostraCadaImagemNumaAbaComSeuManipulador() throws Exception {
        File a = Usuario.banda(pasta.getRoot(), "a.png", 5, 4, (x, y) -> 10 * x);
        File b = Usuario.banda(pasta.getRoot(), "b.png", 3, 2, (x, y) -> 200);

        usuario.abre(a, b);

        assertEquals(2, usuario.abas().getTabCount());
        assertEquals("a.png", usuario.abas().getTitleAt(0));
        assertEquals("b.png", usuario.abas().getTitleAt(1));
        assertEquals(2, ColorSpaceGui.imagensAbertas.size());
        assertEquals(a, ((Manipulador) ColorSpaceGui.imagensAbertas.get(0)).getArquivo());
        assertEquals(b, ((Manipulador) ColorSpaceGui.imagensAbertas.get(1)).getArquivo());
        assertEquals(1.0f, ((Manipulador) ColorSpaceGui.imagensAbertas.get(1)).getPerc_zoom(), 0);
        // b.png is 200 everywhere, and with no zoom or contrast applied the shown image is the
        // file as read.
        assertEquals(200, usuario.mostrada().getRaster().getSample(2, 1, 0));
    }

    @Test
    public void abrirUmArquivoIlegivelAvisaENaoAcrescentaNada() throws Exception {
        File lixo = pasta.newFile("lixo.png");
        Files.writeString(lixo.toPath(), "isto não é uma imagem");

        usuario.abre(lixo);
        // Closes the error dialog shown for lixo.png.
        Usuario.responde(JOptionPane.CLOSED_OPTION);

        assertEquals(0, usuario.abas().getTabCount());
        assertEquals(0, ColorSpaceGui.imagensAbertas.size());
    }
}
