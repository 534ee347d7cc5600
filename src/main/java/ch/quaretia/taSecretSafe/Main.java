/*
 * Runs the main window of a password store: it builds the menus, soft keys and tool buttons,
 * routes every action string to a handler, and keeps the secrets tree in the shared state `G`. A
 * typed password is turned into a 56-byte key. That key decrypts a chosen file into `G.root` and
 * encrypts the tree again on save. A `.use` file beside the data file marks it as open; if another
 * user's marker is found, or the file cannot be written, the program switches to read-only mode.
 * `main` checks the licence confirmation, shows the form, reopens the last or given file, starts
 * the idle watchdog and exits with the form's close code.
 */
package ch.quaretia.taSecretSafe;

import com.t_arn.lib.io.taLocalResource;
import com.t_arn.lib.sys.taRegistry;
import com.t_arn.lib.sys.taThread;
import com.t_arn.lib.ui.taInputBox;
import com.t_arn.lib.ui.taItemChooser;
import com.t_arn.lib.ui.taLiveTreeNode;
import com.t_arn.lib.ui.taMessageBox;
import com.t_arn.lib.ui.taSaveableObject;
import com.t_arn.lib.util.taConfirmation;
import com.t_arn.lib.util.taUtil;
import com.t_arn.lib.util.taVector;

import eve.fx.Insets;
import eve.io.AsciiCodec;
import eve.io.File;
import eve.io.StreamUtils;
import eve.io.TextReader;
import eve.io.TextWriter;
import eve.security.Decryptor;
import eve.security.Encryptor;
import eve.security.SHA1;
import eve.sys.Vm;
import eve.ui.Application;
import eve.ui.Button;
import eve.ui.Control;
import eve.ui.Gui;
import eve.ui.GuiStyle;
import eve.ui.Label;
import eve.ui.Menu;
import eve.ui.MenuItem;
import eve.ui.MessageBox;
import eve.ui.ScrollBarPanel;
import eve.ui.SoftKeyBar;
import eve.ui.data.AppForm;
import eve.ui.data.Editor;
import eve.util.ByteArray;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;

/**
 * Form subclass whose `action` callback dispatches by action string; file handling, key derivation
 * and clipboard handling live here, while tree edits are delegated to `TreeOp`.
 */
public class Main extends AppForm
{
// some globals
	private static String[] aCommandline;					// various command line args
	//menues
	private Menu mnActions, mnMain, mnFile, mnEdit, mnSearch, mnExtras, mnHelp;
	/**
	 * `thClearCB` is the pending clipboard-clearing thread, kept so a later copy can interrupt it.
	 */
	private taThread thClearCB, thTimeout;
	/**
	 * Null until a password is set or a file is opened; `fnOpen` and `fnSave` both use it, so
	 * saving reuses the key of the opened file unless the password is changed.
	 */
	private byte[] abKey;									// 448 bit encryption key 
	private SoftKeyBar skb;
	/**
	 * Static so that `main` can still read messages after the form has closed.
	 */
	private static taLocalResource lr;
	
	// Fixed string that is appended to the password when deriving the key
	private String keySalt = "Invalid password!";

// Main constructor
	public Main (String[] cmdline)
	{
		// First things first
		G.init();
		// Must follow `G.init()`, because the resource name and language both come from `G`.
		lr = new taLocalResource(G.stProgramName+".Main", G.lang);
		this.title = G.stProgramName;
		Main.aCommandline = cmdline;
		exitSystemOnClose = false;
		GuiStyle.popupBeep = 0;
		
		//build normal menu
		mnMain = new Menu(new String[0], lr.get("mnuMain"));
		// Each menu item carries an action string that `action` compares against; separators use
		// "-", which matches no handler.
		mnFile = new Menu(new String[0], lr.get("mnuFile"));
			mnFile.addItem(new MenuItem(lr.get("mnuFileOpen"), "actFileOpen"));
			mnFile.addItem(new MenuItem(lr.get("mnuFileSave"), "actFileSave"));
			mnFile.addItem(new MenuItem(lr.get("mnuFileSaveAs"), "actFileSaveAs"));
			mnFile.addItem(new MenuItem("-", "-"));
			mnFile.addItem(new MenuItem(lr.get("mnuFileInfo"), "actFileInfo"));
		mnMain.addItem(mnFile);
		mnEdit = new Menu(new String[0], lr.get("mnuEdit"));
			mnEdit.addItem(new MenuItem(lr.get("mnuCpUrl"), "actCopyUrl"));
			mnEdit.addItem(new MenuItem(lr.get("mnuCpU"), "actCopyUsername"));
			mnEdit.addItem(new MenuItem(lr.get("mnuCpPw"), "actCopyPassword"));
			mnEdit.addItem(new MenuItem(lr.get("mnuEditNode"), "actEditNode"));
			mnEdit.addItem(new MenuItem("-", "-"));
			mnEdit.addItem(new MenuItem(lr.get("mnuAddGroupChild"), "actAddGroupChild"));
			mnEdit.addItem(new MenuItem(lr.get("mnuAddGroupSibling"), "actAddGroupSibling"));
			mnEdit.addItem(new MenuItem(lr.get("mnuAddLeaf"), "actAddLeaf"));
			mnEdit.addItem(new MenuItem("-", "-"));
			mnEdit.addItem(new MenuItem(lr.get("mnuCutNode"), "actCutNode"));
			mnEdit.addItem(new MenuItem(lr.get("mnuPasteNode"), "actPasteNode"));
			mnEdit.addItem(new MenuItem("-", "-"));
			mnEdit.addItem(new MenuItem(lr.get("mnuDeleteNode"), "actDeleteNode"));
		mnMain.addItem(mnEdit);
		mnSearch = new Menu(new String[0], lr.get("mnuSearch"));
			mnSearch.addItem(new MenuItem(lr.get("mnuFind"), "actFind"));
			mnSearch.addItem(new MenuItem(lr.get("mnuFindNext"), "actFindNext"));
		mnMain.addItem(mnSearch);
		mnExtras = new Menu(new String[0], lr.get("mnuExtras"));
			mnExtras.addItem(new MenuItem(lr.get("mnuNewPw"), "actNewPw"));
			mnExtras.addItem(new MenuItem(lr.get("mnuLang"), "actLang"));
			mnExtras.addItem(new MenuItem("-", "-"));
			mnExtras.addItem(new MenuItem(lr.get("mnuImportCSV"), "actImportCSV"));
			mnExtras.addItem(new MenuItem(lr.get("mnuImportTSS"), "actImportTSS"));
			mnExtras.addItem(new MenuItem(lr.get("mnuExportCSV"), "actExportCSV"));
			mnExtras.addItem(new MenuItem("-", "-"));
			mnExtras.addItem(new MenuItem(lr.get("mnuDebugToggle"), "actDebugToggle"));
			mnExtras.addItem(new MenuItem(lr.get("mnuDebugShow"), "actDebugShow"));
			mnExtras.addItem(new MenuItem(lr.get("mnuDebugClear"), "actDebugClear"));
		mnMain.addItem(mnExtras);
		mnHelp = new Menu(new String[0], lr.get("mnuHelp"));
			mnHelp.addItem(new MenuItem(lr.get("mnuAbout"),   "actAbout"));
			mnHelp.addItem(new MenuItem(lr.get("mnuHelpHelp"),"actHelp"));
		mnMain.addItem(mnHelp);
		mnMain.addItem(new MenuItem("-", "-"));
		mnMain.addItem(new MenuItem(lr.get("mnuQuit"), "actQuit"));
		// now build softkey version
		if (Gui.hasSoftKeys) // change menu to softkeys
		{
			// On soft-key devices key 2 opens the full main menu and key 1 opens a shorter
			// "Actions" menu; its "SK" action strings map to the same handlers as the normal ones.
			skb = makeSoftKeys();			
			skb = skb.setKey(2,lr.get("mnuMain"),mnMain);
			addSoftKeysAsActions (skb);
			mnActions = new Menu(new String[0], lr.get("mnuActions")); // rebuild actions for sk			
				mnActions.addItem(new MenuItem(lr.get("mnuFindSK"),       "actFindSK"));
				mnActions.addItem(new MenuItem(lr.get("mnuFindNextSK"),   "actFindNextSK"));
				mnActions.addItem(new MenuItem("-", "-"));
				mnActions.addItem(new MenuItem(lr.get("mnuCpUrlSK"),      "actCopyUrlSK"));
				mnActions.addItem(new MenuItem(lr.get("mnuCpUSK"),        "actCopyUsernameSK"));
				mnActions.addItem(new MenuItem(lr.get("mnuCpPwSK"),       "actCopyPasswordSK"));
				mnActions.addItem(new MenuItem("-", "-"));
				mnActions.addItem(new MenuItem(lr.get("mnuEditNodeSK"),   "actEditNodeSK"));
				mnActions.addItem(new MenuItem("-", "-"));
				mnActions.addItem(new MenuItem(lr.get("mnuCutNodeSK"),    "actCutNodeSK"));
				mnActions.addItem(new MenuItem(lr.get("mnuPasteNodeSK"),  "actPasteNodeSK"));
			skb = skb.setKey(1, "Actions", mnActions);
			addSoftKeysAsActions (skb);
		}
		else // build normal Menu
		{
			// Without soft keys, the same main menu is shown as an ordinary menu bar.
			this.menus.addMenu(mnMain, lr.get("mnuMain"));
		}
		//if not on a Smartphone, add toolbuttons
	 	if (!Gui.isSmartPhone)
	 	{
	 		// The tool buttons reuse the menu action strings, so they go through `action` just
	 		// like menu clicks do.
	 		Control c;
			/* find */	
			c = new Button(null, "img/find.png");
			c.setToolTip(lr.get("mnuFind"));
			c.setHotKey(2,'F');
			tools.addNext(this.addField(c, "actFind")).setCell(268435456);
			/* findNext */	
			c = new Button(null, "img/findnext.png");
			c.setToolTip(lr.get("mnuFindNext"));
			c.setHotKey(2,'N');
			tools.addNext(this.addField(c, "actFindNext")).setCell(268435456);
			/* copyUrl */
			c = new Button(null, "img/websmall.png");
			c.setToolTip(lr.get("ttCpUrl"));
			tools.addNext(this.addField(c, "actCopyUrl")).setCell(268435456);
			/* copyUser */
			c = new Button(null, "img/copyuser.png");
			c.setToolTip(lr.get("ttCpU"));
			c.setHotKey(2,'U');
			tools.addNext(this.addField(c, "actCopyUsername")).setCell(268435456);
			/* copyPw */
			c = new Button(null, "img/copypw.png");
			c.setToolTip(lr.get("ttCpPw"));
			c.setHotKey(2,'P');
			tools.addNext(this.addField(c, "actCopyPassword")).setCell(268435456);
			/* spacer */
			tools.addNext(new Label("")).setCell(268435456).setTag(4,new Insets(0,0,0,5));
			
			/* edit node */	
			c = new Button(null, "img/editsmall.png");
			c.setToolTip(lr.get("mnuEditNode"));
			c.setHotKey(2,'E');
			tools.addNext(this.addField(c, "actEditNode")).setCell(268435456);
			/* spacer */
			tools.addNext(new Label("")).setCell(268435456).setTag(4,new Insets(0,0,0,5));
			/* cut node */	
			c = new Button(null, "img/cutsmall.png");
			c.setToolTip(lr.get("mnuCutNode"));
			c.setHotKey(2,'X');
			tools.addNext(this.addField(c, "actCutNode")).setCell(268435456);
			/* paste node */	
			c = new Button(null, "img/pastesmall.png");
			c.setToolTip(lr.get("mnuPasteNode"));
			c.setHotKey(2,'V');
			tools.addNext(this.addField(c, "actPasteNode")).setCell(268435456);
	 	}
		// The tree control in `G.tc` fills the data area inside a scroll panel.
		data.addLast(new ScrollBarPanel(G.tc));
	}

// Main action callback: execute corresponding method.
	@Override
	public void action (String action, Editor fromField) 
	{
		// Every `if` is tested on its own, so exactly one handler runs for a given string, and an
		// unknown string does nothing.
		try 
		{
			// The idle countdown is reset both before and after the handler, so time spent inside
			// dialogs does not count as inactivity.
			G.idleThread.fnResetIdleCountDown();
			//handle normal menus
			if (action.equals("actQuit")) 	exit (0);
			if (action.equals("actAbout")) 	fnAbout();
			if (action.equals("actAddLeaf")) 	TreeOp.fnAddLeaf();
			if (action.equals("actAddGroupChild")) 	TreeOp.fnAddGroup(true);
			if (action.equals("actAddGroupSibling")) 	TreeOp.fnAddGroup(false);
			if (action.equals("actCopyPassword")) fnCopyPassword();
			if (action.equals("actCopyPasswordSK")) fnCopyPassword();
			if (action.equals("actCopyUrl")) 	fnCopyUrl();
			if (action.equals("actCopyUrlSK")) 	fnCopyUrl();
			if (action.equals("actCopyUsername")) fnCopyUsername();
			if (action.equals("actCopyUsernameSK")) fnCopyUsername();
			if (action.equals("actCutNode")) TreeOp.fnCutNode();
			if (action.equals("actCutNodeSK")) TreeOp.fnCutNode();
			if (action.equals("actDebugClear")) taUtil.resetDebug();
			if (action.equals("actDebugShow")) taUtil.debug(G.stProgramName+" - debug", "", true, this.getFrame());
			if (action.equals("actDebugToggle")) fnToggleDebug();
			if (action.equals("actDeleteNode")) TreeOp.fnDeleteNode();
			if (action.equals("actEditNode")) TreeOp.fnEditNode();
			if (action.equals("actEditNodeSK")) TreeOp.fnEditNode();
			if (action.equals("actExportCSV")) TreeOp.fnExportCSV();
			if (action.equals("actFileInfo")) TreeOp.fnInfo();
			if (action.equals("actFileOpen")) fnOpen("");
			if (action.equals("actFileSave")) fnSave(false);
			if (action.equals("actFileSaveAs")) fnSave(true);
			if (action.equals("actFind")) 	TreeOp.fnFind();
			if (action.equals("actFindSK")) 	TreeOp.fnFind();
			if (action.equals("actHelp")) taUtil.displayHtmlFile("_config/"+G.stProgramName+"-"+G.lang+".html", 0);
			if (action.equals("actFindNext")) 	TreeOp.fnFindNext();
			if (action.equals("actFindNextSK")) 	TreeOp.fnFindNext();
			if (action.equals("actImportCSV")) fnImportCSV();
			if (action.equals("actImportTSS")) fnImportTSS();
			if (action.equals("actLang")) fnChangeLanguage();
			if (action.equals("actNewPw")) fnChangePassword();
			if (action.equals("actPasteNode")) TreeOp.fnPasteNode();
			if (action.equals("actPasteNodeSK")) TreeOp.fnPasteNode();

		G.idleThread.fnResetIdleCountDown();
		}
		catch (Throwable e) // show the stack trace
		{
			// Any failure in a handler, including errors, is shown as a stack trace instead of
			// ending the program.
			taUtil.messageForm(G.stProgramName+" - Error", Vm.getStackTrace(e), this.getFrame());
		}

	}

//Override close handler
	@Override
	protected boolean canExit (int reason)
	{
		// Also called by `fnOpen` with reason 0, so opening a file also stores the window
		// rectangle and asks about unsaved changes.
		boolean ret=false;
		int rv=0; 								// answer of MessageBox
		
	//save position and size
		taUtil.saveWindowRect("quaretia.ch", G.stProgramName, this.getFrame());
		
		// With no unsaved changes, the form may close without asking.
		if (!G.bModified) ret=true; 			//nothing modified: ok to quit
		else
		{
			String title = G.stProgramName+" - Unsaved changes";
			String text = lr.get("msgQuitWithoutSave");
			int flags = 4099;
			// Only the answer value 2 keeps the form open; any other answer allows exit and
			// discards the changes.
			rv = new MessageBox (title, text, flags).execute(this.getFrame(), 1);
			if (rv==2) ret=false;
			else ret=true;
		}
		return ret;		
	}

//Override close handler part 2 - also delete the use file
	@Override
	public void formClosing()
	{
		// The marker is removed before the base class closes the form, so other users no longer
		// see this file as in use.
		fnDeleteUseFile();
		super.formClosing();
	}
	
// show about form.
	private void fnAbout()
	{
		// The VM version is packed as major*100+minor. For example, 141 gives "1.41", and 105
		// gives "1" and "5", which is padded to "1.05" on the next line.
		int vm = Vm.getVersion();
		String major = String.valueOf(vm/100);
		String minor = String.valueOf(vm%100);
		if (minor.length()<2) minor="0"+minor;
		
		// for a restricted version add the note
		String a = G.stProgramName+" v"+G.stVersion;
		// Licence state 1 marks the build as restricted; states 2 and 4 print the licensee name
		// instead.
		if (G.oLic.state==1) a += " RESTRICTED";
		a += "\nCopyright (C) 2008-2009 by Example Vendor Ltd";
		a += "\nwww.vendor.example";
		// if licensed add licensee info
		if ( (G.oLic.state==4) || (G.oLic.state==2) )
			a +="\n"+lr.get("lblLicensee")+" "+G.oLic.licensee;
		a += "\n\nEve VM v"+major+"."+minor;
		a += "\ntaConfirmation v"+taConfirmation.getVersion();
		a += "\ntaInputBox v"+taInputBox.getVersion();
		a += "\ntaItemChooser v"+taItemChooser.getVersion();
		a += "\ntaLiveTreeNode v"+taLiveTreeNode.getVersion();
		a += "\ntaLocalResource v"+taLocalResource.getVersion();
		a += "\ntaMessageBox v"+taMessageBox.getVersion();
		a += "\ntaRegistry v"+taRegistry.getVersion();
		a += "\ntaSaveableObject v"+taSaveableObject.getVersion();
		a += "\ntaThread v"+taThread.getVersion();
		a += "\ntaUtil v"+taUtil.getVersion();
		a += "\ntaVector v"+taVector.getVersion();

		taUtil.messageForm(G.stProgramName+" - about", a, this.getFrame(), 20, 50);
	}

	/**
	 * The chosen language is only stored, and `lr` was loaded in the constructor, so the new
	 * language takes effect only after a restart.
	 */
	private void fnChangeLanguage()
	{
		String save = taLocalResource.chooseLanguage(G.stProgramName+".G", lr.get("titLang"), G.stProgramName , this.getFrame());
		if (!G.lang.equals(save))
		{
			taLocalResource.saveLanguage(G.stProgramName+".G", save);
			new MessageBox(G.stProgramName+" - changeLanguage", lr.get("msgRestartToActivate"), 4128).execute(this.getFrame(), 1);
		}
	}
	
	private void fnChangePassword()
	{
		String s;
		// The key is cleared before prompting. A cancel, an empty entry or a mismatch therefore
		// leaves no key, and `fnSave` then stops.
		abKey = null;
		s = new taInputBox(G.stProgramName+" - changePassword", lr.get("titEnterPw")).input(this.getFrame(), "", 25, true);
		if ( (s==null) || (s.equals("")) )
			new MessageBox(G.stProgramName+" - changePassword", lr.get("msgInvalidPw"), 4128).execute(this.getFrame(), 1);
		else
		{
			String s2 = new taInputBox(G.stProgramName+" - changePassword", lr.get("titEnterPw2")).input(this.getFrame(), "", 25, true);
			// A cancelled second prompt yields null, which counts as a mismatch.
			if (!s.equals(s2))
				new MessageBox(G.stProgramName+" - changePassword", lr.get("msgPwMismatch"), 4128).execute(this.getFrame(), 1);
			else
			{
				// Passing a non-null password skips the prompt inside `fnGenerateKey`.
				abKey = fnGenerateKey(s,null);
				Gui.flashMessage(lr.get("msgPwSet"), 2000, this.getFrame(), 0);
			}
		}		
	}
	
	/**
	 * Copying stops the password-clearing timer. Otherwise a password copied earlier would later
	 * wipe the URL that was just copied.
	 */
	private void fnCopyUrl()
	{
		Node n = TreeOp.fnGetSelectedNode();
		if (n==null) return;
		if (!n.isLeaf())
		{
			new MessageBox(G.stProgramName+" - copyUrl", lr.get("msgNot4groups"), 4128).execute(this.getFrame(), 1);
			return;
		}
		// Interrupting the sleeping thread skips its clipboard clear; the thread then marks itself
		// stopped in `finally`.
		if ( (thClearCB != null) && (!thClearCB.getStopped()) )
		{
			thClearCB.interrupt();
		}

		taUtil.setClipboardText(n.url);
	}
	
	private void fnCopyUsername()
	{
		Node n = TreeOp.fnGetSelectedNode();
		if (n==null) return;
		if (!n.isLeaf())
		{
			new MessageBox(G.stProgramName+" - copyUsername", lr.get("msgNot4groups"), 4128).execute(this.getFrame(), 1);
			return;
		}
		if ( (thClearCB != null) && (!thClearCB.getStopped()) )
		{
			thClearCB.interrupt();
		}

		taUtil.setClipboardText(n.username);
	}
	
	/**
	 * Groups hold no credentials, so only a selected leaf can be copied; with nothing selected the
	 * method returns silently.
	 */
	private void fnCopyPassword()
	{
		Node n = TreeOp.fnGetSelectedNode();
		if (n==null) return;
		if (!n.isLeaf())
		{
			new MessageBox(G.stProgramName+" - copyPassword", lr.get("msgNot4groups"), 4128).execute(this.getFrame(), 1);
			return;
		}
		// An older timer is cancelled so that each password copy gets a full 15 seconds from its
		// own copy.
		if ( (thClearCB != null) && (!thClearCB.getStopped()) )
		{
			thClearCB.interrupt();
		}
		taUtil.setClipboardText(n.password);
		
		// clear clipboard again after 15seconds
		thClearCB = new taThread()
		{
			public void run()
			{
				try
				{
					Thread.sleep(15000);
					taUtil.setClipboardText(null);
				}
				catch (InterruptedException ex) {}
				finally
				{
					// The stopped flag is set whether the sleep ended or was interrupted, which
					// lets the copy methods skip interrupting a thread that has finished.
					setStopped(true); 
				}
			}
		};
		thClearCB.start();
	}
	
	/**
	 * Removes the marker of the current file, `G.stDataFile` with its extension replaced by
	 * ".use", so callers must run it before changing `G.stDataFile`.
	 */
	private void fnDeleteUseFile()
	{
		boolean ret = true;
		if (G.readOnly) return; // do not remove the usefile which belongs to someone else
		if (G.bDebug) taUtil.debug(lr.get("msgDeletingUsefile"));
		// When no marker exists, the flag stays true and no error is shown.
		File f = G.newFile(G.removeExt(G.stDataFile)+".use");
		if (f.exists()) ret = f.delete();
		if (G.bDebug) taUtil.debug(ret+"\n");
		if (!ret) Gui.flashMessage(lr.get("msgErrDeleteUsefile"), 2000, this.getFrame(), 0); 
	}
	
	/*
	 *  Generates a 448 bit (56 byte) key from the given password.
	 *  If no password is given, the user is prompted for it.
	 *  
	 *  return null if the password is cancelled or is empty!
	 *  
	 *  step 1: 
	 *    SHA1 over the password followed by keySalt gives the first 20 bytes
	 *  step 2 and 3:
	 *    the previous digest is hashed again for the remaining 36 bytes
	 */
	private byte[] fnGenerateKey (String password, String prompt)
	{
		// A SHA1 digest is 20 bytes, so the key is filled as 20 + 20 + 16 = 56 bytes; the third
		// digest is cut short.
		byte b1[], b2[], b3[];
		byte[] ret = new byte[56]; // 56 bytes = 448 bit key
		if (password==null)	// no pw delivered: promt for it
		{
			if (prompt==null) prompt = lr.get("titEnterPw3");
			password = new taInputBox(G.stProgramName, prompt).input(this.getFrame(), "", 25, true);
			if (password==null) return null;
			if (password.equals("")) return null;
		}
		// The same password and salt always give the same key, which is what lets a saved file be
		// decrypted again later.
		SHA1 hash = new SHA1();
		
		//step 1
		b1 = password.getBytes();
		hash.update(b1, 0, b1.length);
		b2 = keySalt.getBytes();
		hash.update(b2, 0, b2.length);
		hash.digest();
		b3 = hash.getDigest();
		// Bytes 0 to 19 of the key.
		System.arraycopy(b3, 0, ret, 0, 20);

		// step 2
		hash.update(b3, 0, b3.length);
		hash.digest();
		b3=hash.getDigest();
		// Bytes 20 to 39, from the digest of the first digest.
		System.arraycopy(b3, 0, ret, 20, 20);
		
		// step 3
		hash.update(b3, 0, b3.length);
		hash.digest();
		b3=hash.getDigest();
		// Bytes 40 to 55, taken from the first 16 bytes of the third digest.
		System.arraycopy(b3, 0, ret, 40, 16);
		
		return ret;
	}
	
	/**
	 * Reads a tab-separated text file, one record per line with seven fields in this order: title,
	 * user name, password, URL, notes, created, modified. The records are added under a new group
	 * at the top of the selected group.
	 */
	private void fnImportCSV()
	{
		int li;								// line number
		String[] as;						// read fields
		String now;							// time and date stamp for empty data fields
		
		// Read-only mode blocks all imports, because they modify the tree.
		if (G.isReadOnly()) return;
		
		Node n = TreeOp.fnGetSelectedNode();
		if (n==null) return;
		// Records can only be inserted into a group, so a selected leaf is rejected.
		if (n.isLeaf())
		{
			new MessageBox(G.stProgramName+" - importCSV", lr.get("msgNoGroupSelected"), 4128).execute(this.getFrame(), 1);
			return;
		}
		
		File f;
		f = Gui.chooseFile(false, G.stProgramName+" - importCSV", "*"+".txt", G.stProgramDir);
		if (f==null) return;

		Gui.setCursor(1);
		
		try
		{
			now = G.getTimestamp();
			if (G.bDebug) taUtil.debug(lr.get("msgImportingCsv")+f.getFullPath()+"\n");
			
			// The group is attached before any line is read. If a bad line aborts the loop, the
			// records read so far still stay in the tree and get counted.
			Node group = new Node(false);	// will hold the inserted new group
			group.title = "Imported CSV records";
			n.insertChild(group,0);			// prepend new group to the one selected in the tree
			
			TextReader in = new TextReader(f.toReadableStream(), new AsciiCodec(1));
			// `li` is the number of the line being read. At end of file, or at a bad line, `li -
			// 1` records have been added; for example, 3 good lines followed by EOF at `li` = 4
			// reports 3.
			for(li=1; ; li++)
			{
				String line = in.readLine();
				if (G.bDebug) taUtil.debug(lr.get("msgLine")+li+"\n");
				if (line==null) break; // EOF reached
				as = taUtil.stringSplit(line, "\t");
				// A line with any field count other than seven stops the import. Lines before it
				// are kept, and lines after it are never read.
				if (as.length!=7)
				{
					Gui.setCursor(0);
					new MessageBox(G.stProgramName+" - importCSV", lr.get("msgInvalidLine")+li+"\n"+lr.get("msgImportAborted"), 4128).execute(this.getFrame(), 1);
					break;
				}
				Node n2 = new Node(true);
				n2.title = as[0];
				n2.username = as[1];
				n2.password = as[2];
				n2.url = as[3];
				// Notes are stored on one line, with "^n" and "^t" standing for newline and tab.
				n2.notes = taUtil.stringReplace(as[4], "^n", "\n");
				n2.notes = taUtil.stringReplace(n2.notes, "^t", "\t");
				n2.createdAt = as[5];
				n2.modifiedAt = as[6];
				// Empty timestamps all get the single `now` value taken before the loop.
				if (n2.createdAt.equals("")) n2.createdAt = now;
				if (n2.modifiedAt.equals("")) n2.modifiedAt = now;				
				group.addChild(n2);
			}
			in.close();

			// The tree model is told about the new group only once, after all of its children are
			// added.
			G.ttm.inserted(n, group, true);
			G.ttm.update();
			G.bModified = true;

			Gui.setCursor(0);
			new MessageBox(G.stProgramName+" - importCSV", lr.get("msgImportedLines")+(li-1), 4128).execute(this.getFrame(), 1);
		}
		catch (Exception e) // show the stack trace
		{
			Gui.setCursor(0);
			taUtil.messageForm(G.stProgramName+" - importCSV", Vm.getStackTrace(e), this.getFrame());
		}	


	}
	
	/**
	 * Decrypts another saved file with its own password and adds its decoded tree as a new group
	 * at the top of the selected group.
	 */
	private void fnImportTSS()
	{
		// This local `abKey` hides the field, so the password of the imported file never replaces
		// the key used to save the current file.
		byte[] ab=null, abKey=null;
	
		if (G.isReadOnly()) return;
		
		Node n = TreeOp.fnGetSelectedNode();
		if (n==null) return;
		if (n.isLeaf())
		{
			new MessageBox(G.stProgramName+" - importTSS", lr.get("msgNoGroupSelected"), 4128).execute(this.getFrame(), 1);
			return;
		}
		
		File f;
		f = Gui.chooseFile(false, G.stProgramName+" - importTSS", "*.tss", G.stProgramDir);
		if (f==null) return;
		
		try
		{
			// A cancelled or empty password returns before the busy cursor is set.
			abKey = fnGenerateKey(null, lr.get("titEnterPw4")+" '"+G.removeExt(File.getFileExt(f.getFullPath()))+"'");
			if (abKey==null) return;
		
			Gui.setCursor(1);

			InputStream is = f.toReadableStream();
			// The whole file is read into memory at once, sized from the file length.
			ab = new byte[(int)f.getLength()];
			StreamUtils.readFully(is, ab);
			is.close();
			
			// A wrong key shows up as a `StreamCorruptedException`, which the catch below reports
			// as an invalid password.
			ByteArray aba = new Decryptor(abKey).decrypt(null, ab, 0, ab.length, null);
			
			Node n2 = new Node(false);
			n.insertChild(n2,0);			// prepend new group to the one selected in the tree
			// The decrypted bytes are UTF-8 text, in the same form that `fnSave` writes with
			// `textEncodeTree`.
			n2.textDecodeTree(new String(aba.toBytes(), "UTF-8"));
			
			G.ttm.inserted(n, n2, true);
			G.ttm.update();
			G.bModified = true;

			Gui.setCursor(0);
			Gui.flashMessage(lr.get("msgImportedTss"), 2000, this.getFrame(), 0);
		}
		catch (StreamCorruptedException e)
		{
			// No group was inserted yet when this exception is thrown, so the tree is unchanged.
			Gui.setCursor(0);
			new MessageBox(G.stProgramName+" - importTSS", lr.get("msgInvalidPw"), 4128).execute(this.getFrame(), 1);
		}
		catch (Exception e)
		{
			Gui.setCursor(0);
			taUtil.messageForm(G.stProgramName+" - importTSS", Vm.getStackTrace(e), this.getFrame());
		}
	}

// loads data file from disk into memory.
// If no argument is delivered, a file chooser window will pop up
	private void fnOpen(String stFile)
	{
		// The current key is kept in `abOld` so that a failed password attempt can restore it.
		byte[] ab=null, abOld=abKey;
		String s;
		
		// Asks about unsaved changes first; declining cancels the open.
		if (!this.canExit(0)) return;
		if (stFile==null || stFile.equals(""))
		{
			File f;
			f = Gui.chooseFile(false, G.stProgramName+" - open", "*.tss", G.stProgramDir);
			if (f==null) return;
			stFile=f.getFullPath();
			// A file picked in the chooser always asks for its password. A path passed in, such as
			// from `main`, reuses the current key when one is set.
			abKey=null; // allow to enter new password
		}
		try
		{
			File f = G.newFile(stFile);
			if (!f.exists())
			{
				new MessageBox(G.stProgramName+" - open", lr.get("msgNoDatafile"), 4128).execute(this.getFrame(), 1);
				return;
			}

			// When a key is set, no prompt appears and the existing key is tried on this file.
			if (abKey==null)
			{
				abKey = fnGenerateKey(null, lr.get("titEnterPw4")+" '"+G.removeExt(File.getFileExt(stFile))+"'");
				if (abKey==null) return;
			}		
			Gui.setCursor(1);
			
			// The file path is stored in the registry as soon as the bytes are read, before the
			// key is checked.
			InputStream is = f.toReadableStream();
			ab = new byte[(int)f.getLength()];
			StreamUtils.readFully(is, ab);
			is.close();
			
			//write this filename to the registry
			taRegistry.setProgramValue("quaretia.ch", G.stProgramName, "LastFileName", stFile);

			// Now try to decrypt. If that fails, fall back to the .tsa file
			// with the same name.
			Decryptor decr = new Decryptor(abKey);
			// The same `Decryptor` is used for both the `.tss` file and the fallback `.tsa` file,
			// so both must use the same password.
			ByteArray aba;
			try
			{
				aba = decr.decrypt(null, ab, 0, ab.length, null);
			}
			catch (StreamCorruptedException e)
			{
				// From here on `stFile` and `f` refer to the `.tsa` file. The later write check,
				// use file and `G.stDataFile` therefore all use that file.
				stFile = G.removeExt(stFile)+".tsa";
				f = G.newFile(stFile);
				// When there is no fallback file, the original failure goes on to the outer
				// handler, which reports an invalid password.
				if (!f.exists()) throw new StreamCorruptedException(e.getMessage());
				
				is = f.toReadableStream();
				ab = new byte[(int)f.getLength()];
				StreamUtils.readFully(is, ab);
				is.close();
				
				// If the fallback also fails, its exception reaches the outer catch too.
				aba = decr.decrypt(null, ab, 0, ab.length, null);
			}
			
			// load the decoded tree
			G.root.textDecodeTree(new String(aba.toBytes(), "UTF-8"));
			G.ttm.setRootObject(G.root);
			G.ttm.expandToLevel(1);
			G.ttm.update();
			// Both the node flags and the global flag are cleared, so the freshly loaded tree does
			// not count as unsaved.
			G.root.setModified(false);
			G.bModified=false;
			
			Gui.setCursor(0);

			//delete former eventually orphaned use file and check if opened file is available
			fnDeleteUseFile();
			// The previous file's marker was deleted just above, while `G.stDataFile` still named
			// the old file; only now does the new name replace it.
			G.stDataFile = stFile;
			// Read-only mode is set without writing a marker, so this instance never owns or
			// deletes one for this file.
			if (!G.canWriteFile(f)) 
			{
				G.readOnly=true;
				new MessageBox(G.stProgramName+" - open", lr.get("msgReadOnly")+"\n"+lr.get("msgInRoMode"), 4128).execute(this.getFrame(), 1);
				return;
			}
			
			// open use file and check if some other user already has access
			s = fnReadUseFile(stFile);
			// A non-null result is the text of another user's marker, or an error text; either way
			// the file opens read-only with that text shown.
			if (s!=null)
			{
				G.readOnly=true;
				s += "\n"+lr.get("msgInRoMode");
				new MessageBox(G.stProgramName+" - open", s, 4128).execute(this.getFrame(), 1);
				return;
			}
			// otherwise write use file and reset inUse indicator
			if (fnWriteUseFile(stFile)) G.readOnly=false;
			else
			{
				G.readOnly=true;
				new MessageBox(G.stProgramName+" - open", lr.get("msgErrCreateUsefile"), 4128).execute(this.getFrame(), 1);
			}
		}
		catch (StreamCorruptedException e)
		{
			// The key that was in use before this attempt comes back, so the tree still loaded can
			// be saved with its own key.
			abKey=abOld;
			Gui.setCursor(0);
			new MessageBox(G.stProgramName+" - open", lr.get("msgInvalidPw"), 4128).execute(this.getFrame(), 1);
		}
		catch (Exception e)
		{
			Gui.setCursor(0);
			taUtil.messageForm(G.stProgramName+" - open", Vm.getStackTrace(e), this.getFrame());
		}
	
	}

	/**
	 * Returns null only when no marker file exists. Otherwise it returns the marker text, or an
	 * error message if reading failed, so callers treat any non-null result as "in use".
	 */
	@SuppressWarnings("finally")
	private String fnReadUseFile(String stDataFile)
	{	
		String s = null;
		File f = G.newFile(G.removeExt(stDataFile)+".use");
		// A missing marker means the file is free.
		if (!f.exists()) return null;
		try
		{
				try
				{
					TextReader in = new TextReader(f.toReadableStream(), new AsciiCodec(1));
					s = in.readLine();
					in.close();
					// "^n" was written by `fnWriteUseFile` to keep the marker on one line; here it
					// turns back into a line break for display.
					s = taUtil.stringReplace(s, "^n", "\n");
				}
				catch (IOException e)
				{
					taUtil.messageForm(G.stProgramName+" - readUseFile", Vm.getStackTrace(e), this.getFrame());
					// A marker that cannot be read still counts as in use, because this text is
					// non-null.
					s = lr.get("msgErrReadUsefile");
				}
		}
		catch (Throwable e) { }
		finally { return s; }
	}
	
// save data to disk. If Save As is clicked, choose file before
// returns if file is currently readonly
	private void fnSave(boolean bSaveAs)
	{
		byte[] ab;
		// `s` starts as the current file and changes only when Save As picks a new target.
		String s = G.stDataFile;
		 
		// Save As is allowed in read-only mode, so a read-only user can still write a copy to
		// another location.
		if (!bSaveAs && G.isReadOnly()) return;
		// query key if unknown (= (probably) first save
		if (abKey==null) fnChangePassword();
		// A refused or mismatched password from `fnChangePassword` leaves the key null, so nothing
		// is written.
		if (abKey==null) return;
		try
		{
			// A tree that was never saved has no file name, so the plain save becomes Save As.
			if (G.stDataFile.equals("")) bSaveAs=true;
			if (bSaveAs)
			{
				File f;
				f = Gui.chooseFile(true, G.stProgramName+" save", "*.tss", G.stProgramDir);
				if (f==null) return;
				s=f.getFullPath();
				// open use file and check if some other user already has access
				String inUse = fnReadUseFile(s);
				// A target marked as in use by someone else is refused before anything is written.
				if (inUse!=null)
				{
					inUse += "\n"+lr.get("msgTargetInUse");
					new MessageBox(G.stProgramName+" - save", inUse, 4128).execute(this.getFrame(), 1);
					return;
				}
			}

			//without full licence saving is limited to 5 secrets, except on Disk1:
			if ( (G.oLic.state!=4) && (!s.startsWith("Disk1:")) )
			{
				// The scan counts only leaves, into `G.nrSecrets`, which must be reset first
				// because the scan only adds to it.
				Scan sc = new Scan();
				sc.scan4groups=false;
				sc.scan4leafs=true;
				G.nrSecrets=0;
				sc.find (G.root, 0, "*");
				// For example, six secrets block the save, while five are still saved.
				if (G.nrSecrets>5)
				{
					new MessageBox(G.stProgramName+" - save", lr.get("msgEvalNoSave"), 4128).execute(this.getFrame(), 1);
					return;
				}
			}
			
			//check if location is writeable				
			if (!G.canWriteFile(G.newFile(s)))
			{
				// Writability is checked before the old marker is deleted and before
				// `G.stDataFile` changes, so a refused target leaves all state as it was.
				new MessageBox(G.stProgramName+" - save", lr.get("msgReadOnly"), 4128).execute(this.getFrame(), 1);
				return;
			}
			
			//delete old usefile, if file name has changed
			if (bSaveAs) fnDeleteUseFile();
			// ok, promote selected file to the new global
			G.stDataFile=s;
		
			// The current file's marker is removed above only for Save As, while `G.stDataFile`
			// still names the old file.
			Gui.setCursor(1);
			// The tree is serialized as UTF-8 text, which is the form `fnOpen` and `fnImportTSS`
			// decode after decryption.
			ab = G.root.textEncodeTree().getBytes("UTF-8");
			ab = new Encryptor(abKey).encrypt(null, ab, 0, ab.length, 0, null).toBytes();
			File f = G.newFile(G.stDataFile);
			// The backup name adds ".bak" to the full name, so "x.tss" becomes "x.tss.bak".
			if (f.exists()) 
			{	// make a backup
				// If the backup copy fails, the save stops before the existing file is
				// overwritten.
				if (!taUtil.fileCopy(f, G.newFile(G.stDataFile+".bak")))
				{
					Gui.setCursor(0);
					new MessageBox(G.stProgramName+" - save", lr.get("msgErrBackup"), 4128).execute(this.getFrame(), 1);
					return;	
				}
			}
			// The `finally` closes the stream even if the write fails, and the failure is then
			// reported by the outer catch.
			OutputStream p = f.toWritableStream(false);
			try { p.write(ab); p.flush(); }
			finally { p.close(); }
			taRegistry.setProgramValue("quaretia.ch", G.stProgramName, "LastFileName", G.stDataFile); // save name in registry
			
			// Nodes are marked unmodified only after the bytes have been written.
			TreeOp.fnSetAllUnmodified();
			// Only Save As creates a marker, because a plain save keeps the file whose marker
			// `fnOpen` or an earlier Save As already wrote.
			if (bSaveAs)
			{
				// create use file and reset inUse indicator
				if (!fnWriteUseFile(G.stDataFile))
				{
					G.readOnly=true;
					new MessageBox(G.stProgramName+" - save", lr.get("msgErrCreateUsefile"), 4128).execute(this.getFrame(), 1);
					return;
				}
				G.readOnly=false;
			}
			
			Gui.setCursor(0);
			Gui.flashMessage(lr.get("msgSaveOk"), 2000, this.getFrame(), 0); 
		}
		catch (Throwable e)
		{
			Gui.setCursor(0);
			taUtil.messageForm(G.stProgramName+" - save", Vm.getStackTrace(e), this.getFrame());
		}
	}
	
	// set debug flag on/off
	private void fnToggleDebug()
	{
		// `G.bDebug` controls all the optional `taUtil.debug` output in this class.
		G.bDebug = !G.bDebug;
		Gui.flashMessage(lr.get("msgDebugging")+G.bDebug, 1500, this.getFrame(), 0); 
	}

	// create a file with username and timestamp, in order to show that someone
	// is currently accessing that file. Returns WriteOk
	@SuppressWarnings("finally")
	boolean fnWriteUseFile(String stDataFile)
	{
		// Returns true only if the whole marker was written and closed; any failure is shown and
		// gives false.
		boolean ret=false;
		File f = null;
		
		try
		{
			// The marker sits next to the data file, with the same base name and the extension
			// ".use", the same path that `fnReadUseFile` and `fnDeleteUseFile` build.
			f = G.newFile(G.removeExt(stDataFile)+".use");
			String s = lr.get("msgInUse");
			// The user name comes from the USERNAME environment variable, or a fixed label when
			// the program runs as an applet.
			if (G.bIsApplet) s = s+"Applet User";
			else s = s+System.getenv("USERNAME");
			// "^n" keeps the user line and the time line in one text line, because `fnReadUseFile`
			// reads only the first line.
			s = s+"^n"+lr.get("msgSince")+G.getTimestamp();
			TextWriter out = new TextWriter(f.toWritableStream(false), true, new AsciiCodec(5));
			out.println(s);
			out.close();
			ret=true;
			if (G.bDebug) taUtil.debug("Use file successfully written.\n");
		}
		catch (IOException e)
		{
			if (G.bDebug) taUtil.debug("Error writing Use file "+f.getFullPath()+"\n");
			taUtil.messageForm(G.stProgramName+" - writeUseFile", Vm.getStackTrace(e), this.getFrame());
		}
		catch (Throwable e)
		{
			if (G.bDebug) taUtil.debug("Error writing Use file "+f.getFullPath()+"\n");
			taUtil.messageForm(G.stProgramName+" - writeUseFile", Vm.getStackTrace(e), this.getFrame());
		}
		finally { return ret; }
	}
	
// main entry point.
	public static void main (String[] cmdline)
	{
		// 99 is also the value passed to `Application.exit` if anything fails before the form
		// returns its close code.
		int ret = 99;
		
		// Has to run before any form or dialog is created.
		Application.startApplication(cmdline);

	try
	{
		// Register program name & check for confirmation
		taConfirmation CONF = new taConfirmation ("quaretia.ch", G.stProgramName+"\\"+G.stVersion,
			"ch/quaretia/lib/License_quaretia.txt");
		// An unconfirmed licence is offered for confirmation, and the program exits with code 255
		// if it is not accepted.
		if (!CONF.isConfirmed()) CONF.confirmOrExit(null, 255);

		//check if vm is sufficient
		taUtil.isVmSufficient("1.41", true);
 
		//Create new instance and run the application form
		G.oMain = new Main(cmdline);
		// The form is started hidden. It is shown only after its saved rectangle has been
		// restored, which the constructor enables by clearing `exitSystemOnClose`.
		G.oMain.windowFlagsToClear = 2;
		G.oMain.exec();
		// wait until gui is created...
		G.oMain.waitUntilShown(7000);
		taUtil.restoreWindowRect("quaretia.ch", G.stProgramName, G.oMain.getFrame());
		// now we can show it (since we set exitSystemOnClose to off)		
		G.oMain.getFrame().getWindow().setVisible(true);

			// The last file name stored in the registry is the default; a first command-line
			// argument overrides it.
			String s = taRegistry.getProgramValue ("quaretia.ch", G.stProgramName, "LastFileName");
			if (cmdline!=null && cmdline.length>0)
			{
				s = cmdline[0];
			}
			// An empty name means nothing to reopen, and the user starts with an empty tree.
			if (!s.equals(""))
			{
				// open last saved file again
				G.oMain.fnOpen(s);
			}
		
		// start watchdog timer
		G.idleThread = new IdleThread();
		// The watchdog starts only after the startup file dialog, so the time spent typing the
		// password does not count toward idle time.
		G.idleThread.start();
		ret = G.oMain.waitUntilClosed();
		// A close code of 99 shows the inactivity notice, with an extra line if there were unsaved
		// changes.
		if (ret==99)
		{
			String title = lr.get("msgInactiveClose");
			if (G.bModified) title += "\n"+lr.get("msgNotSaved");
			new MessageBox(G.stProgramName, title, 4128).execute();
		}
	}
	catch (Throwable e)
	{
		taUtil.messageForm(G.stProgramName+" - Error", Vm.getStackTrace(e), null);
	}
	finally
	{
		// Runs on every path, so the process always ends with the form's close code or with 99.
		Application.exit(ret);
	}
	}
}
