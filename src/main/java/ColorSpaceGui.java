/*
 * Swing main window that opens image files as tabs, runs one of six three-band conversions on
 * chosen open images, and redraws the selected image with a zoom factor and a contrast method. The
 * static imagensAbertas vector must stay index-aligned with jTabbedPane1: opening a file adds its
 * Manipulador just before its tab, and a conversion's entry is followed by its tab only when
 * isSucesso reports success. Every Imagem menu action first calls imagemAtual, which sets
 * manipuladorAtual from the selected tab, and only then reads or changes that Manipulador, so this
 * order must be kept. A redraw always rereads the Manipulador's file, zooms it with the
 * interpolation chosen in ConfiguracoesFrame, then applies the stored contrast method.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Main window: every open image and every conversion's result is a tab of jTabbedPane1, and the
 * progress bar at the bottom is handed to each operation.
 */
public class ColorSpaceGui extends JFrame {

    /**
     * Entry i belongs to tab i: a Manipulador for a single image, or, as the conversion classes
     * add it, a Vector of the panel's inner JTabbedPane followed by one Manipulador per inner tab.
     */
    public static Vector imagensAbertas = new Vector();

    // Menu texts double as action commands: the conversion's name, the zoom factor, the contrast
    // method given to Equaliza.
    private static final String[] CONVERSOES = {"RGB → HLS", "HLS → RGB", "RGB → IHS", "IHS → RGB", "Fusão", "Falsa cor"};
    // Roles of the three bands, in the order of each conversion's constructor.
    private static final String[][] PAPEIS = {{"R", "G", "B"}, {"H", "L", "S"}, {"R", "G", "B"},
        {"I", "H", "S"}, {"Pan", "H", "S"}, {"Vermelho", "Verde", "Azul"}};
    /**
     * Each pair is the menu text and the action command. The command is stored in the Manipulador
     * and later passed to Equaliza.aplicarMetodo, so it must be a method name Equaliza accepts.
     * "Original" sends "Imagem", which the tests show leaves the file's samples unchanged.
     */
    private static final String[][] CONTRASTES = {{"Original", "Imagem"}, {"Equalização", "Equaliza"},
        {"Mínimo/Máximo", "MiniMaxi"}, {"Logaritmo", "Log"}, {"Raiz quadrada", "Raiz"}, {"Porcentagem", "Porcentagem"}};

    /**
     * Created once in the constructor and reused. Its selected interpolation is read when a
     * conversion starts and on each redraw, so a change only affects later actions.
     */
    private ConfiguracoesFrame configuracoesFrame;
    /**
     * Written only by imagemAtual. The zoom, contrast and histogram handlers read it right after
     * that call, so it refers to the image in the selected tab or inner tab.
     */
    private Manipulador manipuladorAtual;

    private JFileChooser jFileChooser1;
    private JMenuBar jMenuBar1;
    private JMenu jMenuArquivo;
    private JMenu jMenuConversoes;
    private JMenu jMenuImagem;
    private JMenu jMenuContraste;
    private JMenu jMenuConfiguracoes;
    private JMenuItem jMenuItemAbrir;
    private JMenuItem jMenuItemSair;
    private JMenuItem jMenuItemAumentar;
    private JMenuItem jMenuItemDiminuir;
    private JMenuItem jMenuItemHistograma;
    private JProgressBar jProgressBar1;
    private JTabbedPane jTabbedPane1;

    public ColorSpaceGui() {
        configuracoesFrame = new ConfiguracoesFrame();
        initComponents();
    }

    private void initComponents() {
        // Starts in the working directory, the same one under which main creates imagens/.
        // Multi-selection, enabled below, lets a single dialog open all three bands.
        jFileChooser1 = new JFileChooser(".");
        jMenuBar1 = new JMenuBar();
        jMenuArquivo = new JMenu("Arquivo");
        jMenuConversoes = new JMenu("Conversões");
        jMenuImagem = new JMenu("Imagem");
        jMenuContraste = new JMenu("Contraste");
        jMenuConfiguracoes = new JMenu("Configurações");
        jMenuItemAbrir = new JMenuItem("Abrir...");
        jMenuItemSair = new JMenuItem("Sair");
        jMenuItemAumentar = new JMenuItem("Aumentar zoom");
        jMenuItemDiminuir = new JMenuItem("Diminuir zoom");
        jMenuItemHistograma = new JMenuItem("Histograma");
        jProgressBar1 = new JProgressBar();
        jTabbedPane1 = new JTabbedPane();

        setTitle("ColorSpace");
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        jFileChooser1.setMultiSelectionEnabled(true);

        jMenuItemAbrir.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jMenuItemAbrirActionPerformed(evt);
            }
        });
        jMenuArquivo.add(jMenuItemAbrir);

        jMenuItemSair.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                System.exit(0);
            }
        });
        jMenuArquivo.add(jMenuItemSair);
        jMenuBar1.add(jMenuArquivo);

        // One listener serves all six conversion items. No action command is set on them, so each
        // command defaults to the item's text, and jMenuConversaoActionPerformed finds that text
        // in CONVERSOES.
        ActionListener conversao = new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jMenuConversaoActionPerformed(evt);
            }
        };
        for (String nome : CONVERSOES) {
            // JMenu.add returns the item it was given, so the listener is attached to the item
            // shown in the menu.
            jMenuConversoes.add(new JMenuItem(nome)).addActionListener(conversao);
        }
        jMenuBar1.add(jMenuConversoes);

        ActionListener zoom = new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jMenuItemZoomActionPerformed(evt);
            }
        };
        // The command is a factor that multiplies the current zoom. Aumentar doubles it and
        // Diminuir halves it, so starting from 1.0, one of each brings it back to 1.0.
        jMenuItemAumentar.setActionCommand("2");
        jMenuItemAumentar.addActionListener(zoom);
        jMenuImagem.add(jMenuItemAumentar);
        jMenuItemDiminuir.setActionCommand("0.5");
        jMenuItemDiminuir.addActionListener(zoom);
        jMenuImagem.add(jMenuItemDiminuir);

        ActionListener contraste = new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jMenuContrasteActionPerformed(evt);
            }
        };
        // Each item shows item[0] and carries item[1] as its command, which becomes the
        // Manipulador's contrast method.
        for (String[] item : CONTRASTES) {
            JMenuItem jMenuItem = jMenuContraste.add(new JMenuItem(item[0]));
            jMenuItem.setActionCommand(item[1]);
            jMenuItem.addActionListener(contraste);
        }
        jMenuImagem.add(jMenuContraste);

        jMenuItemHistograma.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jMenuItemHistogramaActionPerformed(evt);
            }
        });
        jMenuImagem.add(jMenuItemHistograma);
        jMenuBar1.add(jMenuImagem);

        JMenuItem jMenuItemConfiguracoes = jMenuConfiguracoes.add(new JMenuItem("Configurações..."));
        jMenuItemConfiguracoes.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                // The same frame instance is shown each time, so its last choice is kept between
                // openings.
                configuracoesFrame.setVisible(true);
            }
        });
        jMenuBar1.add(jMenuConfiguracoes);
        setJMenuBar(jMenuBar1);

        // With string painting on, the empty string replaces the default percentage text until an
        // operation sets one.
        jProgressBar1.setStringPainted(true);
        jProgressBar1.setString("");
        getContentPane().add(jTabbedPane1, BorderLayout.CENTER);
        getContentPane().add(jProgressBar1, BorderLayout.SOUTH);

        setSize(800, 600);
        setLocationRelativeTo(null);
    }

    /**
     * Reads each chosen file in turn. A file that cannot be read, or that ImageIO does not
     * recognise, gets an error dialog and is skipped, and the remaining files still open.
     */
    private void jMenuItemAbrirActionPerformed(ActionEvent evt) {
        if (jFileChooser1.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        for (File arquivo : jFileChooser1.getSelectedFiles()) {
            BufferedImage imagem = null;
            try {
                imagem = ImageIO.read(arquivo);
            } catch (IOException e) {
                // Only printed here: imagem stays null, so the same dialog below also reports
                // files that could not be read.
                System.out.println("Problema lendo '" + arquivo + "'.");
            }
            // ImageIO.read gives null for a format it does not know
            if (imagem == null) {
                JOptionPane.showMessageDialog(this, "Não foi possível abrir '" + arquivo.getName() + "'.",
                        "Erro: Imagem não reconhecida", JOptionPane.ERROR_MESSAGE);
            } else {
                // The Manipulador is added before the tab so that the tab's index equals its
                // entry's index, with zoom starting at 1.0.
                imagensAbertas.add(new Manipulador(arquivo, 0, 1.0f));
                // The label shows the image exactly as read. JAIZoom and Equaliza only run on the
                // first zoom or contrast command.
                adicionaAba(arquivo.getName(), new JScrollPane(new JLabel(new ImageIcon(imagem))));
            }
        }
    }

    /**
     * Runs the chosen conversion on three open images. A conversion registers its result in
     * imagensAbertas only when it succeeds, so only then does its panel become a tab.
     */
    private void jMenuConversaoActionPerformed(ActionEvent evt) {
        // Maps the item text back to its position, which picks both the role row in PAPEIS and the
        // class below. Each item's command must therefore equal its CONVERSOES entry.
        int op = Arrays.asList(CONVERSOES).indexOf(evt.getActionCommand());
        // Null means no image is open or the dialog was cancelled. Nothing is built then, and no
        // result file is written.
        File[] f = escolheBandas(CONVERSOES[op], PAPEIS[op]);
        if (f == null) {
            return;
        }
        // Read when the conversion starts, so it uses whatever setting is current at that moment.
        int metodo = configuracoesFrame.getMetodoSelecionado();
        Component resultado;
        boolean sucesso;
        // Each branch passes the three files in the order of its PAPEIS row and reads isSucesso as
        // soon as the constructor returns. By then the outcome is already decided.
        if (op == 0) {
            RGB2HLS painel = new RGB2HLS(f[0], f[1], f[2], metodo, jProgressBar1);
            resultado = painel;
            sucesso = painel.isSucesso();
        } else if (op == 1) {
            HLS2RGB painel = new HLS2RGB(f[0], f[1], f[2], metodo, jProgressBar1);
            resultado = painel;
            sucesso = painel.isSucesso();
        } else if (op == 2) {
            RGB2IHS painel = new RGB2IHS(f[0], f[1], f[2], metodo, jProgressBar1);
            resultado = painel;
            sucesso = painel.isSucesso();
        } else if (op == 3) {
            IHS2RGB painel = new IHS2RGB(f[0], f[1], f[2], metodo, jProgressBar1);
            resultado = painel;
            sucesso = painel.isSucesso();
        } else if (op == 4) {
            Fusao painel = new Fusao(f[0], f[1], f[2], metodo, jProgressBar1);
            resultado = painel;
            sucesso = painel.isSucesso();
        } else {
            FalsaCor painel = new FalsaCor(f[0], f[1], f[2], metodo, jProgressBar1);
            resultado = painel;
            sucesso = painel.isSucesso();
        }
        // The tab title comes from the panel's getName, for example "RGB-HLS: hls_1.png" in the
        // tests. On failure no tab is added, which keeps tabs and entries aligned.
        if (sucesso) {
            adicionaAba(resultado.getName(), resultado);
        }
    }

    /**
     * Asks in one dialog for an open image per role; every Manipulador's file is offered, those
     * of a conversion's result too. Null when cancelled or when no image is open.
     */
    private File[] escolheBandas(String titulo, String[] papeis) {
        // haImagemAberta shows the warning itself, so this method only returns.
        if (!haImagemAberta()) {
            return null;
        }
        // Flattens every entry into a list of files. A conversion's Vector contributes its
        // Manipuladores from index 1 onward, skipping the inner JTabbedPane at index 0.
        Vector arquivos = new Vector();
        for (Object entrada : imagensAbertas) {
            if (entrada instanceof Vector) {
                Vector manipuladores = (Vector) entrada;
                for (int i = 1; i < manipuladores.size(); i++) {
                    arquivos.add(((Manipulador) manipuladores.get(i)).getArquivo());
                }
            } else {
                arquivos.add(((Manipulador) entrada).getArquivo());
            }
        }
        // One row per role, with the label on the left, the combo on the right, and 5-pixel gaps.
        JPanel jPanel1 = new JPanel(new GridLayout(papeis.length, 2, 5, 5));
        JComboBox[] jComboBoxes = new JComboBox[papeis.length];
        for (int i = 0; i < papeis.length; i++) {
            // Each combo keeps its own selection, so the same file may be chosen for several
            // roles.
            jComboBoxes[i] = new JComboBox(arquivos);
            // as opened, the first three images are taken in order
            jComboBoxes[i].setSelectedIndex(Math.min(i, arquivos.size() - 1));
            jPanel1.add(new JLabel(papeis[i]));
            jPanel1.add(jComboBoxes[i]);
        }
        // Any answer but OK, including closing the dialog, is treated as cancel.
        if (JOptionPane.showConfirmDialog(this, jPanel1, titulo, JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
            return null;
        }
        File[] bandas = new File[papeis.length];
        for (int i = 0; i < papeis.length; i++) {
            // The combos hold File objects, so the selected item casts straight back to File.
            bandas[i] = (File) jComboBoxes[i].getSelectedItem();
        }
        return bandas;
    }

    /**
     * Zoom accumulates in the Manipulador: two Aumentar presses from 1.0 give 4.0. The redraw then
     * zooms the file by that total, not the image already shown.
     */
    private void jMenuItemZoomActionPerformed(ActionEvent evt) {
        JLabel imagem = imagemAtual();
        if (imagem != null) {
            manipuladorAtual.setPerc_zoom(manipuladorAtual.getPerc_zoom() * Float.parseFloat(evt.getActionCommand()));
            redesenha(imagem);
        }
    }

    /**
     * The new method replaces the previous one, so contrasts do not stack. The zoom is kept,
     * because redesenha applies both.
     */
    private void jMenuContrasteActionPerformed(ActionEvent evt) {
        JLabel imagem = imagemAtual();
        if (imagem != null) {
            manipuladorAtual.setEqualizacao(evt.getActionCommand());
            redesenha(imagem);
        }
    }

    /**
     * The histogram is built from the image currently shown, so it reflects the current zoom and
     * contrast. Its subtitle is the file's name.
     */
    private void jMenuItemHistogramaActionPerformed(ActionEvent evt) {
        JLabel imagem = imagemAtual();
        if (imagem != null) {
            new HistogramaFC((BufferedImage) ((ImageIcon) imagem.getIcon()).getImage(),
                    manipuladorAtual.getArquivo().getName());
        }
    }

    /**
     * Shows the current image's file zoomed with the chosen interpolation and then contrasted;
     * the file itself is never changed.
     */
    private void redesenha(JLabel imagem) {
        // The zoom runs before the contrast, so the contrast works on the zoomed samples. The same
        // factor is used for width and height.
        float zoom = manipuladorAtual.getPerc_zoom();
        BufferedImage ampliada = JAIZoom.Zoom(manipuladorAtual.getArquivo().getPath(), zoom, zoom,
                configuracoesFrame.getMetodoSelecionado());
        imagem.setIcon(new ImageIcon(new Equaliza(ampliada).aplicarMetodo(manipuladorAtual.getEqualizacao())));
    }

    /**
     * The label of the selected tab, or of the selected inner tab of a conversion's panel, with
     * its Manipulador put in manipuladorAtual; null when no image is open.
     */
    private JLabel imagemAtual() {
        if (!haImagemAberta()) {
            return null;
        }
        // Tab i and imagensAbertas entry i must describe the same image, or the wrong Manipulador
        // is picked.
        int i = jTabbedPane1.getSelectedIndex();
        Component aba = jTabbedPane1.getComponentAt(i);
        if (imagensAbertas.get(i) instanceof Vector) {
            Vector entrada = (Vector) imagensAbertas.get(i);
            // Index 0 holds the inner JTabbedPane, so inner tab k maps to element k + 1. For
            // example, the second inner tab uses element 2.
            JTabbedPane abas = (JTabbedPane) entrada.get(0);
            manipuladorAtual = (Manipulador) entrada.get(abas.getSelectedIndex() + 1);
            aba = abas.getSelectedComponent();
        } else {
            manipuladorAtual = (Manipulador) imagensAbertas.get(i);
        }
        // Each tab or inner tab must be a JScrollPane viewing a JLabel. This is how the label
        // whose icon gets replaced is found.
        return (JLabel) ((JScrollPane) aba).getViewport().getView();
    }

    /**
     * Shows the warning as a side effect whenever nothing is open, so callers never show one
     * themselves.
     */
    private boolean haImagemAberta() {
        if (imagensAbertas.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Nenhuma imagem aberta.", "Aviso", JOptionPane.WARNING_MESSAGE);
        }
        return !imagensAbertas.isEmpty();
    }

    /**
     * Selecting the new tab right away makes it the target of the next zoom, contrast or histogram
     * command.
     */
    private void adicionaAba(String titulo, Component componente) {
        jTabbedPane1.addTab(titulo, componente);
        jTabbedPane1.setSelectedComponent(componente);
    }

    public static void main(String[] args) {
        // Every operation saves its results here; a failed write is reported and adds no tab.
        new File("imagens").mkdirs();
        // The window is built and shown on the event dispatch thread, as Swing requires.
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                new ColorSpaceGui().setVisible(true);
            }
        });
    }
}
