/*
 * A tree entry that is either a group or a leaf holding one secret, chosen by bIsLeaf. addToPanel
 * builds the edit form, adds the username, password, generator and url inputs only for leaves, and
 * publishes the editor in G.curEd so the idle thread can close it. encode and decode persist the
 * fields named in _fields plus bIsLeaf.
 */
package ch.quaretia.taSecretSafe;

import com.t_arn.lib.io.taLocalResource;
import com.t_arn.lib.ui.taLiveTreeNode;

import eve.ui.Button;
import eve.ui.CellPanel;
import eve.ui.Gui;
import eve.ui.Input;
import eve.ui.InputStack;
import eve.ui.ScrollBarPanel;
import eve.ui.SmartphoneTextPad;
import eve.ui.TextPad;
import eve.ui.data.Editor;
import eve.util.TextDecoder;
import eve.util.TextEncoder;

/**
 * <p>Title: Node</p>
 * <p>Description: Node of the TreeTableModel
 */

public class Node extends taLiveTreeNode {
	public String title="";
	public String username="";
  public String password="";
	public String url="";
	public String notes="";
	public String createdAt="";
	public String modifiedAt="";

	/**
	 * Adding a persisted field means adding it to this list; encode and decode append bIsLeaf
	 * themselves.
	 */
	public String _fields="title,username,password,url,notes,createdAt,modifiedAt";
  public boolean bIsLeaf=true;

  private Input inPw;

  private static taLocalResource lr=new taLocalResource(G.stProgramName+".Node", G.lang);

  public Node() {
  	this(false);
  }

  public Node(boolean bIsLeaf) {
  	this.bIsLeaf=bIsLeaf;
  	// Both stamps start equal; decode replaces them with the stored values for loaded nodes.
  	createdAt=modifiedAt=G.getTimestamp();
  }

  public void action(String actionName, Editor ed){

    if (actionName.equals("actPassGen")){
    	PassGen pg=new PassGen();
    	// inPw exists only once addToPanel has built a leaf form, so this action assumes that form
    	// is open.
    	if (pg.input(G.stProgramName+" - passGen", 0, G.oMain.getFrame())){
    		pg.fnSave();
       	// An empty generated value keeps the current password; the field is then copied from the
       	// input so it matches what is shown.
       	if (!pg.fnGetPw().equals("")) inPw.setText(pg.fnGetPw());
       	password=inPw.getText();
      }
    }
		G.idleThread.fnResetIdleCountDown();
  }

  public void addToPanel(CellPanel pnl, Editor ed, int idx){
    G.curEd=ed; //make current editor accessible via global var
    InputStack oInputStack=new InputStack();
    oInputStack.inputLength = 25;

    if (Gui.isPDA) oInputStack.doubleLined=true;

    oInputStack.add(ed.addField(new Input(), "title"), lr.get("lblTitle"));
    if (bIsLeaf){
      oInputStack.add(ed.addField(new Input(), "username"), lr.get("lblUsername"));
      inPw=new Input();
      oInputStack.add(ed.addField(inPw, "password"), lr.get("lblPassword"));

      Button b=new Button(lr.get("btnGenPass"));
      oInputStack.addExtraControlToLastAdded(ed.addField(b, "actPassGen"));

      oInputStack.add(ed.addField(new Input(), "url"), lr.get("lblUrl"));

    }
    TextPad notes=SmartphoneTextPad.getBestTextPad(4, 25);
    //do not wrap lines
    notes.wrapToScreenSize=false;
    oInputStack.add(new ScrollBarPanel(ed.addField(notes, "notes")), lr.get("lblNotes"));

    notes=SmartphoneTextPad.getBestTextPad(2, 25);
    //do not wrap lines
    notes.wrapToScreenSize=false;
		// This timestamp display is not bound to a field, so nothing typed here is stored.
		String txt="";
		txt+=lr.get("lblCreated")+" "+createdAt;
		txt+="\n"+lr.get("lblModified")+" "+modifiedAt;
		notes.setText(txt);
		notes.modifyFlags(1, 0);

		oInputStack.add(notes, null);

    pnl.addLast(new ScrollBarPanel(oInputStack));
  }

  //methods
  protected TextDecoder decode(TextDecoder d) {
    decodeFields(_fields+",bIsLeaf", d, "Node");
    return super.decode(d);
  }

  protected TextEncoder encode(TextEncoder e) {
    encodeFields(_fields+",bIsLeaf", e, "Node");
    return super.encode(e);
  }

  public String getName(){
  	return title;
  }

  public boolean isLeaf(){
  	return bIsLeaf;
  }
}
