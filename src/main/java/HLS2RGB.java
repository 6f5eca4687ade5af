/*
 * Converts three single-band gray images holding hue, lightness and saturation into separate red,
 * green and blue gray images, shows them as tabs inside this panel, writes them as PNG files under
 * imagens/ and registers them in ColorSpaceGui.imagensAbertas. All work runs in the constructor in
 * a fixed order: read the bands, check their sizes and band counts, convert with converteHLS2RGB,
 * build the tabs, save with salvaImagem, then register. Each failing step shows a dialog, resets
 * the progress bar to 0 and returns, leaving sucesso false. Every step reports progress through
 * updateBarra, which shares the caller's progress bar.
 */
import java.awt.BorderLayout;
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

/**
 *  Conversão HLS para RGB de imagens TYPE_BYTE_GRAY
 */

public class HLS2RGB extends JPanel
{
	/**
	 * Progress bar owned by the caller; it must be assigned before the first updateBarra call,
	 * which is why the constructor sets it first.
	 */
	private JProgressBar barraStatus;
        /**
         * Becomes true only after the files are saved and registered, so any early return leaves
         * it false.
         */
        private boolean sucesso = false;
	
	private void updateBarra(String s,int n)
	{
		 // Only multiples of 5 are drawn, so the many loop calls mostly do nothing; for example
		 // with hH=100 the loop sends 31 to 70 and only 35, 40, up to 70 appear. Calling update
		 // with the bar's own Graphics paints it at once rather than waiting for a later repaint.
		 if(n%5 ==0)
		 {
			barraStatus.setString(s);
			barraStatus.setValue(n);
			barraStatus.update(barraStatus.getGraphics()); 
		 } 
	}
	
	public HLS2RGB(File fileImgH,File fileImgL,File fileImgS,int tipoMetodo,JProgressBar barra)
	{
		barraStatus=barra;
		updateBarra("Preparando para Converter, Aguarde!",5);
		BufferedImage[] src = new BufferedImage[3];
                BufferedImage[] dest = new BufferedImage[3];
		
		src[0] = abreImagem(fileImgH);
		src[1] = abreImagem(fileImgL);
		src[2] = abreImagem(fileImgS);
                // A null here means the read failed or no reader knew the format; the check must
                // come before getWidth, which would throw on null.
                if(src[0]==null || src[1]==null || src[2]==null)
                {
                    JOptionPane.showMessageDialog(this, "Não foi possivel realizar esta operação\nBanda ilegível ou em formato desconhecido!", "Erro: Leitura das bandas", JOptionPane.ERROR_MESSAGE);
                    updateBarra("",0);
                    return;
                }
                
              //Se as imagens de Hue, Lightness e Saturation estiverem em tamanho diferentes, uma mensagem de erro é mostrada.
                int wH = src[0].getWidth();
                int hH = src[0].getHeight(); 
                int wL = src[1].getWidth();
                int hL = src[1].getHeight();
                int wS = src[2].getWidth();
                // The test below needs all three widths equal and all three heights equal; the
                // third pair of comparisons is already implied by the first two.
                int hS = src[2].getHeight();
                //verifica se as bandas possuem o mesmo tamanho
        if((wH==wL && wH==wS)&&(hH==hL && hH==hS)&&(wS==wL && hS==hL))
        {
             //verifica quantidade de bandas de cada imagem
            int numBandas = src[0].getSampleModel().getNumBands();
            // converteHLS2RGB reads only band 0 of each raster, so an image with more bands is
            // refused rather than silently reduced.
            if(numBandas > 1) 
            {
                 String msgA = "Convertendo para RGB: ";
                 String msgB = "\nImagem fornecida para 'Hue' *DEVE* ter 1 banda.";
                 String msgC = "#bandas atual = "+numBandas;
                 System.out.println(msgA+msgB+"\n"+msgC+". Abortando...");
                 JOptionPane.showMessageDialog(this, msgA+msgB+"\n"+msgC);
                 updateBarra("",0);
                 return;
             }
            numBandas = src[1].getSampleModel().getNumBands();
            if(numBandas > 1)
             {
                 String msgA = "Convertendo para RGB: ";
                 String msgB = "\nImagem fornecida para 'Lightness' *DEVE* ter 1 banda.";
                 String msgC = "#bandas atual = "+numBandas;
                 System.out.println(msgA+msgB+"\n"+msgC+". Abortando...");
                 JOptionPane.showMessageDialog(this, msgA+msgB+"\n"+msgC);
                 updateBarra("",0);
                 return;
             }
            numBandas = src[2].getSampleModel().getNumBands();
            if(numBandas > 1)
             {
                 String msgA = "Convertendo para RGB: ";
                 String msgB = "\nImagem fornecida para 'Saturation' *DEVE* ter 1 banda.";
	         String msgC = "#bandas atual = "+numBandas;
                 System.out.println(msgA+msgB+"\n"+msgC+". Abortando...");
                 JOptionPane.showMessageDialog(this, msgA+msgB+"\n"+msgC);
                 updateBarra("",0);
                 return;
             }
            //Realizando a conversão

            updateBarra("Convertendo imagem, Aguarde!",25);
            setName("HLS-RGB: " + fileImgH.getName());
            // Moves the bar from 30 to about 70 while converting.
            dest = converteHLS2RGB(src);

          //Mostrar grupo com todas as bandas em JTabbedPane

            updateBarra("Criando a Interface grafica, Aguarde!",70);
            
            // The tabs are added before saving, so if saving fails the panel still holds the tabs,
            // but nothing is registered and sucesso stays false.
            JTabbedPane jTabbedPane1 = new JTabbedPane();
            
            JLabel img1 = new JLabel(new ImageIcon(dest[0]));
            JLabel img2 = new JLabel(new ImageIcon(dest[1]));    
            JLabel img3 = new JLabel(new ImageIcon(dest[2]));

            jTabbedPane1.addTab("Red",new JScrollPane(img1));
            jTabbedPane1.addTab("Green",new JScrollPane(img2));
            jTabbedPane1.addTab("Blue",new JScrollPane(img3));

            setLayout(new BorderLayout());
            add(jTabbedPane1);
            
            updateBarra("Criando a Interface grafica, Aguarde!",75);
                
           //salva imagens resultantes das bandas Red,Green e Blue

            File[] vFile = salvaImagem(dest,fileImgH.getName());
            // A null return means one of the writes failed; salvaImagem has already shown the
            // dialog and reset the bar.
            if(vFile==null) return;

            // Element order is the tab pane first, then one Manipulador per saved file, with the
            // second argument 0, 1 and 2 matching the red, green and blue files.
            Vector vect = new Vector();

            vect.add(jTabbedPane1);
            vect.add(new Manipulador(vFile[0],0,1.0f));
            vect.add(new Manipulador(vFile[1],1,1.0f));
            vect.add(new Manipulador(vFile[2],2,1.0f));
		   
            ColorSpaceGui.imagensAbertas.add(vect);
            
            updateBarra("Imagem Convertida: HLS para RGB",100);
            
            sucesso=true; 
	} 
        else
        {
            System.out.println("Bandas com dimensões diferentes!");
            

            JOptionPane.showMessageDialog(this, "Não foi possivel realizar esta operação\nTamanho diferente das bandas!", "Erro: Tamanho das bandas", JOptionPane.ERROR_MESSAGE);
            updateBarra("",0);

        }
    }

    //  conversão de HLS para RGB
	public BufferedImage[] converteHLS2RGB(BufferedImage[] src)
	{
	    // A gray pixel (dS==0) becomes gray at L whatever its hue.
	    double dR=0.0, dG=0.0, dB=0.0;

            BufferedImage[] out = new BufferedImage[3];
	    // Output size comes from the hue image alone; the constructor has already ensured the
	    // other two bands match it.
	    int wH = src[0].getWidth();
            int hH = src[0].getHeight(); 
		   
	    int tipo=BufferedImage.TYPE_BYTE_GRAY;
	    BufferedImage biRed  = new BufferedImage(wH,hH,tipo);
            BufferedImage biGreen  = new BufferedImage(wH,hH,tipo);
            BufferedImage biBlue  = new BufferedImage(wH,hH,tipo);

	   //Pegar a Raster do BufferedImage
	   Raster srcH = src[0].getRaster();
	   Raster srcL = src[1].getRaster();
	   Raster srcS = src[2].getRaster();
	   
	   WritableRaster wrRed = biRed.getRaster();
	   WritableRaster wrGreen = biGreen.getRaster();
	   WritableRaster wrBlue = biBlue.getRaster();
			 	   
	   // Realizando a conversão de HLS para RGB
           updateBarra("Convertendo imagem, Aguarde!",30);
           System.out.println("Convertendo imagem...");
           // Rows run in the outer loop, so getSample and setSample take the column j as x and the
           // row i as y.
           for (int i=0; i<hH; i++)
           {
               updateBarra("Convertendo imagem, Aguarde!",31+40*i/hH);
               for(int j=0; j<wH; j++)
               {
                   //Pegar os pixeis do Raster
                   int hue	= srcH.getSample(j,i,0);
                   int lightness = srcL.getSample(j,i,0);
                   int saturation =  srcS.getSample(j,i,0);

                   //passando os valors para os valores de HLS

                   double dH = (hue/ 255.0) * 360 ;
                   double dL = (lightness/ 255.0);
                   double dS = (saturation / 255.0);

                   //convertendo

                   double m1, m2;
                   // m2 and m1 are the upper and lower bounds of every channel; for dL=0.5 and
                   // dS=1 this gives m2=1.0 and m1=0.0. For inputs in 0..1 both stay within 0..1.
                   if (dL <= 0.5)
                       m2 = dL * (1 + dS);
                   else
                       m2 = dL + dS - dL * dS;
                   m1 = 2 * dL - m2;
	    
                   if (dS == 0) {
                       dR = dL;
                       dG = dL;
                       dB = dL;
                   }
                   else
                   {
                       // Red samples the hue 120 degrees ahead and blue 120 behind. With dH=0,
                       // m1=0 and m2=1, red gets value at 120 which is 1, green at 0 gives 0, and
                       // blue at -120 wraps to 240 and gives 0, so the pixel is pure red.
                       dR = value(m1, m2, dH + 120.0);
                       dG = value(m1, m2, dH);
                       dB = value(m1, m2, dH - 120.0);
                   }
            
                   // The cast truncates, so 0.5 becomes 127 rather than 128; values stay within
                   // 0..255 because value never leaves the range m1..m2.
                   int r = (int) (dR * 255.0);
                   int g = (int) (dG * 255.0);
                   int b = (int) (dB * 255.0);

                   //Atualizando o Raster
                   wrRed.setSample(j,i,0,r);
                   wrGreen.setSample(j,i,0,g);
                   wrBlue.setSample(j,i,0,b);
               }
 
           }

            out[0] =  biRed;
            out[1] =  biGreen;
            out[2] =  biBlue;
             
            return out;
     }
     
   //Método para salvar a imagem
	public File[] salvaImagem(BufferedImage[] dest,String nomeArquivo)
	{
	    String nome;
	    // The prefix is the file name before its first dot, so "banda.h.tif" becomes "banda"; a
	    // name with no dot is used whole. Paths are relative to the working directory.
	    File [] vFile = new File[3];
            //trabalhando o nome do arquivo
            String search=".";
            int i = nomeArquivo.indexOf(search);
            String prefixo = i >= 0 ? nomeArquivo.substring(0,i) : nomeArquivo;
           
	    // A failure on any write returns null even if earlier files were already written.
	    try
	    {     
            updateBarra("Salvando as Imagens, Aguarde!",80);
	    nome="imagens/"+prefixo+"_RGB_R.png";
            System.out.println("\nGravou arquivo -> "+nome+"\n");
            vFile[0] = new File(nome);
            ImageIO.write(dest[0], "png", vFile[0]);
            updateBarra("Salvando as Imagens, Aguarde!",85);
            nome="imagens/"+prefixo+"_RGB_G.png";
            System.out.println("\nGravou arquivo -> "+nome+"\n");
            vFile[1] = new File(nome);
            ImageIO.write(dest[1], "png", vFile[1]);
            updateBarra("Salvando as Imagens, Aguarde!",90);
            nome="imagens/"+prefixo+"_RGB_B.png";    
            System.out.println("\nGravou arquivo -> "+nome+"\n");
            vFile[2] = new File(nome);
            ImageIO.write(dest[2], "png", vFile[2]);   
	    } 
	    catch(IOException e)
	    {
		   System.out.println("Problema gravando arquivo. ");
		   JOptionPane.showMessageDialog(this, "Não foi possivel gravar o resultado em imagens/!", "Erro: Gravação", JOptionPane.ERROR_MESSAGE);
		   updateBarra("",0);
		   return null;
	    }
	     //Retornando um vetor contendo os arquivos gerados por este método (null se a gravação falhou).
	    return vFile;
	}

        // Carregar a imagem inicial.
	private BufferedImage abreImagem(File aFile)
	{
	    // Any exception from the read is caught and reported on the console, and null is returned.
	    BufferedImage imagem = null;
	    try
	    {
	     	imagem=ImageIO.read(aFile);
	    }
	    catch(Exception e)
	    {
	   	   System.out.println("abreImagens: Problema lendo '"+aFile+"'.");
	    }
	    return imagem;
	}
		
    // conversão HLS para RGB 	
    private double value(double n1, double n2, double hue)
    { 
        // Only one 360 step is applied; converteHLS2RGB passes hues from -120 to 480, so one step
        // brings them into range. Exactly 360 is left as is and falls into the last branch, giving
        // n1, the same as 0.
        if (hue > 360.00)
        {
            hue = hue - 360.00 ;
        } 
        else 
        {
            if (hue < 0)
            {
                hue = hue + 360.00 ;
            }
        }	    

        double valor;
        // The result rises from n1 to n2 over 0..60 degrees, holds n2 up to 180, falls back to n1
        // over 180..240 and stays n1 after that; for example a hue of 30 with n1=0 and n2=1 gives
        // 0.5.
        if (hue < 60.00)
        {
            valor = n1 + (n2 - n1) * hue / 60.00;
        }
        else 
        {
            if (hue < 180.00)
            {
                valor = n2;
            }
            else 
            {
                if (hue < 240.00)
                {
                    valor = n1 + (n2 - n1) * (240.00 - hue) / 60.00;
                }
                else
                {
                    valor = n1;	
                }
            }
        }	   
        return valor;
    }
    
    /**
     * The constructor cannot report failure itself, so callers read this flag after construction.
     */
    public boolean isSucesso()
    {
        return sucesso;
    }
}
