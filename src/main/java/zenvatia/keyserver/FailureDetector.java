/*
 * Keeps the time each monitored key server was last heard from and reports the ones silent too
 * long to the elector. monitor starts or refreshes tracking, keepalive refreshes only nodes
 * already tracked, and stop drops one. reportFailures removes each node whose silence exceeds the
 * allowance and hands it to the elector's downSig on its own thread. All access to the timestamp
 * map happens while holding this object's monitor.
 */
package zenvatia.keyserver;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import zenvatia.logging.dispatch.DispatcherLogEventIDs;
import zenvatia.logging.keyserver.KeyServerEvent;
import zenvatia.logging.keyserver.KeyServerEventFactory;
import zenvatia.util.debug.Debug;
import zenvatia.util.msg.MsgUtil;
import zenvatia.util.msg.SecurantMsg;

public class FailureDetector
{
    /**
     * Presence of a key means the node is monitored; the value is the Date it was last heard from.
     */
    protected Map lastTouch;
    protected final KeyNodeId myNodeId;
    protected final AsyncBullyElector myElector;
    protected final long keepaliveInterval;

    public FailureDetector(KeyNodeId localId, long aKeepaliveInterval,
			   AsyncBullyElector abe)
    {
	this.myNodeId = localId;
	this.myElector = abe;
	this.keepaliveInterval = aKeepaliveInterval;
	this.lastTouch = new HashMap(2);
    }


    public synchronized void keepalive(KeyNodeId node)
    {
	// Keepalives from nodes never passed to monitor, or already dropped as failed, are ignored, so
	// they cannot restart monitoring.
	if(this.lastTouch.containsKey(node))
	{
	    this.lastTouch.put(node, new Date());
	    if(Debug.isActive())
	    {
		Debug.println("FailureDetector:keepalive: got keepalive from monitored node " + node.toString());
	    }
	}
	else
	{
	    if(Debug.isActive())
	    {
		Debug.println("FailureDetector:keepalive: got keepalive from unmonitored node " + node.toString());
	    }
	}
    }

    public synchronized void monitor(KeyNodeId node)
    {
	this.lastTouch.put(node, new Date());
	if(Debug.isActive())
	{
	    Debug.println("FailureDetector: starting monitoring of node " + node.toString());
	}
    }


    public synchronized void stop(KeyNodeId node)
    {
	this.lastTouch.remove(node);
	if(Debug.isActive())
	{
	    Debug.println("FailureDetector: disabling monitoring of node " + node.toString());
	}
    }

    public void reportFailures()
    {
	SecurantMsg aMsg = null;


	if(Debug.isActive())
        {
            Debug.println("FailureDetector: checking for failures.");
        }

	boolean runAgain = true;
	// Each pass removes at most one node and rescans with a fresh clock reading; the loop ends
	// after a pass finds no node overdue.
	while(runAgain)
	{
	    runAgain = false;

	    synchronized(this)
	    {
		long now = new Date().getTime();
		long nodeLastTouch = 0;
		Iterator nodes = lastTouch.keySet().iterator();
		KeyNodeId node = null;
		while(nodes.hasNext())
		{
		    node = (KeyNodeId)nodes.next();
		    nodeLastTouch = 
			((Date)this.lastTouch.get(node)).getTime();
		    
		    // With an allowance of 3 and a 10000 ms interval, a node last heard 30001 ms ago is
		    // removed, while one heard exactly 30000 ms ago is kept.
		    if((now - nodeLastTouch) > KeyServerConstants.FD_ALLOWED_FAILURES * keepaliveInterval)
		    {
			runAgain = true;
			this.lastTouch.remove(node);

			if(Debug.isActive())
			{
			    Debug.println("FailureDetector: detected failure for node " + node.toString());
			}

			aMsg = MsgUtil.createMsg("KEY-00009");
			aMsg.setParam("node", node.toString());
			MsgUtil.printMsg(aMsg);
			
			KeyServerEvent event =
			    KeyServerEventFactory.getEvent(DispatcherLogEventIDs.KEYSERVER_NODE_FAILURE_EVENT);
			event.addParameter("node_id", node.toString());
			event.fire();

			/*
			 * Notify the elector on a separate thread; the map
			 * was modified, so stop iterating and rescan.
			 */
			new Thread(new DownSigCaller(myElector,
						    node)).start();
			break;
		    }
		}//end while
	    }//end synchronized
	}//end while(runAgain)
    }

    /**
     * Carries one failure to the elector's downSig off the scanning thread, since downSig may
     * sleep through a rank-based holdoff.
     */
    public class DownSigCaller implements Runnable
    {
	AsyncBullyElector abe = null;
	KeyNodeId node = null;
	
	public DownSigCaller(AsyncBullyElector abe, KeyNodeId node)
	{
	    this.abe = abe;
	    this.node = node;
	}
	
	public void run()
	{
	    abe.downSig(node);
	}
    }
}
