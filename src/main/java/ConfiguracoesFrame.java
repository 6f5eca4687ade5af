/*
 * Swing window where the user picks one of four zoom interpolation choices, stored as an integer
 * from 1 to 4 that other code reads through getMetodoSelecionado. The four radio buttons share one
 * ButtonGroup, and each one carries its number as its action command. Aplicar parses the current
 * selection's command into the stored value and then hides the window. Padrão reselects the second
 * button and stores 2 at once, without hiding. Both the content pane and the panel use a null
 * layout, so every component is placed by absolute bounds.
 */
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ConfiguracoesFrame extends JFrame {

    /**
     * Starts at 2 to match the second radio button, which initComponents marks selected, so a
     * caller that reads the value before any click gets the choice the window shows.
     */
    private int metodoSelecionado = 2;

    private ButtonGroup buttonGroup1;

    private JButton jButton1;
    private JButton jButton2;
    private JPanel jPanel1;
    private JRadioButton jRadioButton1;
    private JRadioButton jRadioButton2;
    private JRadioButton jRadioButton3;
    private JRadioButton jRadioButton4;

    public ConfiguracoesFrame() {
        initComponents();
        // Grouping makes the choices mutually exclusive; the second button is already selected
        // when added, so the group starts with a selection, which the Aplicar handler relies on
        // when it calls getSelection.
        buttonGroup1.add(jRadioButton1);
        buttonGroup1.add(jRadioButton2);
        buttonGroup1.add(jRadioButton3);
        buttonGroup1.add(jRadioButton4);
    }

    private void initComponents() {
        buttonGroup1 = new ButtonGroup();
        jPanel1 = new JPanel();
        jRadioButton1 = new JRadioButton();
        jRadioButton2 = new JRadioButton();
        jRadioButton3 = new JRadioButton();
        jRadioButton4 = new JRadioButton();
        jButton1 = new JButton();
        jButton2 = new JButton();

        getContentPane().setLayout(null);

        setTitle("Configurações");
        setResizable(false);
        jPanel1.setLayout(null);

        jPanel1.setBorder(BorderFactory.createTitledBorder("Configurações de Zoom"));
        jRadioButton1.setText("INTERP_NEAREST");
        jRadioButton1.setActionCommand("1");
        jRadioButton1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jRadioButton1.setMargin(new Insets(0, 0, 0, 0));
        jPanel1.add(jRadioButton1);
        jRadioButton1.setBounds(20, 30, 150, 20);

        jRadioButton2.setSelected(true);
        jRadioButton2.setText("INTERP_BILINEAR");
        jRadioButton2.setActionCommand("2");
        jRadioButton2.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jRadioButton2.setMargin(new Insets(0, 0, 0, 0));
        jPanel1.add(jRadioButton2);
        jRadioButton2.setBounds(20, 60, 150, 20);

        jRadioButton3.setText("INTERP_BICUBIC");
        jRadioButton3.setActionCommand("3");
        jRadioButton3.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jRadioButton3.setMargin(new Insets(0, 0, 0, 0));
        jPanel1.add(jRadioButton3);
        jRadioButton3.setBounds(20, 90, 150, 20);

        jRadioButton4.setText("INTERP_BICUBIC_2");
        jRadioButton4.setActionCommand("4");
        jRadioButton4.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jRadioButton4.setMargin(new Insets(0, 0, 0, 0));
        jPanel1.add(jRadioButton4);
        jRadioButton4.setBounds(20, 120, 150, 20);

        jButton1.setText("Aplicar");
        jButton1.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jPanel1.add(jButton1);
        jButton1.setBounds(150, 150, 120, 22);

        jButton2.setText("Padrão");
        jButton2.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jPanel1.add(jButton2);
        jButton2.setBounds(20, 150, 120, 22);

        getContentPane().add(jPanel1);
        jPanel1.setBounds(10, 10, 290, 190);

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the fixed 316 by 237 window; on a 1920 by 1080 screen it lands at x = 802, y =
        // 421.
        setBounds((screenSize.width - 316) / 2, (screenSize.height - 237) / 2, 316, 237);

    }

    private void jButton2ActionPerformed(ActionEvent evt) {
        buttonGroup1.setSelected(jRadioButton2.getModel(), true);
        metodoSelecionado = 2;
    }

    private void jButton1ActionPerformed(ActionEvent evt) {
        String act = buttonGroup1.getSelection().getActionCommand();
        System.out.println("Comando" + act);
        // The action commands are "1" to "4", so parseInt yields the method number directly.
        metodoSelecionado = Integer.parseInt(act);
        setVisible(false);
    }

    /**
     * Returns the value stored by the last Aplicar or Padrão click, or 2 if neither has happened.
     */
    public int getMetodoSelecionado() {
        System.out.println("Metodo: " + metodoSelecionado);
        return metodoSelecionado;
    }
}
