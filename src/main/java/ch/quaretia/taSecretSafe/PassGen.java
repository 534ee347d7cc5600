/*
 * Generates random passwords from a range of character codes, with settings kept in a config file
 * beside the license. The constructor loads saved settings, addToPanel builds the form, actGo
 * fills inPw, and a caller reads the result through fnGetPw and may store the settings with
 * fnSave.
 */
package ch.quaretia.taSecretSafe;

import com.t_arn.lib.io.taLocalResource;
import com.t_arn.lib.ui.taSaveableObject;
import com.t_arn.lib.util.taUtil;

import eve.io.File;
import eve.sys.Vm;
import eve.ui.Button;
import eve.ui.CellPanel;
import eve.ui.Input;
import eve.ui.InputStack;
import eve.ui.Label;
import eve.ui.data.Editor;

import java.security.SecureRandom;
import java.util.Random;

/**
 * <p>Title: PassGen</p>
 * <p>Description: Password generator
 */

public class PassGen extends taSaveableObject {
	public int startchar=33;
	public int endchar=126;
	public int length=8;
	/**
	 * Characters listed here are skipped; '|' is itself one of them.
	 */
	public String exclude="l|I0O";

	private Input pw;
	private String stFile;

  private Input inPw;

  private static taLocalResource lr=new taLocalResource(G.stProgramName+".PassGen", G.lang);

  public PassGen() {
    this.classToSave="ch.quaretia.taSecretSafe.PassGen";
    this.fieldsToSave="startchar,endchar,length,exclude";

    stFile=G.stProgramDir+"_config"+G.cDirChar+G.stProgramName+".PassGen.cfg";
    super.tryOpenObject(new File(stFile));
  }

  public void action(String actionName, Editor ed) {
    try{
      if (actionName.equals("actGo")){
        fnGenerate();
      }
			G.idleThread.fnResetIdleCountDown();
    }catch(Exception ex) {
       taUtil.messageForm(G.stProgramName + " - passGen", Vm.getStackTrace(ex), G.oMain.getFrame());
    }
  }

  public void addToPanel(CellPanel pnl, Editor ed, int idx){
		pnl.addLast(new Label(lr.get("titTitle"))).setCell(2048);
		pnl.addLast(new Label("")).setCell(2048);
    InputStack oInputStack=new InputStack();
    oInputStack.inputLength = 40;

    oInputStack.add(ed.addField(new Input(), "startchar"), lr.get("lblStartChar"));
    oInputStack.add(ed.addField(new Input(), "endchar"), lr.get("lblEndChar"));
    oInputStack.add(ed.addField(new Input(), "length"), lr.get("lblLength"));
    oInputStack.add(ed.addField(new Input(), "exclude"), lr.get("lblExclude"));

    pnl.addLast(oInputStack).setCell(2048);

		pnl.addLast(ed.addField(new Button(lr.get("lblGenPw")), "actGo")).setCell(512);

    inPw=new Input();
   	pnl.addLast(inPw );
  }

  private void fnGenerate(){
  	String pwd="";
  	Random rnd= new SecureRandom();
  	char c;

  	while (pwd.length()<length){
  		// Draws uniformly from startchar to endchar inclusive: 33..126 gives nextInt(94), so codes
  		// 33 to 126. If exclude covers the whole range the loop cannot finish; a length of zero or
  		// less yields an empty password.
  		c=(char)(startchar+rnd.nextInt(endchar-startchar+1));
  		if (exclude.indexOf(c)==-1 ) pwd+=c;
  	}
    inPw.setText(pwd);
  }

  public String fnGetPw(){
  	// inPw is set only by addToPanel, so the form must have been built first.
  	return inPw.getText();
  }

  public void fnSave(){
		trySaveObject(new File(stFile));
  }

}
