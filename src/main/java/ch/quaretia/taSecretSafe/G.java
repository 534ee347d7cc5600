/*
 * Holds the program's shared state in static fields, filled by init, which must run before
 * isReadOnly or any class reading G.lang or G.stProgramDir. init sets the directory and separator,
 * then the language, then the tree with a group node as root, and last the License, whose file
 * path uses that directory. Node, IdleThread and Scan read and write these fields directly.
 */
package ch.quaretia.taSecretSafe;

import com.t_arn.lib.io.taLocalResource;

import eve.fx.Point;
import eve.io.File;
import eve.io.FileConstants;
import eve.sys.Time;
import eve.sys.Vm;
import eve.ui.Gui;
import eve.ui.data.Editor;
import eve.ui.table.TreeControl;
import eve.ui.table.TreeTableModel;

/**
 * <p>Title: taSecretSafe</p>
 * <p>Description: Password store for open mobiles
 */

public class G {
  public static String stVersion = "1.6.1";
  public static String stProgramName = "taSecretSafe";
  public static String stProgramDir;
  public static char cDirChar;
  public static boolean bModified;
  public static TreeControl tc;
  public static TreeTableModel ttm;
  public static Node root;
  public static boolean bDebug;
  public static IdleThread idleThread=null;

  public static Main oMain;

  public static Editor curEd=null; //the current editor, set by Node

  public static boolean readOnly;
  public static String stDataFile="";
  public static int nrGroups;
  public static int nrSecrets;
  public static String lang="en";
  public static License oLic;
  public static boolean bIsApplet;

  private static taLocalResource lr;

  public G() {
  }

  // checkWriteProtection
  public static boolean canWriteFile(File file){
  	// A missing file counts as writable. A plain File is asked directly; any other File subclass
  	// passes unless it is a directory or its parent directory is missing.
  	if (!file.exists()) return true;

  	if (file.getClass().equals(File.class)){
  		return file.canWrite();
  	}
  	else {
  		if (file.isDirectory()) return false; //exlude chosing a dir instead of a file
    	File pf=file.getParentFile();
    	if (pf==null || pf.exists() ) return true;
  		return false;
  	}
  }

  public static boolean isReadOnly(){
  	if (readOnly) Gui.flashMessage(lr.get("msgRo"), 2000, G.oMain.getFrame(), 0);
  	return readOnly;
  }

  public static String getTimestamp(){
  	Time t=new Time();
		t.format="yyyy-MM-dd HH:mm:ss";
		return t.toString();
  }

  public static void init() {
    cDirChar=FileConstants.separatorChar;

    if((Vm.getVmFlags() & 0x40) == 0x40){ //running as applet
    	bIsApplet=true;
  		cDirChar='/';
  		G.stProgramDir = "Disk1:/";
    }else{
    	bIsApplet=false;
    	G.stProgramDir = File.getProgramDirectory();
  		G.stProgramDir=File.toSystemDependantPath(G.stProgramDir);
    }

    // Guarantees a trailing separator so paths can be built by plain concatenation, as License and
    // PassGen do; "Disk1:/" is left unchanged.
    if (!G.stProgramDir.endsWith(String.valueOf(cDirChar))) G.stProgramDir += cDirChar;

  	//resources
  	lr=new taLocalResource(stProgramName+".G");
  	// Set before Node and the other classes are first used, because their static resources read
  	// G.lang when created.
  	lang=lr.getCurrentLanguage();

  	tc = new TreeControl(){
			public void penPressed(Point pt){
			  // Any pen press counts as activity, so G.idleThread must already exist by the first
			  // press.
			  G.idleThread.fnResetIdleCountDown();
			  super.penPressed(pt);
			}
			public void penDoubleClicked(Point at) {
        G.oMain.action("actEditNode", G.oMain);
			}
	  };
	  tc.setPreferredSize(600,400);
	  ttm=tc.getTreeTableModel();
	  root = new Node(false);
		root.title="My secrets";
		ttm.setRootObject(root);

  	//load license
  	oLic=new License();

  }

  public static File newFile(String fileName) {
  	// Goes through the VM's file factory, so the object's class can differ from File, which is the
  	// case canWriteFile tests for.
  	return Vm.newFileObject().getNew(fileName);
  }

  public static File newFile(File directory, String fileName) {
  	return Vm.newFileObject().getNew(directory, fileName);
  }

  public static String removeExt(String s){
    // Cuts at the last dot: "a.b.txt" gives "a.b", "notes" stays as it is, ".cfg" gives an empty
    // string.
    int a=s.lastIndexOf('.');
    if (a==-1) return s;
    return s.substring(0,a);
  }
}
