/*
 * Dialog that shows every ClientProperties entry as a Property/Value row in an editable table.
 * Buttons dispatch through actionPerformed by their label. Session save copies changed values into
 * ClientProperties, permanent save does that and then writes the file, reset reloads from file,
 * and cancel just closes. updateProperties does the comparison and returns a count that each save
 * path checks before closing.
 */
package org.belsatia.crosspather.ui.forms;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.belsatia.crosspather.common.util.ClientProperties;

public class Settings extends JDialog implements ActionListener {
	
	private static final String CANCEL = "Cancel";
	private static final String UPDATE = "Save for this session";
	private static final String PERMANENT = "Save permanently";
	private static final String RESET = "Reset";
	
	private JTable table;
	
	public Settings() {
		init();
	}
	
	/**
	 * With modal true, the setVisible at the end of init blocks this constructor until the dialog
	 * is disposed.
	 */
	public Settings(MainFrame parent, String title, boolean modal) {
		super(parent, title, modal);
		init();
	}

	private void init() {
		setSize(400, 370);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setLocationRelativeTo(null);// to center
		
		// Data to be displayed in table
		String columnNames[] = { "Property", "Value" };
		Set<Entry<Object, Object>> entrySet = ClientProperties.getInstance().getEntrySet();
		// Rows follow the entry set's iteration order. The table holds this snapshot, so later
		// property changes are not shown.
		Object rawData[][] = new Object[entrySet.size()][2];
		int rowIndex =0;
		for(Entry<Object, Object> entry : entrySet) {
			rawData[rowIndex][0] = entry.getKey();
			rawData[rowIndex][1] = entry.getValue();
			rowIndex++;
		}
		// This JTable constructor gives a model whose cells, keys included, are all editable,
		// which is why updateProperties checks the key column.
		table= new JTable(rawData, columnNames);

		JPanel sessionButtonsPanel = new JPanel();
		sessionButtonsPanel.setLayout(new FlowLayout());
		JButton saveForSession= new JButton(UPDATE);
		saveForSession.setAlignmentX(JButton.CENTER_ALIGNMENT);
		saveForSession.addActionListener(this);
		sessionButtonsPanel.add(saveForSession);
		
		JButton saveButton = new JButton(PERMANENT);
		saveButton.setAlignmentX(JButton.CENTER_ALIGNMENT);
		saveButton.addActionListener(this);
		sessionButtonsPanel.add(saveButton);
		
		JPanel saveButtonsPanel = new JPanel();
		saveButtonsPanel.setLayout(new FlowLayout());
		JButton resetButton = new JButton(RESET);
		resetButton.setAlignmentX(JButton.CENTER_ALIGNMENT);
		resetButton.addActionListener(this);
		saveButtonsPanel.add(resetButton);

		JButton cancelButton= new JButton(CANCEL);
		cancelButton.setAlignmentX(JButton.CENTER_ALIGNMENT);
		cancelButton.addActionListener(this);
		saveButtonsPanel.add(cancelButton);
		
		JPanel buttonsPanel = new JPanel();
		buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.Y_AXIS));
		buttonsPanel.add(sessionButtonsPanel);
		buttonsPanel.add(saveButtonsPanel);
		
		getContentPane().add(buttonsPanel, BorderLayout.SOUTH);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);

		// Shown last, after all components are added.
		setVisible(true);
	}
	
	public static void main(String args[]){
		new Settings();
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		// A JButton's default action command is its label, so these constants serve as both the
		// button text and the dispatch keys.
		if(UPDATE.equals(ev.getActionCommand())) {
			// When nothing changed the dialog stays open, and updateProperties has already told
			// the user why.
			if(this.updateProperties() > 0) {
				dispose();
				MainFrame.showInfo(this, "Properties updated for this session.");
			}
		} else if(PERMANENT.equals(ev.getActionCommand())) {
			if(JOptionPane.showConfirmDialog(this, "You are about to overwrite your settings permanently. Proceed?", "Warning", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				// Session values are written first. save() runs unless a key cell was edited, so
				// values saved earlier for the session reach the file too.
				if(this.updateProperties() >= 0) {
				ClientProperties.getInstance().save();
				dispose();
				MainFrame.showInfo(this, "Properties permanentely updated (into file).");
				}
			}
		} else if(RESET.equals(ev.getActionCommand())) {
			if(JOptionPane.showConfirmDialog(this, "You are about to overwrite your session settings from permenent settings (in file). Proceed?", "Warning", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				// Reloading discards any unsaved table edits, and the dialog closes without
				// applying them.
				ClientProperties.getInstance().reload();
				dispose();
				MainFrame.showInfo(this, "Properties reloaded from file.");
			}
		} else if(CANCEL.equals(ev.getActionCommand())) {
			dispose();
		}
	}

	/**
	 * Returns how many values changed, or 0 when none changed or the row count differs from the
	 * property count. It returns -1 when a key cell names no existing property. Example: three
	 * rows with one value edited return 1 after one setProperty call.
	 */
	private int updateProperties() {
		TableModel model = table.getModel();
		ClientProperties cp = ClientProperties.getInstance();

		int tableEntryCount = 0;
		// If the property count no longer matches the table's rows, nothing is compared and 0 is
		// returned with no message.
		if(cp.getEntrySet().size() == model.getRowCount()) {
			boolean validProperties = true;
			String prop = null;
			Map<String , String> updateableProps = new HashMap<String, String>();
			// All rows are checked before any property is set, so a single edited key leaves every
			// property untouched.
			for(int rowIndex = 0 ; rowIndex< model.getRowCount(); rowIndex++) {
				prop = (String) model.getValueAt(rowIndex, 0);
				// A key cell edited to an unknown name fails this lookup and stops the scan.
				if(cp.getProperty(prop) == null) {
					validProperties = false;
					break;
				} else if(!cp.getProperty(prop).equals(model.getValueAt(rowIndex, 1))) {
					// Only values that differ from the current property are collected; equal ones
					// are skipped.
					updateableProps.put(prop, (String)model.getValueAt(rowIndex, 1));
				}
			}
			if (validProperties) {
				if(updateableProps.size() > 0) {
					for(Entry<String,String> updateEntry : updateableProps.entrySet()) {
						cp.setProperty(updateEntry.getKey(), updateEntry.getValue());
					}

					tableEntryCount = updateableProps.size();
					System.out.println(tableEntryCount + " properties updated.");
				} else {
					tableEntryCount = 0;
					MainFrame.showInfo(this, "No property values were changed.");
				}
			} else {
				tableEntryCount = -1;
				MainFrame.showInfo(this, "Only property values can be changed.");
			}
		} //else inconsiderable case
		return tableEntryCount;
	}
}
