package syvolia.util.bean.gui;

import syvolia.util.bean.BeanEditorFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Leverages BeanEditorFactory into a GUI.
 * This class fills a table with the editable properties of a bean
 * (property + data). A small text area shows the user a description
 * of the selected property.
 */
public class PropertyEditor extends JDialog
{
	/** Creates a modal dialog containing all value pairs that
	 * are editable via BeanEditorFactory ops.
	 * @param bean the bean from which properties are fetched.
	 */
	public PropertyEditor(Object bean)
	{
		this.bean = bean;
		// Modal, so show() blocks the caller until Ok or Cancel disposes of the dialog.
		setModal(true);
		setTitle("Property Editor");
		init();
	}
	
	private void init()
	{
		
		String[] colNames = { "Property", "value"};
		values = BeanEditorFactory.getEditablePairs( bean );
		
		// This JTable constructor keeps values as its backing data, so cell edits are written
		// straight into that array.
		table = new JTable( values, colNames );
				
		JPanel pan = new JPanel();
		pan.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        pan.setLayout(new BoxLayout(pan, BoxLayout.Y_AXIS));

		// The table is not in its own scroll pane, so its header must be added explicitly or it
		// never appears.
		pan.add(table.getTableHeader(), "North");		
		pan.add( table );
		pan.add( new JPanel() );
		
		text.setEditable(false);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		text.setBorder(BorderFactory.createEtchedBorder());
		JScrollPane textScrollPane = new JScrollPane(text);
		pan.add(textScrollPane);		

		// show the description of the newly chosen row.
		ListSelectionListener listListener = new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {      	  					
				// Column 0 of each row holds the property name; no row is selected once the selection is cleared.
				if (table.getSelectedRow() < 0) return;
				text.setText("Description:\n  " + BeanEditorFactory.findDescByName( bean, values[table.getSelectedRow()][0].toString() ));
			}
		};
		table.getSelectionModel().addListSelectionListener(listListener);
		
		getContentPane().add( new JScrollPane( pan ));
		
		pan = new JPanel();
		
		JButton ok = new JButton( "Ok" );
		ActionListener okListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Hands the edited array back to the bean; Cancel skips this, leaving the bean
				// unchanged. A cell still being edited is committed first; a value that can't be set
				// keeps the dialog open with a note, the other values being set.
				if (table.isEditing()) table.getCellEditor().stopCellEditing();
				if (BeanEditorFactory.setEditablePairs( bean, values )) dispose();
				else text.setText("A value could not be set; correct it or Cancel.");
			}
		};
		ok.addActionListener(okListener);
		pan.add( ok );
		
		
		JButton cancel = new JButton( "Cancel" );
		ActionListener cancelListener = new ActionListener()
		{						
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}								
		};		
		cancel.addActionListener( cancelListener );
		pan.add( cancel );		
		
		// The scrolled property panel sits in the centre; the button row goes below it.
		getContentPane().add(pan, "South");
		setSize( 300, 300 );		
	}

	
	/** Display a dialog box with properties
	 * of the contained bean. 
	 * @param beanInstance
	 */
	public final static void showBeanEditorDialog(Object beanInstance)
	{
		new PropertyEditor(beanInstance).show();
	}
	
	private JTable table;
	private Object bean;
	private Object[][] values;

	/**
	 * Initialised before the constructor body runs, so init() can already configure and add this
	 * area.
	 */
	private JTextArea text = new JTextArea( 3, 15 );  
}
