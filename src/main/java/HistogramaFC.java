/*
 * Counts how often each gray level occurs in band 0 of an image and shows the counts as an area
 * chart in its own window, subtitled with the caller's text and a line of statistics. The
 * constructor does all the work: it fills a 256-slot table, turns it into one chart series, asks
 * moment for mean, deviation, minimum and maximum of the same band, then styles, places and shows
 * the frame. A static counter shared by all instances tracks how many have been built.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.text.DecimalFormat;

import javax.swing.JOptionPane;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartFrame;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class HistogramaFC
{

    /**
     * Raised once per histogram; nothing in this class lowers it, so from the eleventh
     * construction on each one shows the limit dialog before drawing.
     */
    private static int count = 0;

    public HistogramaFC (BufferedImage src, String titulo)
    {
        count++;

        if (count > 10)
        {
            JOptionPane.showMessageDialog(null, "Número máximo de histogramas abertos atingido = 10",
                                          "Erro: Imagem não reconhecida", JOptionPane.ERROR_MESSAGE);
        }

        // Declarando e zerando vetor
        int[] hist = new int[256];
        Raster srcR = src.getRaster ();
        int w = src.getWidth ();
        int h = src.getHeight ();

        // Zerando vetor
        for (int i = 0; i < 256; i++)
        {
            hist[i] = 0;
        }

        // Calculando densidade de probabilidade
        for (int i = 0; i < h; i++)
        {
            for (int j = 0; j < w; j++)
            {
                // Samples index the table directly, so band 0 must hold values 0 to 255; a larger
                // one throws ArrayIndexOutOfBoundsException.
                hist[srcR.getSample (j, i, 0)]++;
            }
        }

        // Desenhando o histograma criando um conjunto de dados
        XYSeries dataset = new XYSeries ("Densidade probabilidade");
        for (int i = 0; i < 256; i++)
        {
            dataset.add (i, hist[i]);
        }

        // collection dos dados a partir do conjunto de dados

        XYDataset xyDataSet = new XYSeriesCollection (dataset);

        JFreeChart chart = ChartFactory.createXYAreaChart ("Histograma", "nível de cinza",
                           "Freqüência", xyDataSet, PlotOrientation.VERTICAL, false, true, true);
        ChartFrame frame = new ChartFrame ("Histograma", chart);

        //Fixando um subtitúlo
        TextTitle subTitulo = new TextTitle (titulo);
        //Adicionando o SubTitulo ao gráfico
        chart.addSubtitle (subTitulo);

        //Calculando estatísticas e adicionando subtitúlo
        double[] stats = moment (src);

        //Convertendo stats para String
        String padrao = "###.###";
        DecimalFormat formato = new DecimalFormat (padrao);
        // At most three decimals: a deviation of 1.41421 prints as 1.414, while min and max print
        // as raw doubles such as 12.0.
        String media = formato.format (stats[0]);
        String desvi = formato.format (stats[1]);
        String minim = String.valueOf (stats[3]);
        String maxim = String.valueOf (stats[4]);

        // Montando o texto das estatísticas
        String texto = "Média = " + media + "; " +
                       "D.P. = " + desvi + "; " +
                       "Mínimo = " + minim + "; " +
                       "Máximo = " + maxim;
        TextTitle subTituloEstat = new TextTitle (texto);

        //Adicionando o SubTitulo ao gráfico
        chart.addSubtitle (subTituloEstat);

        //Ultilize GradientPaint sempre que tiver modificando as cores
        Paint pq = new GradientPaint (0, 0, Color.white, 1000, 0, Color.blue);
        chart.setBackgroundPaint (pq);

        Plot plot = chart.getPlot ();
        Paint pc = new GradientPaint (0, 0, Color.green, 1000, 0, Color.white);
        plot.setBackgroundPaint (pc);

        Dimension screenSize = Toolkit.getDefaultToolkit ().getScreenSize ();
        // Offsets the frame by a quarter of the spare screen space; pack then resizes it to the
        // chart's preferred size but keeps this position.
        frame.setBounds ((screenSize.width - frame.getWidth ()) / 4,
                         (screenSize.height - frame.getHeight ()) / 4, frame.getWidth (), frame.getHeight ());
        //Icone da Janela
        frame.setIconImage(Toolkit.getDefaultToolkit ().getImage("src//chart_bar.png"));
        frame.pack ();
        frame.setVisible (true);
    }

    /**
     * Returns {mean, standard deviation, variance, minimum, maximum} of band 0 using two passes:
     * sum, min and max first, then deviations from the mean.
     */
    private static double[] moment (BufferedImage imagem)
    {
        double[] stats = new double[5];
        double ep = 0.0;

        Raster raster = imagem.getRaster ();

        for (int i = 0; i < 5; i++)
        {
            stats[i] = 0.0;
        }

        //mínimo inicial
        stats[3] = 255.0;
        //calculando a média
        double sum = 0.0;
        int w = imagem.getWidth ();
        int h = imagem.getHeight ();
        // With no pixels the mean is 0.0/0, which is NaN; with one pixel N - 1 is zero and the
        // variance is NaN too.
        int N = w * h;

        for (int i = 0; i < h; i++)
        {
            for (int j = 0; j < w; j++)
            {
                // Lembrete: a imagem recebida deve ser apenas 1 banda de 8 bits
                int pixel = raster.getSample (j, i, 0);
                sum += pixel;
                // Mínimo
                stats[3] = Math.min (stats[3], pixel);
                // Máximo
                stats[4] = Math.max (stats[4], pixel);
            }
        }

        stats[0] = sum / N; //media

        for (int i = 0; i < h; i++)
        {
            for (int j = 0; j < w; j++)
            {
                // ep would be zero in exact arithmetic; subtracting ep*ep/N below cancels rounding
                // in the mean. Example: samples 2 and 4 give mean 3, deviations -1 and 1, ep 0,
                // squares 2, variance 2/1 = 2, deviation about 1.414.
                double s = raster.getSample(j, i, 0) - stats[0];
                ep += s;
                stats[2] += s * s;
            }
        }

        //variância
        stats[2] = (stats[2] - ep * ep / N) / (N - 1);
        //desvio padrão
        stats[1] = Math.sqrt(stats[2]);

        return stats;
    }
}
