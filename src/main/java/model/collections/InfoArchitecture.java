package model.collections;

/**
 * Les informations d'un film, telles que les parseurs les remplissent.
 */
public class InfoArchitecture
{
	/**
	 * MyCinemaController prints every public field by reflection, so a new public field appears in
	 * that listing.
	 */
	public String titre;
	public String titreOriginal;
	public String movieLink;
	public String dateDeSortie;
	public String anneeDeSortie;
	public String publicType;
	public String duree;
	public String genre;
	public String realisateur;
	public String acteurs;
	public String synopsis;
	public String affiche;
	public String notePresse;
	public String noteSpec;
}
