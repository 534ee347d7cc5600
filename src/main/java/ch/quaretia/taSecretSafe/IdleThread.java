/*
 * Watches for inactivity in the background and closes the app after it: callers push the deadline
 * forward with fnResetIdleCountDown, and run polls once a second. Every way out of run, whether
 * timeout, interrupt or exception, passes through finally and closes the app.
 */
package ch.quaretia.taSecretSafe;

import com.t_arn.lib.io.taLocalResource;
import com.t_arn.lib.sys.taThread;
import com.t_arn.lib.ui.taMessageBox;
import com.t_arn.lib.util.taUtil;

import eve.sys.Time;
import eve.sys.TimeOut;
import eve.sys.Vm;

/**
 * <p>Title: IdleThread</p>
 * <p>Description: run's in background and close's the app if inactive
 */

public class IdleThread extends taThread{
	private taMessageBox idlePopup;
	private long lTimeOut=60*1000; //time out in ms 60s
	private long lPromptTime=15*1000; //prompt time in ms 15s
	private long stopTime;

	private static taLocalResource lr=new taLocalResource(G.stProgramName+".IdleThread", G.lang);

	public IdleThread(){
		fnResetIdleCountDown();
	}

	public void fnResetIdleCountDown(){
		stopTime=new Time().getTime()+lTimeOut;
	}

	public void run() {
		try{
			while (true){
				Thread.sleep(1000);

				long ti=new Time().getTime();
				// A wake-up past both periods, e.g. 76 s after the last reset with 60 s and 15 s,
				// exits without prompting.
				if (ti>stopTime+lPromptTime) return; //exit app
				if (ti>stopTime){
					idlePopup= new taMessageBox(G.stProgramName+lr.get("titIdle"),
							lr.get("msgNoActivity"),
							4128);
					// Waits up to lPromptTime for the dialog to be answered; if it is still open
					// then, the app exits, and if it was answered, the countdown starts over.
					if (!idlePopup.exec(G.oMain.getFrame(), 1, true).waitUntilStopped(new TimeOut(lPromptTime))) return; //exit app
					fnResetIdleCountDown();
					idlePopup=null;
				}
			}
		}
		catch (InterruptedException e) {
			if (idlePopup!=null){
				idlePopup.exit(99);
				idlePopup=null;
			}
		} catch (Exception e) {
			taUtil.messageForm(G.stProgramName + " - IdleThread", Vm.getStackTrace(e), null);
		}
      finally{
        this.setStopped(true);
        fnCloseApp();
      }
	}

	private void fnCloseApp(){
		if (idlePopup!=null) idlePopup.exit(99);
		idlePopup=null;
		if (G.curEd!=null) G.curEd.close(99);
		G.curEd=null;
		G.oMain.close(99);
	}
}
