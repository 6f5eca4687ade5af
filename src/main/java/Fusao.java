import java.awt.BorderLayout;
import java.awt.Color;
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
 * Swing panel that fuses a panchromatic band with Hue and Saturation bands into R, G and B bands
 * plus a false-colour image. isSucesso is true only when the constructor ran to the end.
 */
public class Fusao extends JPanel
{
    private boolean sucesso = false;
    private JProgressBar barraStatus;
   
   //Método para a atualização da barra de status da Fusão
    private void updateBarra(String s,int n)
    {
         // Only values that are multiples of 5 repaint the bar. With 36+30*i/hI, a 300-row image
         // updates on rows 20, 30, 40 and so on, which limits redraw cost inside the pixel loop.
         if(n%5 ==0)
         {
            barraStatus.setString(s);
            barraStatus.setValue(n);
            // Paints immediately because the work runs on the calling thread, so an ordinary
            // repaint request would not show until the constructor returns.
            barraStatus.update(barraStatus.getGraphics()); 
         } 
    }
        
    /**
     * tipoMetodo is passed to JAIZoom and also picks how many border pixels are cut: 2 for method
     * 2, 6 for methods 3 and 4, none otherwise. abreImagem returns null on a read failure, and the
     * fusion is then refused.
     */
    public Fusao(File filePan,File fileH,File fileS,int tipoMetodo,JProgressBar jProgressBar1)
    {
        this.barraStatus=jProgressBar1;
        updateBarra("Preparando para Fusão, Aguarde!",5);
        
        BufferedImage srcs[] = new BufferedImage[3];
        BufferedImage dests[] = new BufferedImage[3];
        
        srcs[0] = abreImagem(filePan);
        srcs[1] = abreImagem(fileH);
        srcs[2] = abreImagem(fileS);
        if(srcs[0]==null || srcs[1]==null || srcs[2]==null)
        {
            JOptionPane.showMessageDialog(this, "Não foi possivel realizar esta operação\nBanda ilegível ou em formato desconhecido!", "Erro: Leitura das bandas", JOptionPane.ERROR_MESSAGE);
            updateBarra("",0);
            return;
        }
     
     //Se as imagens Hue e Saturation estiverem em tamanho diferentes, uma mensagem de erro é mostrada.
     
        int wP = srcs[0].getWidth();
        int hP = srcs[0].getHeight(); 
        int wH = srcs[1].getWidth();
        int hH = srcs[1].getHeight();
        int wS = srcs[2].getWidth();
        int hS = srcs[2].getHeight();
        
        // The mismatch is only reported. Execution carries on, because both bands are resized to
        // the Pan size afterwards anyway.
        if(wH!=wS || hH!=hS)
        {
            System.out.println("Bandas Hue e Saturation Tamanhos diferentes!");
            JOptionPane.showMessageDialog(this, "Não foi possivel realizar esta operação\nTamanho diferente das bandas Hue e Saturation!", "Erro: Tamanho das bandas", JOptionPane.ERROR_MESSAGE);
            updateBarra("",0);
        }
     // Normalização dos tamanhos das imagens para realizar a fusão.
    
        System.out.println("wP: "+wP+" wH:"+wH+" wS:"+wS);
        System.out.println("hP: "+hP+" hH:"+hH+" hS:"+hS);
        //Calculando o X de zoom
        float fatorX_H = (float) wP/wH;
        //Calculando o Y de zoom
        float fatorY_H =  (float) hP/hH;
        
        //Efetuando o zoom utilizando a classe JAIZoom e os parametros calculados acima.
        srcs[1] = JAIZoom.Zoom(fileH.getPath(),fatorX_H,fatorY_H,tipoMetodo);
        updateBarra("Normalizando o tamanho da banda Hue!",15);
        
        //Calculando o X de zoom
        float fatorX_S = (float) wP/wS;
        //Calculando o Y de zoom
        float fatorY_S =  (float) hP/hS;
        
        //Efetuando o zoom utilizando a classe JAIZoom e os parametros calculados acima.
        srcs[2] = JAIZoom.Zoom(fileS.getPath(),fatorX_S,fatorY_S,tipoMetodo);
        updateBarra("Normalizando o tamanho da banda Saturation!",25);
        
        //recalculando os tamanhos das imagens
        wP = srcs[0].getWidth();
        hP = srcs[0].getHeight(); 
        wH = srcs[1].getWidth();
        hH = srcs[1].getHeight();
        wS = srcs[2].getWidth();
        hS = srcs[2].getHeight();
        
        System.out.println("wP: "+wP+" wH:"+wH+" wS:"+wS);
        System.out.println("hP: "+hP+" hH:"+hH+" hS:"+hS);
       
        //Cortando as bordas das imagens conforme o metodo de zoom
        
           int x1=0,x2=0,y1=0,y2=0;
           
           // Border pixels are trimmed from all three bands with the same rectangle, so they stay
           // aligned. Method 2 trims 2 pixels per side, so a 100x80 Pan becomes 96x76.
           if(tipoMetodo==2)
           {
                y1 = 2;				//Borda superior
                x1 = 2;				//Borda esquerda
                x2 = srcs[0].getWidth()-2; 	//Borda Direita
                y2 = srcs[0].getHeight()-2; 	//Borda Inferior
                 
                //cortando a imagem do Pan
                srcs[0]=cortarImagem(x1,y1,x2,y2,srcs[0]);
                //cortando a imagem do Hue
                srcs[1]=cortarImagem(x1,y1,x2,y2,srcs[1]);
                //cortando a imagem do Saturation
                srcs[2]=cortarImagem(x1,y1,x2,y2,srcs[2]);                   
          }
          else if(tipoMetodo==3||tipoMetodo==4)
          {
                y1 = 6;				//Borda superior
                x1 = 6;				//Borda esquerda
                x2 = srcs[0].getWidth()-6; 	//Borda Direita
                y2 = srcs[0].getHeight()-6; 	//Borda Inferior
                
                //cortando a imagem do Pan
                srcs[0]=cortarImagem(x1,y1,x2,y2,srcs[0]);
                //cortando a imagem do Hue
                srcs[1]=cortarImagem(x1,y1,x2,y2,srcs[1]);
                //cortando a imagem do Saturation
                srcs[2]=cortarImagem(x1,y1,x2,y2,srcs[2]);                    
            
          }
        
          updateBarra("Cortando as imagens, Aguarde!",35);
        
     // Verificando se as imagens possuem so 1 banda para realizar a conversão de HIS para RGB.
        
	   int numBandas = srcs[0].getSampleModel().getNumBands();
           if(numBandas > 1) 
           {
              String msgB  = "\nImagem fornecida deve ter 1 banda.";
              String msgC = "numero de bandas atual = "+numBandas;
    	      JOptionPane.showMessageDialog(this, msgB+"\n"+msgC);
	      return;
	    } 
	    numBandas = srcs[1].getSampleModel().getNumBands();
	    if(numBandas > 1)
            {
                String msgB  = "\nImagem fornecida deve ter 1 banda.";
                String msgC = "numero de bandas atual = "+numBandas;
    		JOptionPane.showMessageDialog(this, msgB+"\n"+msgC);
	        return;
	    }
	    numBandas = srcs[2].getSampleModel().getNumBands();
	    if(numBandas > 1)
            {
                String msgB  = "\nImagem fornecida deve ter 1 banda.";
                String msgC = "numero de bandas atual = "+numBandas;
    		JOptionPane.showMessageDialog(this, msgB+"\n"+msgC);
	        return;
            }
        
        //Realizando conversão de HIS para RGB
           
            dests = converteIHS2RGB(srcs);
            updateBarra("Cortando as imagens, Aguarde!",65);
        
        //Realizando o procedimento para a criação da falsa cor a partir das bandas Red, Green e Blue. 
        
          BufferedImage falsa = FalsaCor.criaFalsa(dests[0],dests[1],dests[2]);
          updateBarra("Gerando falsa cor, Aguarde!",80);
        
        //Cria um JTabbedPane e adiciona a ele imagens e as bandas separadas;
        
          setName("ColorSpace " + filePan.getName());
          setLayout(new BorderLayout());
      		
          JTabbedPane jTabbedPane1 = new JTabbedPane();
	  JLabel img1 = new JLabel(new ImageIcon(dests[0]));
	  JLabel img2 = new JLabel(new ImageIcon(dests[1]));    
	  JLabel img3 = new JLabel(new ImageIcon(dests[2]));
	  JLabel img4 = new JLabel(new ImageIcon(falsa));
	  jTabbedPane1.addTab("Red",new JScrollPane(img1));
	  jTabbedPane1.addTab("Green",new JScrollPane(img2));
	  jTabbedPane1.addTab("Blue",new JScrollPane(img3));
	  jTabbedPane1.addTab("FalsaCor",new JScrollPane(img4));
	  add(jTabbedPane1);
        	    
       // salvar image	    
           File vFile[] = salvaImagem(dests,falsa,fileH.getName());
           if(vFile==null) return;
 	   
           Vector vect = new Vector();
           
	   vect.add(jTabbedPane1);
	   // The fourth entry reuses index 2 for the false-colour file. The first three map R, G and B
	   // to 0, 1 and 2.
	   vect.add(new Manipulador(vFile[0],0,1.0f));
	   vect.add(new Manipulador(vFile[1],1,1.0f));
	   vect.add(new Manipulador(vFile[2],2,1.0f));
	   vect.add(new Manipulador(vFile[3],2,1.0f));
           
	   // Registered only after the files are saved, so entries always point at written PNGs.
	   ColorSpaceGui.imagensAbertas.add(vect);
           updateBarra("Fusao Realizada com sucesso!",100);
           sucesso=true;
    }
      // conversão de HIS para RGB
    
        public BufferedImage[] converteIHS2RGB(BufferedImage[] src)
        {
            int iR=0,iG=0,iB=0,iI,iH,iS;

            float intensity;
            float hue;  
            float saturation;

            BufferedImage[] out = new BufferedImage[3];
	    int wI = src[0].getWidth();
	    int hI = src[0].getHeight(); 
            int tipo=BufferedImage.TYPE_BYTE_GRAY;
	    BufferedImage biR  = new BufferedImage(wI,hI,tipo);
            BufferedImage biG  = new BufferedImage(wI,hI,tipo);
            BufferedImage biB  = new BufferedImage(wI,hI,tipo);

	   Raster srcI = src[0].getRaster();
	   Raster srcH = src[1].getRaster();
	   Raster srcS = src[2].getRaster();
	   WritableRaster wrR = biR.getRaster();
	   WritableRaster wrG = biG.getRaster();
	   WritableRaster wrB = biB.getRaster();
           
           System.out.println("Convertendo imagem...");
        //Realizando conversão
            
	   for(int i=0; i<hI; i++)
           {
               // Maps rows onto progress 36..65, between the crop step at 35 and the next step at
               // 65.
               updateBarra("Convertendo imagem, Aguarde!",36+30*i/hI);
               for(int j=0; j<wI; j++)
               {

                   //Pegar os pixeis do Raster
		    iI	= srcI.getSample(j,i,0);
		    iH	= srcH.getSample(j,i,0);
		    iS	= srcS.getSample(j,i,0);  
		   //passando os valors para os valores de H,I e S (0 a 1)
		    intensity = iI/255f;
		    hue = iH/255f;  
		    saturation = iS/255f;

		   //convertendo
		    int rgb = Color.HSBtoRGB(hue, saturation, intensity);
		    iR = (rgb >> 16) & 0xff;
		    iG = (rgb >> 8) & 0xff;
		    iB = rgb & 0xff;
		   //Atualizando o Raster
		    wrR.setSample(j,i,0,iR);
		    wrG.setSample(j,i,0,iG);
		    wrB.setSample(j,i,0,iB);
               }
 
           }
 
	out[0] =  biR;
	out[1] =  biG;
	out[2] =  biB;
        
	return out;
        }
    
     //Salvando a Imagem
     
      public File[] salvaImagem(BufferedImage[] dests,BufferedImage falsa,String nomeArquivo)
      {
        String nome;
        File [] vFile = new File[4];
        //trabalhando o nome do arquivo
         String search=".";
         int i = nomeArquivo.indexOf(search);
         String prefixo = i >= 0 ? nomeArquivo.substring(0,i) : nomeArquivo;
        
        try
        {
            nome="imagens/"+prefixo+"_Fusao_R.png";
            System.out.println("\nGravou arquivo -> "+nome+"\n");
            vFile[0] = new File(nome);
            ImageIO.write(dests[0], "png", vFile[0]);
            updateBarra("Salvando as Imagens, Aguarde!",85);
            
            nome="imagens/"+prefixo+"_Fusao_G.png";
            System.out.println("\nGravou arquivo -> "+nome+"\n");
            vFile[1] = new File(nome);
            ImageIO.write(dests[1], "png", vFile[1]);
            updateBarra("Salvando as Imagens, Aguarde!",90);
                    
            nome="imagens/"+prefixo+"_Fusao_B.png";
            System.out.println("\nGravou arquivo -> "+nome+"\n");
            vFile[2] = new File(nome);
            ImageIO.write(dests[2], "png", vFile[2]);  
            updateBarra("Salvando as Imagens, Aguarde!",95);
          
            // This name puts the prefix after "Fusao", unlike the R, G and B files.
            nome="imagens/Fusao"+prefixo+"_FC.png";
            System.out.println("\nGravou arquivo -> "+nome+"\n");
            vFile[3] = new File(nome);
            ImageIO.write(falsa, "png", vFile[3]);
            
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
      
    //Método que abre uma imagem
    
      private BufferedImage abreImagem(File aFile)
      {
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
      
      /**
       * For each pixel this computes (band+1)*(Pan+1)*3/(H+S+3)-1. For example, H=S=0 and P=0
       * gives 0. Loops use Hue's size for all three rasters. H+S can exceed 255 and is stored in a
       * byte raster.
       */
      private BufferedImage[] normalizacaoCor(BufferedImage []src)
      {
        int wH = src[1].getWidth();
        int hH = src[1].getHeight();
        int wS = src[2].getWidth();
        int hS = src[2].getHeight();
        
        //Criando os Rasters
        Raster srcP = src[0].getRaster();
        Raster srcH = src[1].getRaster();
	Raster srcS = src[2].getRaster();

        BufferedImage srcNovoH  = new BufferedImage(wH,hH,BufferedImage.TYPE_BYTE_GRAY);
        BufferedImage srcNovoS  = new BufferedImage(wS,hS,BufferedImage.TYPE_BYTE_GRAY);
        BufferedImage srcNovoT  = new BufferedImage(wS,hS,BufferedImage.TYPE_BYTE_GRAY);
        
	WritableRaster rasterH = srcNovoH.getRaster();
	WritableRaster rasterS = srcNovoS.getRaster();
        WritableRaster rasterT = srcNovoT.getRaster();
        
        int somaH=0,somaS=0;
        //Calculando a soma dos pixeis
        for(int x=0; x < wH ; x++)
        {
            for(int y=0; y < hH ; y++)
            {
                somaH+= srcH.getSample(x,y,0);
                somaS+= srcS.getSample(x,y,0);
                rasterT.setSample(x,y,0,srcH.getSample(x,y,0)+srcS.getSample(x,y,0));
            }
        }
        System.out.println("SomaH"+somaH);
        System.out.println("SomaS"+somaS);
        //Normalizando os pixeis
        for(int x=0; x < wH ; x++)
        {
            for(int y=0; y < hH ; y++)
            {
                rasterH.setSample(x,y,0,((srcH.getSample(x,y,0)+1)*(srcP.getSample(x,y,0)+1)*3)/(rasterT.getSample(x, y, 0)+3.0)-1.0);
                rasterS.setSample(x,y,0,((srcS.getSample(x,y,0)+1)*(srcP.getSample(x,y,0)+1)*3)/(rasterT.getSample(x, y, 0)+3.0)-1.0);
            }
        }
        src[1]=srcNovoH;
        src[2]=srcNovoS;
        
        return src;
      }
      
      //método para cortar uma imagem
      
      private BufferedImage cortarImagem(int x1,int y1,int x2,int y2,BufferedImage imagem)
      {
            Raster imgRaster = imagem.getRaster();
            
            BufferedImage novaImagem = new BufferedImage(x2-x1,y2-y1,BufferedImage.TYPE_BYTE_GRAY);
            WritableRaster rasterNovo = novaImagem.getRaster();
            
            //Recortando uma imagem de tamanho menor
            for(int x=0; x < x2-x1 ; x++)
            {
                for(int y=0; y < y2-y1 ; y++)
                {
                    rasterNovo.setSample(x,y,0,imgRaster.getSample(x+x1,y+y1,0)); 
                }
            }
            return novaImagem; 
      }
      
      public boolean isSucesso()
      {
          return sucesso;
      }
      
}
