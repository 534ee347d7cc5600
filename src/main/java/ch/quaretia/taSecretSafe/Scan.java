/*
 * Walks a node subtree depth-first, parent before children, and collects the path from G.root of
 * each node the chosen mode accepts. The three modes live in comp and are applied through equals
 * rather than compare: 0 counts secrets and groups into G.nrSecrets and G.nrGroups, 1 matches a
 * search text, 2 clears each node's modified flag. Modes 0 and 2 always answer false, so they act
 * on every visited node but return an empty result.
 */
package ch.quaretia.taSecretSafe;

import com.t_arn.lib.io.taLocalResource;
import com.t_arn.lib.ui.taLiveTreeNode;
import com.t_arn.lib.util.taUtil;
import com.t_arn.lib.util.taVector;

import java.util.Comparator;

/**
 * <p>Title: Scan</p>
 * <p>Description: Scanning tree for specific subparts
 * </p>
 */

public class Scan {
  public boolean scan4groups=true;
  public boolean scan4leafs=true;

  private taVector vScan;
  private Comparator[] comp;
  private int compID;
  private Node startnode;
  private String searchFor;
  
  private static taLocalResource lr=new taLocalResource(G.stProgramName+".Scan", G.lang);

  public Scan() {
    comp=new Comparator[3]; //generate all compare modes
    
    comp[0]=new Comparator(){  //get nr's
      public int compare(Object o1, Object o2){ return -1;}
      public boolean equals(Object o){ 
        Node n=(Node) o;
        // find never resets these counters, so the totals add to whatever the globals already
        // held.
        if (n.isLeaf() && scan4leafs) G.nrSecrets++;
      	if (!n.isLeaf() && scan4groups) G.nrGroups++;
      	return false;
      }
    };

    comp[1]=new Comparator(){  //find nodes matches
      public int compare(Object o1, Object o2){ return -1;}
      public boolean equals(Object o){	
      	boolean bFound=false;
        Node n=(Node) o;
        if(n.isLeaf() && !scan4leafs) return false;
        if(!n.isLeaf() && !scan4groups) return false;

        // An empty search text accepts every node the flags allow. Fields are lowercased but
        // searchFor is not, so it must already be lowercase: "mail" matches "Gmail", while "Mail"
        // matches nothing.
        if (searchFor.equals("")) return true;
     		if (n.title.toLowerCase().indexOf(searchFor)!=-1) bFound=true;
     		if (!bFound && n.username.toLowerCase().indexOf(searchFor)!=-1) bFound=true;
        if (!bFound && n.password.toLowerCase().indexOf(searchFor)!=-1) bFound=true;
        if (!bFound && n.url.toLowerCase().indexOf(searchFor)!=-1) bFound=true;
        if (!bFound && n.notes.toLowerCase().indexOf(searchFor)!=-1) bFound=true;
        return bFound;
      }
    };

    comp[2]=new Comparator(){  //clear modified flags
      public int compare(Object o1, Object o2){ return -1;}
      public boolean equals(Object o){
        Node n=(Node) o;
        n.setModified(false);
        return false;
      }
    };

  }

  public taVector find(Node startnode, int compID, String searchFor){
  	this.startnode=startnode;
    //use root if null
    if (this.startnode==null) this.startnode=G.root;
    this.compID=compID;
    this.searchFor=searchFor;
      
    vScan=new taVector (); 

    //build up index
    if (scan4leafs || scan4groups){
      if (G.bDebug) taUtil.debug(lr.get("msgScanFor")+this.searchFor+lr.get("msgComp")+this.compID+"\n");

    	fnScan(this.startnode);
    }
  	if (G.bDebug) taUtil.debug(lr.get("msgResult")+vScan.size()+"\n");
    return vScan;
  }

 	//search recursive
  private void fnScan(Node node){
  	String stHit;
    int j;

    if (comp[compID].equals(node)){
    	//node added
			stHit=taLiveTreeNode.getNodePath(G.root, node);
      vScan.add(stHit);
      if(G.bDebug) taUtil.debug(lr.get("msgFoundNode")+stHit+"\n");
    }

    //recursive scan of the children
    j=node.getChildCount();
    for (int i=0; i<j; i++) fnScan((Node) node.getChild(i));
  }
}
