/*
 * Tree operations for the secret store, run as static calls: they read the selection through
 * fnGetSelectedNode, change the node tree under G.root, tell G.ttm about each insert or delete
 * before calling its update, and set G.bModified. Shared static state links the calls: cutNode
 * carries a branch from fnCutNode to fnPasteNode, vFind carries search results from fnFind to
 * fnFindNext, and the single Scan instance has its scan4groups and scan4leafs flags set before
 * every find call. fnAddGroup, fnAddLeaf, fnCutNode, fnDeleteNode and fnPasteNode return at once
 * when G.isReadOnly() holds, while fnEditNode restores the node instead.
 */
package ch.quaretia.taSecretSafe;

import com.t_arn.lib.io.taLocalResource;
import com.t_arn.lib.ui.taInputBox;
import com.t_arn.lib.ui.taLiveTreeNode;
import com.t_arn.lib.util.taUtil;
import com.t_arn.lib.util.taVector;

import eve.io.AsciiCodec;
import eve.io.File;
import eve.io.TextWriter;
import eve.sys.Vm;
import eve.ui.Gui;
import eve.ui.MessageBox;
import eve.ui.data.LiveTreeNode;

public class TreeOp {

    /**
     * Branch marked by fnCutNode and moved by fnPasteNode; it is cleared when the root is chosen
     * or when fnDeleteNode removes a branch holding it.
     */
    private static Node cutNode = null;
    /**
     * Shared by every scan in this class, so each caller sets scan4groups and scan4leafs right
     * before calling find.
     */
    private static Scan oScan = new Scan();
    /**
     * Queue of node path strings still to be shown by fnFindNext; each fnFind replaces it.
     */
    public static taVector vFind = new taVector();
    private static taLocalResource lr = new taLocalResource(G.stProgramName + ".TreeOp", G.lang);

    /**
     * The new group is linked only when input returns true, so a cancelled dialog leaves the tree
     * unchanged.
     */
    public static void fnAddGroup(boolean bChild) {
        if(G.isReadOnly()) return;
        Node oNode = fnGetSelectedNode();
        if(oNode==null) return;
        Node oNewNode, oParent=null;
        int iIdx = 0;

        // Groups are only added relative to another group, so a selected leaf stops here.
        if(oNode.isLeaf()) {
            new MessageBox(G.stProgramName+lr.get("titAddGroup"), lr.get("msgNodeNotGroup"), 4128).execute(G.oMain.getFrame(), 1);
            return;
        }
        oParent = (Node)oNode.getParent();
        // The root has no parent to hold a sibling, so only child insertion is allowed on it.
        if(oParent==null&&!bChild) {
            new MessageBox(G.stProgramName+" - addGroup", lr.get("msgNoRootSibling"), 4128).execute(G.oMain.getFrame(), 1);
            return;
        }
        oNewNode = new Node(false);
        if(oNewNode.input(lr.get("titAddGroup"), 0, G.oMain.getFrame())) {
            if(oParent==null||bChild) {     // add group as first child of selected node
                oParent = oNode;
            }
            else {                          // add group as sibling, below selected node
                // A selected node at index 2 makes the new group the child at index 3.
                iIdx = oParent.indexOfChild(oNode);
                iIdx++;
            }
            oParent.insertChild(oNewNode, iIdx);
            G.ttm.inserted(oParent, oNewNode, true);
            G.ttm.update();
            G.bModified = true;
        }
    }

    /**
     * Adds a secret below the selected leaf in the same parent, or as first child of a selected
     * group, only when the input dialog returns true.
     */
    public static void fnAddLeaf() {
        if(G.isReadOnly()) return;
        Node oNode = fnGetSelectedNode();
        if(oNode==null) return;
        Node oNewNode;
        Node oParent;
        int iIdx = 0;
        oNewNode = new Node(true);
        
        if(oNewNode.input(lr.get("titAddSecret"), 0, G.oMain.getFrame())) {
            if(oNode.isLeaf()) { // add leaf as sibling, below selected node
                oParent = (Node)oNode.getParent();
                iIdx    = oParent.indexOfChild(oNode);
                iIdx++;
            }
            else {               // add leaf as child, at first position
                iIdx   = 0;
                oParent = oNode;
            }
            oParent.insertChild(oNewNode, iIdx);
            G.ttm.inserted(oParent, oNewNode, true);
            G.ttm.update();
            G.bModified = true;
        }
    }

    /**
     * Only records the selection; nothing moves until fnPasteNode.
     */
    public static void fnCutNode() {
        if(G.isReadOnly()) return;
        cutNode = fnGetSelectedNode();
        if(cutNode==G.root) {
            new MessageBox(G.stProgramName+" - cutNode", lr.get("msgNoCutRoot"), 4128).execute(G.oMain.getFrame(), 1);
            cutNode = null;
            return;
        }
    }

    public static void fnDeleteNode() {
        if(G.isReadOnly()) return;
        Node oNode = fnGetSelectedNode();
        if(oNode==null) return;
        if(oNode==G.root) {
            new MessageBox(G.stProgramName+" - deleteNode", lr.get("msgNoDeleteRoot"), 4128).execute(G.oMain.getFrame(), 1);
            return;
        }
        // A result of 2 from the confirmation ends the call with the tree untouched; a branch with
        // children needs a second confirmation.
        if(new MessageBox(G.stProgramName+" - deleteNode", lr.get("msgConfirmDelete")+"\n"+oNode.title, 4099).execute(G.oMain.getFrame(), 1) == 2) return;
        if(oNode.getChildCount()>0) {
            if(new MessageBox(G.stProgramName+" - deleteNode", lr.get("msgDeleteBranch"), 4099).execute(G.oMain.getFrame(), 1) == 2) return;
        }
        Node  oParent = (Node)oNode.getParent();
        // The index is read before removal, since G.ttm.deleted is given the old position.
        int   iIdx    = oParent.indexOfChild(oNode);

        oParent.removeChild(oNode);
        G.ttm.deleted(oParent, iIdx);
        G.ttm.update();
        G.bModified = true;
        // A pending cut that addressOfChild finds inside the removed branch is dropped, so
        // fnPasteNode cannot move a node no longer in the tree.
        if(cutNode!=null && oNode.addressOfChild(cutNode)!=null) cutNode = null;
    }

    public static void fnEditNode() {
        Node oNode = fnGetSelectedNode();
        if(oNode==null) return;
        if(G.bDebug) taUtil.debug(lr.get("msgEditing")+taLiveTreeNode.getNodePath(G.root, oNode)+"\n");
        // Snapshot of the node text and modified flag, put back below when the store is read-only,
        // so the dialog can be used for viewing without keeping changes.
        String stOldText = oNode.textEncode();
        boolean bOldModified = oNode.isModified();
        oNode.input(G.stProgramName+" - editNode", 0, G.oMain.getFrame());
        G.curEd = null;
        if(oNode.isModified()) {
            if(G.bDebug) taUtil.debug(lr.get("msgNodeModified")+"\n");
            if(G.isReadOnly()) {
                if(G.bDebug) taUtil.debug(lr.get("msgRestoring")+"\n");
                oNode.textDecode(stOldText);
                oNode.setModified(bOldModified);
            }
            else {
                // Only a changed node gets a new modifiedAt timestamp and marks the store
                // modified.
                if(G.bDebug) taUtil.debug(lr.get("msgUpdatingTs")+"\n");
                oNode.modifiedAt = G.getTimestamp();
                G.bModified  = true;
            }
            G.ttm.update();
        }
    }

    /**
     * Writes every leaf under the selected node to a tab-separated text file with a header row,
     * one secret per line.
     */
    public static void fnExportCSV() {
        taVector vLeafPaths;
        if(new MessageBox(G.stProgramName+" - exportCSV", lr.get("msgConfirmExport"), 4099).execute(G.oMain.getFrame(), 1) == 2) return;
        Node oNode = fnGetSelectedNode();
        if(oNode==null) return;
        File oFile = Gui.chooseFile(true, G.stProgramName+" - exportCSV", "*.txt", G.stProgramDir);
        if(oFile==null) return;
        Gui.setCursor(1);
        try {
            if(G.bDebug) taUtil.debug("Exporting to CSV file "+oFile.getFullPath()+"\n");
            TextWriter otw = new TextWriter(oFile.toWritableStream(false), true, new AsciiCodec(4));
            otw.println("Title\tUsername\tPassword\tURL\tNotes\tCreatedAt\tModifiedAt");
            oScan.scan4groups = false;
            oScan.scan4leafs  = true;
            // Only leaves are collected; each returned path is turned back into a node through
            // fnGetNode.
            vLeafPaths     = oScan.find(oNode, 1, "");
            int iFiCnt = vLeafPaths.size();
            int iLiCnt = 0;
            if(G.bDebug) taUtil.debug("Found "+iFiCnt+" leafs\n");
            for(int i=0; i<iFiCnt; i++) {
                Node oFn      = fnGetNode((String)vLeafPaths.get(i));
                String title  = oFn.title;
                String enc    = title+"\t"+oFn.username;
                enc += "\t"+oFn.password;
                enc += "\t"+oFn.url;
                String notes = oFn.notes;
                // Newlines and tabs in notes are escaped so each secret keeps seven fields on one
                // line; notes "a\nb" become "a^nb".
                notes = taUtil.stringReplace(notes, "\n", "^n");
                notes = taUtil.stringReplace(notes, "\t", "^t");
                enc  += "\t"+notes;
                enc  += "\t"+oFn.createdAt;
                enc  += "\t"+oFn.modifiedAt;
                otw.println(enc);
                iLiCnt++;
                // log only the title, the line holds the password
                if(G.bDebug) taUtil.debug("Line "+iLiCnt+": "+title+"\n");
            }
            otw.close();
            Gui.setCursor(0);
            new MessageBox(G.stProgramName+" - exportCSV", lr.get("msgExportedLines")+iLiCnt, 4128).execute(G.oMain.getFrame(), 1);
        }
        catch(Exception e) {
            // The busy cursor is reset on failure as well, and the stack trace is shown in a
            // message form.
            Gui.setCursor(0);
            taUtil.messageForm(G.stProgramName+" - exportCSV", Vm.getStackTrace(e), G.oMain.getFrame());
        }
    }

    /**
     * Collects groups and leaves under the root that match the lower-cased search text, then shows
     * the first hit.
     */
    public static void fnFind() {
        taInputBox oDlg = new taInputBox(G.stProgramName+" - find", lr.get("titSearch"));
        String stSearch = oDlg.input(G.oMain.getFrame(), "", 25, false);
        if(stSearch==null||stSearch.equals("")) return;
        oScan.scan4groups = oScan.scan4leafs = true;
        vFind = oScan.find(G.root, 1, stSearch.toLowerCase());
        fnFindNext();
    }

    /**
     * Each call removes the first queued path and expands the tree to it; with three hits, three
     * calls show them in order and a fourth reports nothing found.
     */
    public static void fnFindNext() {
        if(vFind.size()==0) {
            new MessageBox(G.stProgramName+" - findNext", lr.get("msgNotfound"), 4128).execute(G.oMain.getFrame(), 1);
            return;
        }
        String stPath = (String)vFind.get(0);
        vFind.removeElementAt(0);
        G.ttm.expandTo(taLiveTreeNode.getNodeAddress(stPath), true);
    }

    /**
     * An unparseable path gives a null address and so a null node; otherwise the address is walked
     * down from G.root.
     */
    public static Node fnGetNode(String stPath) {
        int iAddress[] = taLiveTreeNode.getNodeAddress(stPath);
        if(iAddress==null) return null;
        return (Node)G.root.getChildAt(iAddress);
    }

    public static Node fnGetSelectedNode() {
        return fnGetSelectedNode(true);
    }

    /**
     * When bMsg is true, a selected line of -1 shows a message and yields null.
     */
    public static Node fnGetSelectedNode(boolean bMsg) {
        int iLine = G.tc.getSelectedLine();
        if(iLine==-1&&bMsg) {
            new MessageBox(G.stProgramName+" - getSelectedNode", lr.get("msgNoNodeSelected"), 4128).execute(G.oMain.getFrame(), 1);
            return null;
        }
        return (Node)G.ttm.getTreeNodeAt(iLine);
    }

    /**
     * Builds a text report about the data file, group and secret counts, flags and the selection,
     * and shows it in a message form.
     */
    public static void fnInfo() {
        File oFile;
        String stRes="";

        stRes += lr.get("msgInfoFilename");
        stRes += G.removeExt(File.getFileExt(G.stDataFile));
        stRes += "\n"+lr.get("msgInfoFileDir")+File.getDrivePath(G.stDataFile);
        oFile  = new File(G.stDataFile);
        // Size is only reported when a data file name is set and the file exists.
        if(G.stDataFile.equals("")==false&&oFile.exists()) {
           stRes += "\n"+lr.get("msgInfoFileSize")+oFile.getLength();
        }
        oScan.scan4groups = oScan.scan4leafs = true;
        // The counters are zeroed before the scan, which fills them for the two lines that follow.
        G.nrSecrets = G.nrGroups = 0;
        oScan.find(G.root, 0, "*");
        stRes += "\n"+lr.get("msgInfoGroups")+G.nrGroups;
        stRes += "\n"+lr.get("msgInfoSecrets")+G.nrSecrets;
        stRes += "\n"+lr.get("msgInfoRo")+G.readOnly;
        stRes += "\n"+lr.get("msgInfoModified")+G.bModified;

        // Passing false skips the no-selection message; node details are added only when a node
        // comes back.
        Node oNode = fnGetSelectedNode(false);
        if(oNode!=null) {
            stRes += "\n\n"+lr.get("msgInfoSelNode");
            stRes += taLiveTreeNode.getNodePath(G.root, oNode);
            stRes += "\n"+lr.get("msgInfoNodeModified")+oNode.isModified();
        }
        taUtil.messageForm(G.stProgramName+" - info", stRes, G.oMain.getFrame());
    }

    /**
     * Moves the cut branch into the selected node's position within that node's parent, pushing
     * the target one place down.
     */
    public static void fnPasteNode() {
        if(G.isReadOnly()) return;
        if(cutNode==null) {
            new MessageBox(G.stProgramName+" - pasteNode", lr.get("msgPasteBeforeCut"), 4128).execute(G.oMain.getFrame(), 1);
            return;
        }
        LiveTreeNode oTarget = fnGetSelectedNode();
        if(oTarget==null) return;
        if(oTarget==G.root) {
            new MessageBox(G.stProgramName+" - pasteNode", lr.get("msgPasteAtRoot"), 4128).execute(G.oMain.getFrame(), 1);
            return;
        }
        // A target inside the cut branch would place the branch under itself, so it is refused.
        if(cutNode.addressOfChild(oTarget)!=null) {
            new MessageBox(G.stProgramName+" - pasteNode", lr.get("msgPasteToChild"), 4128).execute(G.oMain.getFrame(), 1);
            return;
        }

        // remove node
        LiveTreeNode oParent = cutNode.getParent();
        int iIdx = oParent.indexOfChild(cutNode);
        oParent.removeChild(cutNode);
        G.ttm.deleted(oParent, iIdx);
        // insert node
        oParent = oTarget.getParent();
        // The target index is read after the removal, so a move within the same parent uses the
        // shifted positions.
        iIdx = oParent.indexOfChild(oTarget);
        oParent.insertChild(cutNode, iIdx);
        G.ttm.inserted(oParent, cutNode, true);
        G.ttm.update();
        G.bModified = true;
    }

    /**
     * Runs find over the whole tree with 2 and "*", then clears G.bModified.
     */
    public static void fnSetAllUnmodified() {
        oScan.scan4groups = oScan.scan4leafs = true;
        oScan.find(G.root, 2, "*");
        G.bModified = false;
    }

}
