/*
 * Loads the stored license from the _config folder under the program directory and derives state
 * from it, so G.stProgramDir and G.cDirChar must be set first. A failed load or a hash mismatch
 * leaves eval true and state RESTRICTED; only a loaded file with a matching hash and eval false
 * gives LICENSED.
 */
package ch.quaretia.taSecretSafe;

import com.t_arn.lib.ui.taSaveableObject;
import com.t_arn.lib.util.taUtil;

import eve.ui.CellPanel;
import eve.ui.CheckBox;
import eve.ui.Input;
import eve.ui.InputStack;
import eve.ui.ScrollBarPanel;
import eve.ui.ScrollablePanel;
import eve.ui.data.Editor;

/**
 * <p>Title: License</p>
 * <p>Description: loads and checks the license file
 */

public class License extends taSaveableObject {
	public String version;
	public boolean eval;
	public String licensee;

	protected String stFile;
	protected String emsg1="No license file found!";

	//license states
  protected static final int RESTRICTED=1;
  protected static final int EVAL=2;
  protected static final int LICENSED=4;
  protected static final int EXPIRED=8;
  protected static final int APPLET=16;
  /**
   * Only RESTRICTED and LICENSED are ever assigned here.
   */
  protected int state;

  public License() {
  	this.version="";
  	this.eval=true; //restricted
  	this.licensee="";
  	state=RESTRICTED;

    this.classToSave="ch.quaretia.taSecretSafe.License";
    // Names the fields tryOpenObject restores; hash is inherited, not declared in this class.
    this.fieldsToSave="hash,version,eval,licensee";

    stFile=G.stProgramDir+"_config"+G.cDirChar+G.stProgramName+".license";
    boolean b=super.tryOpenObject(G.newFile(stFile));
    if (G.bDebug) taUtil.debug("License file loaded successfully: "+b+"\n");

    //eval restrictions
    if (!b){
    	eval=true;
    	state=RESTRICTED;
    	if (G.bDebug) taUtil.debug(emsg1+"\n");
    	return;
    }

  	if (!hashOK()){
    	eval=true;
    	state=RESTRICTED;
    	if (G.bDebug) taUtil.debug("License file has invalid hash!\n");
    	return;
    }

  	if (!this.eval){ //full featured
  		state=LICENSED;
  	}else{
  		//evaluation license stays restricted
  		state=RESTRICTED;
  	}
  }

  public void addToPanel(CellPanel pnl, Editor ed, int idx){
    InputStack oInputStack=new InputStack();
    oInputStack.inputLength = 40;
    ScrollBarPanel sp=new ScrollBarPanel(oInputStack);
    sp.setOptions(ScrollablePanel.NeverShowHorizontalScrollers);
    pnl.addLast(sp);

    oInputStack.add(ed.addField(new Input(), "version"), "Version:");
    oInputStack.add(ed.addField(new CheckBox(), "eval"), "Evaluation:");
    oInputStack.add(ed.addField(new Input(), "licensee"), "Licensee:");
  }

  protected boolean hashOK(){
    // The expected hash depends on program name, version and emsg1, so changing any of these makes
    // existing license files fail and fall back to RESTRICTED.
    if (getHash(G.stProgramName+"\n"+G.stVersion+"\n"+emsg1).equals(this.hash)) return true;
    return false;
  }
}
