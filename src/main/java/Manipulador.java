import java.io.File;

/* Esta classe tem como função guardar os endereços das imagens
        dos 3 planos de uma imagem RGB. E também manipular a mesma
        com efeitos de zoom e equalização. */

public class Manipulador
{
    /* === Variaveis === */
    private File arquivo;
    private int num_banda;
    private float perc_zoom;
    /**
     * Defaults to "Imagem" until an equalization is set.
     */
    private String equalizacao = "Imagem";

    /**
     * numBanda is the plane index (0 = R, 1 = G, 2 = B, as created by IHS2RGB), and percZoom is
     * the zoom factor, where 1 means unscaled.
     */
    public Manipulador (File arquivo, int numBanda, float percZoom)
    {
        this.arquivo = arquivo;
        num_banda = numBanda;
        perc_zoom = percZoom;
    }

    /* === Getters === */
    public File getArquivo ()
    {
        return arquivo;
    }

    public int getNum_banda ()
    {
        return num_banda;
    }

    /* === Setters === */
    public void setArquivo (File arquivo)
    {
        this.arquivo = arquivo;
    }

    public void setNum_banda (int num_banda)
    {
        this.num_banda = num_banda;
    }

    /* === Zoom === */
    public float getPerc_zoom()
    {
        return perc_zoom;
    }

    public void setPerc_zoom(float perc_zoom)
    {
        System.out.println("[Manipulador][Zoom :" + perc_zoom + " ]");
        this.perc_zoom = perc_zoom;
    }

    public String getEqualizacao()
    {
        return equalizacao;
    }

    public void setEqualizacao(String equalizacao)
    {
        this.equalizacao = equalizacao;
    }

}
