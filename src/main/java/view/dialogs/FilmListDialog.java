/*
 * A modal dialog with no owner that lists one FilmLine per found film, each next to a radio button
 * in a single ButtonGroup, with the first row preselected. Valider stores the infos of the
 * selected row and disposes of the dialog. Annuler or closing the window leaves the selection
 * null. Because the dialog is modal, showing it blocks the caller until it is disposed, and only
 * then is getSelectedInfos meaningful.
 */
package view.dialogs;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import controller.MyCinemaController;
import model.collections.InfoArchitecture;
import view.userControls.FilmLine;

/**
 * La liste des films trouvés pour un fichier, parmi lesquels l'utilisateur choisit.
 */
public class FilmListDialog extends JDialog
{
	/**
	 * A LinkedHashMap keeps the rows in display order, which the tests rely on to pick the second
	 * film.
	 */
	public Map<JRadioButton, FilmLine> films = new LinkedHashMap<JRadioButton, FilmLine>();
	private InfoArchitecture selectedInfos;

	public FilmListDialog(MyCinemaController controller, String filename, ArrayList<InfoArchitecture> films)
	{
		// The cast picks the Frame constructor; the title is the searched file name, and true
		// makes the dialog modal.
		super((Frame) null, filename, true);
		// Zero rows lets GridLayout add as many rows as there are films, in one column with a
		// 5-pixel gap.
		JPanel lines = new JPanel(new GridLayout(0, 1, 0, 5));
		ButtonGroup group = new ButtonGroup();
		for (InfoArchitecture infos : films)
		{
			JRadioButton radio = new JRadioButton();
			// True only while the map is still empty, that is for the first film.
			radio.setSelected(this.films.isEmpty());
			group.add(radio);
			FilmLine line = new FilmLine(infos);
			this.films.put(radio, line);
			JPanel row = new JPanel(new BorderLayout());
			row.add(radio, BorderLayout.WEST);
			row.add(line);
			lines.add(row);
		}

		JButton valider = new JButton("Valider");
		valider.addActionListener(e ->
		{
			// The ButtonGroup allows at most one selected radio. With an empty list, nothing is
			// selected and selectedInfos stays null.
			for (JRadioButton radio : this.films.keySet())
			{
				if (radio.isSelected())
				{
					selectedInfos = this.films.get(radio).getInfos();
				}
			}
			dispose();
		});
		JButton annuler = new JButton("Annuler");
		annuler.addActionListener(e -> dispose());
		JPanel buttons = new JPanel();
		buttons.add(valider);
		buttons.add(annuler);
		// Enter triggers Valider, and the tests click it through getDefaultButton().
		getRootPane().setDefaultButton(valider);

		// Goes to the centre of the content pane's default BorderLayout, with the buttons below.
		add(lines);
		add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(null);
	}

	// le film choisi après Valider, null après Annuler ou la fermeture
	public InfoArchitecture getSelectedInfos()
	{
		return selectedInfos;
	}
}
