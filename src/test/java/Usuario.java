import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.IntBinaryOperator;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.rules.ExternalResource;

/**
 * Starts the program before each test and closes its windows after; in between it drives the
 * window the way a user does: menu items, the dialogs they open, and what the selected tab shows.
 */
class Usuario extends ExternalResource {

    ColorSpaceGui janela;

    @Override
    protected void before() throws Exception {
        // The list is static and outlives a test, so each test starts with none open.
        ColorSpaceGui.imagensAbertas.clear();
        ColorSpaceGui.main(new String[0]);
        // Runs on the event thread after anything main queued there; null when no ColorSpaceGui is
        // showing.
        janela = naEdt(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f instanceof ColorSpaceGui && f.isShowing()) {
                    return (ColorSpaceGui) f;
                }
            }
            return null;
        });
    }

    @Override
    protected void after() {
        try {
            naEdt(() -> {
                for (Window w : Window.getWindows()) {
                    // Dialogs go too, so the next test's dialogo() cannot find one left over.
                    w.dispose();
                }
                return null;
            });
        } catch (Exception e) {
            // after() may not throw checked exceptions, so failures are wrapped.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Blocks the caller until tarefa has run on the event thread. Calling this from the event
     * thread itself never returns.
     */
    static <T> T naEdt(Callable<T> tarefa) throws Exception {
        FutureTask<T> futuro = new FutureTask<>(tarefa);
        SwingUtilities.invokeLater(futuro);
        return futuro.get();
    }

    /** Chooses a menu item, leaving the event thread free for the dialogs it opens. */
    void escolhe(String texto) throws Exception {
        JMenuItem item = naEdt(() -> item(janela.getJMenuBar(), texto));
        // Not naEdt: a click that opens a modal dialog would block until it closes. A text no menu
        // shows makes item null, and item::doClick throws NullPointerException here.
        SwingUtilities.invokeLater(item::doClick);
    }

    /** Chooses a menu item and waits until all it does is done. */
    void faz(String texto) throws Exception {
        escolhe(texto);
        // This empty task runs only after the click and what it queued before it.
        naEdt(() -> null);
    }

    /**
     * Depth first; the first item whose text matches exactly, or null.
     */
    private static JMenuItem item(MenuElement menu, String texto) {
        for (MenuElement e : menu.getSubElements()) {
            if (e instanceof JMenuItem && texto.equals(((JMenuItem) e).getText())) {
                return (JMenuItem) e;
            }
            JMenuItem achado = item(e, texto);
            if (achado != null) {
                return achado;
            }
        }
        return null;
    }

    /** The modal dialog that is showing, waited for up to ten seconds. */
    static JDialog dialogo() throws Exception {
        // 200 tries 50 ms apart give the ten seconds.
        for (int i = 0; i < 200; i++) {
            JDialog d = naEdt(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        return (JDialog) w;
                    }
                }
                return null;
            });
            if (d != null) {
                return d;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("nenhum diálogo apareceu");
    }

    /** Answers the showing option dialog (OK, Cancel, or closing a message) and waits for what follows. */
    static void responde(int valor) throws Exception {
        JDialog d = dialogo();
        naEdt(() -> {
            // Setting the value is what closes a dialog made by JOptionPane.
            todos(d, JOptionPane.class).get(0).setValue(valor);
            return null;
        });
        naEdt(() -> null);
    }

    void abre(File... arquivos) throws Exception {
        escolhe("Abrir...");
        JDialog d = dialogo();
        naEdt(() -> {
            JFileChooser seletor = todos(d, JFileChooser.class).get(0);
            seletor.setSelectedFiles(arquivos);
            // Works like pressing the approve button, closing the chooser dialog.
            seletor.approveSelection();
            return null;
        });
        naEdt(() -> null);
    }

    /** Runs a conversion on these files, one per role, and presses OK. */
    void converte(String conversao, File... bandas) throws Exception {
        escolhe(conversao);
        JDialog d = dialogo();
        naEdt(() -> {
            List<JComboBox> caixas = todos(d, JComboBox.class);
            for (int i = 0; i < bandas.length; i++) {
                // Boxes are taken in component order. A non-editable box ignores a file not in its
                // list.
                caixas.get(i).setSelectedItem(bandas[i]);
            }
            return null;
        });
        responde(JOptionPane.OK_OPTION);
    }

    JTabbedPane abas() {
        return todos(janela.getContentPane(), JTabbedPane.class).get(0);
    }

    /** The picture of the selected tab, or of the selected inner tab of a conversion's panel. */
    BufferedImage mostrada() throws Exception {
        return naEdt(() -> {
            Component aba = abas().getSelectedComponent();
            List<JTabbedPane> internas = todos(aba, JTabbedPane.class);
            if (!internas.isEmpty()) {
                aba = internas.get(0).getSelectedComponent();
            }
            // Throws ClassCastException unless the label holds an ImageIcon over a BufferedImage.
            return (BufferedImage) ((ImageIcon) todos(aba, JLabel.class).get(0).getIcon()).getImage();
        });
    }

    /**
     * Includes c itself, then its children depth first.
     */
    static <T> List<T> todos(Component c, Class<T> tipo) {
        List<T> lista = new ArrayList<>();
        if (tipo.isInstance(c)) {
            lista.add(tipo.cast(c));
        }
        if (c instanceof Container) {
            for (Component filho : ((Container) c).getComponents()) {
                lista.addAll(todos(filho, tipo));
            }
        }
        return lista;
    }

    /** Writes a one-band PNG whose sample at (x, y) is amostra(x, y). */
    static File banda(File pasta, String nome, int w, int h, IntBinaryOperator amostra) throws IOException {
        BufferedImage imagem = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The byte raster keeps only the low 8 bits: 300 is stored as 44.
                imagem.getRaster().setSample(x, y, 0, amostra.applyAsInt(x, y));
            }
        }
        File arquivo = new File(pasta, nome);
        ImageIO.write(imagem, "png", arquivo);
        return arquivo;
    }

    /** Removes the results folder imagens/ with what it holds, so that saving fails. */
    static void apagaImagens() {
        File imagens = new File("imagens");
        // listFiles gives null when imagens is missing, and subfolders are not emptied, so their
        // delete fails.
        for (File f : imagens.listFiles()) {
            f.delete();
        }
        imagens.delete();
    }

    static int amostra(File arquivo, int x, int y) throws IOException {
        // ImageIO.read gives null for an unreadable format, so this throws NullPointerException.
        return ImageIO.read(arquivo).getRaster().getSample(x, y, 0);
    }
}
