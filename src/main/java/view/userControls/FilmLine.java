/*
 * A panel row for one found film: a 60×80 poster slot on the left and an HTML label with the
 * title, original title, release date, director and actors. The poster is fetched only when
 * prepareAffiche is called. That method downloads the image at infos.affiche, scales it to the
 * slot size and sets it as the icon.
 */
package view.userControls;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import model.collections.InfoArchitecture;
import model.utils.WebUtils;

/**
 * Une ligne de la liste de choix : l'affiche et les informations d'un film trouvé.
 */
public class FilmLine extends JPanel
{
	private InfoArchitecture infos;
	private JLabel affiche = new JLabel();

	public FilmLine(InfoArchitecture infos)
	{
		super(new BorderLayout(10, 0));
		this.infos = infos;
		// The slot keeps its size even while it has no icon, so rows line up.
		affiche.setPreferredSize(new Dimension(60, 80));
		add(affiche, BorderLayout.WEST);
		// Fields are concatenated as they are, so a null field is shown as "null".
		add(new JLabel("<html><b>" + infos.titre + "</b><br>Titre original : " + infos.titreOriginal
				+ "<br>Date de sortie : " + infos.dateDeSortie + "<br>Réalisateur : " + infos.realisateur
				+ "<br>Acteurs : " + infos.acteurs + "</html>"));
	}

	public InfoArchitecture getInfos()
	{
		return infos;
	}

	// télécharge l'affiche ; sans affiche, la place reste vide
	public void prepareAffiche()
	{
		if (infos.affiche == null)
		{
			return;
		}
		try
		{
			// The address first goes through WebUtils.getCorrectUrlChars before the URL is built.
			BufferedImage image = ImageIO.read(new URL(WebUtils.getCorrectUrlChars(infos.affiche)));
			// Scaled to the same 60×80 as the slot's preferred size.
			affiche.setIcon(new ImageIcon(WebUtils.getScaledImage(image, 60, 80)));
		}
		catch (Exception e)
		{
			// Any failure, from a bad URL to a failed read, is printed and leaves the slot empty.
			e.printStackTrace();
		}
	}
}
