/*
 * Lets the user pick a value for a BarcodeField from a JSON list by prefix search. showSearchForm
 * shows a text field, and the Search command parses the source and keeps the options whose value
 * starts with the typed text. The matches appear in a popup with Ok, and Ok writes the chosen
 * option's value and id back into the field. Back hands control to the UiScreenManager through
 * restoreForm. optionsByValue is rebuilt on each search and links the displayed text back to its
 * option.
 */
package app.sync;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class LovSearchForm extends Form
implements CommandListener
{
	private Form searchForm;
	private ChoiceGroup choiceGroup;
	private TextField searchField;
	private Vector matches = null;
	private JsonObject source;
	private String[] optionValues;
	private Display display;
	private UiScreenManager navigator;
	private BarcodeField field;
	/**
	 * Maps each option's value text to its JsonObject; options with the same value overwrite each
	 * other, so the last one wins.
	 */
	private Hashtable optionsByValue;
	/**
	 * The priority orders Ok and Search before Back.
	 */
	private Command okCommand = new Command("Ok", Command.OK, 1);
	private Command backCommand = new Command("Back", Command.OK, 2);
	private Command searchCommand = new Command("Search", Command.OK, 1);
	private String selectedId = "";
	private String selectedValue = "";

	public LovSearchForm(BarcodeField field, JsonObject source)
	{
		super("");
		this.source = source;
		this.display = field.getDisplay();
		this.navigator = field.getOwner();
		this.field = field;
		this.matches = new Vector();
	}

	/**
	 * An empty message adds nothing above the search field.
	 */
	public final void showSearchForm(String message)
	{
		this.searchForm = new Form("");
		if (message.length() > 0)
			this.searchForm.append(message);
		this.searchField = new TextField("Search", "", 250, TextField.ANY);
		this.searchForm.append(this.searchField);
		this.searchForm.addCommand(this.searchCommand);
		this.searchForm.addCommand(this.backCommand);
		this.searchForm.setCommandListener(this);
		this.display.setCurrent(this.searchForm);
	}

	public final void commandAction(Command command, Displayable displayable)
	{
		if (command == this.okCommand)
		{
			System.out.println(" in OK COMMAND");
			// Ok is only added when the popup has entries, so a selection exists here.
			int selectedIndex = this.choiceGroup.getSelectedIndex();
			String selected = this.choiceGroup.getString(selectedIndex);
			System.out.println(" lov Search " + this.optionsByValue.get(selected).toString());
			try
			{
				// The stored option is turned back into text and parsed again to read its id and
				// value.
				JsonObject option = new JsonObject(this.optionsByValue.get(selected).toString());
				this.selectedId = option.getString("id").toString();
				this.selectedValue = option.getString("value").toString();
				System.out.println(" value of LOV " + this.selectedValue);
				this.field.setBarcode(this.selectedValue);
				this.field.setExtra(this.selectedId);
			}
			catch (AppException appException)
			{
				appException.printStackTrace();
			}
		}
		if (command == this.backCommand)
			this.navigator.restoreForm();
		if (command == this.searchCommand)
		{
			// A fresh group and table are built on each search, so results never accumulate.
			this.choiceGroup = new ChoiceGroup("List", Choice.POPUP);
			this.optionsByValue = new Hashtable();
			this.choiceGroup.deleteAll();
			this.matches = new Vector();
			Vector filtered = new Vector();
			try
			{
				JsonObject root = new JsonObject(this.source.toString());
				System.out.println(" ob  " + root);
				// Only the value under the first key returned by keys() is read and parsed as the
				// option array.
				String arrayText = root.getString(root.keys().nextElement().toString());
				JsonArray options = new JsonArray(arrayText);
				System.out.println(" ar " + options);
				JsonObject option;
				for (int j = 0; j < options.length(); j++)
				{
					option = options.getJsonObject(j);
					System.out.println(" val ************** " + option);
					this.optionsByValue.put(option.getString("value").toString(), option);
					this.matches.addElement(option.getString("value").toString());
				}
				String searchText = this.searchField.getString();
				System.out.println(" begins with " + searchText + " ," + this.matches.size());
				this.optionValues = new String[this.matches.size()];
				this.matches.copyInto(this.optionValues);
				for (int k = 0; k < this.optionValues.length; k++)
				{
					System.out.println("name list " + this.optionValues.length + " , name at i " + this.optionValues[k]);
					boolean startsWith = false;
					String candidate = this.optionValues[k];
					// The typed text is trimmed, and an empty search matches every option because
					// every string starts with the empty prefix.
					String prefix = searchText.trim();
					// The length check keeps substring in range: with prefix "abc" the candidate
					// "ab" is skipped, while "ABCD" matches because the comparison ignores case.
					if (candidate.length() >= prefix.length())
					{
						System.out.println(" name to search " + prefix);
						System.out.println(" build " + candidate.substring(0, prefix.length()).equalsIgnoreCase(prefix));
						startsWith = candidate.substring(0, prefix.length()).equalsIgnoreCase(prefix);
					}
					if (startsWith)
						filtered.addElement(this.optionValues[k]);
				}
				String[] found = new String[filtered.size()];
				filtered.copyInto(found);
				// With no matches the plain search form comes back with a notice instead of an
				// empty list.
				if (found.length == 0)
				{
					showSearchForm("No data available for the search");
				}
				else
				{
					if (found.length > 0)
					{
						System.out.println("---------- 1 : " + found.length);
						for (int m = 0; m < found.length; m++)
							this.choiceGroup.append(found[m], null);
					}
					System.out.println("?lov choice " + this.choiceGroup.size());
					// The result screen is a new form with a fresh empty search field and the
					// Search and Back commands, so another search can start from it, with the
					// popup and Ok added below.
					this.searchForm = new Form(" ");
					this.searchField = new TextField("Search", "", 250, TextField.ANY);
					searchForm.append(this.searchField);
					this.searchForm.addCommand(this.searchCommand);
					this.searchForm.addCommand(this.backCommand);
					if (this.choiceGroup.size() > 0)
					{
						searchForm.append(this.choiceGroup);
						this.searchForm.addCommand(this.okCommand);
					}
					System.out.println(" form.append");
					this.searchForm.setCommandListener(this);
					this.display.setCurrent(this.searchForm);
				}
			}
			catch (Exception exception)
			{
			}
		}
	}
}
