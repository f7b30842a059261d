/*
 * Contract for a site parser: three methods for the search flow, then one reader per film field
 * that takes the page text and returns that field as a string.
 */
package model.siteParsers;

public interface ParserInformationInterface
{
	public void notifyListenersFinished();
	public void findInfosWithoutChoice();
	public void findInfosWithChoice();

	/**
	 * Each reader receives the whole page text as chaine.
	 */
	public String getTitreFilm(String chaine);
	public String getLien(String chaine);
	public String getTitreOriginal(String chaine);
	public String getDateDeSortie(String chaine);
	public String getPublicType(String chaine);
	public String getDuree(String chaine);
	public String getGenre(String chaine);
	public String getRealisateur(String chaine);
	public String getActeurs(String chaine);
	public String getSynopsis(String chaine);
	public String getNotePresse(String chaine);
	public String getNoteSpec(String chaine);
	public String getLienImage(String chaine);
}
