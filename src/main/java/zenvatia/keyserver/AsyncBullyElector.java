/*
 * Runs as a thread that picks a leader among the configured key servers and then keeps watch on
 * it. At startup run() asks peers in list order for session keys until some arrive. It then waits
 * a holdoff in proportion to this node's rank and, if no halt has arrived meanwhile, calls
 * startElection, which halts each node listed after this one, claims leadership and announces it.
 * The loop that follows sends keepalives while leading and has the FailureDetector report silent
 * nodes; those reports come back through downSig and may start a new election. status, myLeader,
 * electionId and acksReceived are shared across threads and guarded by this object's monitor.
 */
package zenvatia.keyserver;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import zenvatia.logging.dispatch.DispatcherLogEventIDs;
import zenvatia.logging.keyserver.KeyServerEvent;
import zenvatia.logging.keyserver.KeyServerEventFactory;
import zenvatia.util.debug.Debug;
import zenvatia.util.net.SocketFactory;

public class AsyncBullyElector extends Thread
{
    /**
     * In the code here, NORM is set after this node wins, ELEC while it sends halts, WAIT after
     * halting() accepts another node's election, and INIT until one of those happens; run() starts
     * its own startup election only if the status is still INIT after the holdoff.
     */
    public static int STAT_NORM = 0;
    public static int STAT_ELEC = 1;
    public static int STAT_WAIT = 2;
    public static int STAT_INIT = 3;
    
    protected final KeyServer myKeyServer;
    /**
     * Must be sorted in descending order and contain id, because rank comes from binarySearch with
     * reverseOrder; index 0 is the first entry and waits no holdoff.
     */
    protected final List allKeyServers;
    protected final long electKeepaliveInterval;
    protected final int electHoldoffMultiplier;
    protected final long electMaxTimeDifference;
    /**
     * Milliseconds; used as the connect and read timeout in getKeys, and divided by 1000 for the
     * linger time in seconds.
     */
    protected final int preElectSocketTimeout;
    protected int status = STAT_INIT;
    protected KeyNodeId id;
    protected KeyNodeId myLeader;
    /**
     * Nodes sent a halt in the current election, which are the ones later told of the new leader.
     */
    protected List acksReceived;
    protected ElectionId electionId;
    /**
     * Index in allKeyServers of the last node sent a halt; it starts at this node's own rank.
     */
    protected int pendingAcks;
    /**
     * Creation time in milliseconds, stamped into each ElectionId so that ids from a restarted
     * node differ from those of its earlier run even though the counter restarts at 0.
     */
    protected final long incarnation;
    protected final FailureDetector failureDetector;

    public AsyncBullyElector(KeyNodeId anId, List keyServers,
			     int holdoffMultiplier, long keepaliveInterval,
			     long maxTimeDiff, int preElectSockTimeout,
			     KeyServer theKeyServer)
    {
	super("AsyncBullyElector");
	this.id = anId;
	this.allKeyServers =
	    Collections.unmodifiableList(new ArrayList(keyServers));
	this.electHoldoffMultiplier = holdoffMultiplier;
	this.electMaxTimeDifference = maxTimeDiff;
	this.electKeepaliveInterval = keepaliveInterval;
	this.preElectSocketTimeout = preElectSockTimeout;
	this.myKeyServer = theKeyServer;
	this.incarnation = new Date().getTime();
	this.failureDetector = 
	    new FailureDetector(this.id, keepaliveInterval, this);
	// The counter starts at 0, so the first startElection numbers its election 1.
	this.electionId = new ElectionId(id, incarnation, 0);

	// The node counts itself as leader from construction, so isLeader() is true at once; run()
	// sends keepalives only once status is also NORM.
	myLeader = id;
	acksReceived = new ArrayList();
	status = STAT_INIT;
	if(Debug.isActive())
	{
	    Debug.println("AsyncBullyElector: start-up completed.");
	}
    }
    
    /**
     * Accepts another node's election. The halting node is put under failure monitoring, so its
     * silence later reaches downSig. Status becomes WAIT, which stops run() from starting its
     * startup election, and the election id is adopted, so the next startElection here numbers
     * from that id's counter plus one.
     */
    protected void halting(ElectionId elid, KeyNodeId node)
    {
	if(Debug.isActive())
	{
	    Debug.println("AsyncBullyElector.halting: halted for election: "
			  + elid);
	}
	synchronized(this)
	{
	    failureDetector.monitor(node);
	    status = STAT_WAIT;
	    electionId = elid;
	}	
    }

    /**
     * Holds this monitor throughout, including while halts are sent, so halting(), downSig's
     * checks and isLeader() wait until it ends. Example with five servers and this node at index
     * 1: pendingAcks starts at 1, and the loop halts indexes 2, 3 and 4. This node then becomes
     * leader, sends leader messages to those three and has the key server send its keys. At index
     * 4 no halts are sent and it wins at once.
     */
    public synchronized void startElection()
    {
	KeyNodeId dest = null;
	synchronized(this)
	{
	    electionId = new ElectionId(id, incarnation,
					electionId.getElectionNumber() + 1);
	    if(Debug.isActive())
	    {
		Debug.println("AsyncBullyElector: start election. elid:"
			      + electionId);
	    }
	    status = STAT_ELEC;
	    acksReceived.clear();
	    // Yields this node's index in the descending list, which holds only when the list contains
	    // id.
	    pendingAcks = Collections.binarySearch(allKeyServers, id,
						   Collections.reverseOrder());
	}
	if(Debug.isActive())
	{
	    Debug.println("AsyncBullyElector: cont. election. elid:"
			  + electionId +
			  " pending acks:" + pendingAcks);
	}
	while(pendingAcks < allKeyServers.size() - 1)
	{
	    synchronized(this)
	    {
		if(Debug.isActive())
		{
		    Debug.println("AsyncBullyElector: cont. election. elid:"
				  + electionId +
				  " pending acks:" + pendingAcks);
		}
		pendingAcks++;
		dest = (KeyNodeId)allKeyServers.get(pendingAcks);
		KeyMessage msg = new KeyMessageHalt(dest, id, electionId);
		
		try
		{
		    msg.send();
		}
		catch(IOException ioe)
		{
		    if(Debug.isActive())
		    {
			Debug.println("AsyncBullyDetector.election: fastpath detection of failure of: " + dest);
		    }
		}
		// A failed send is only logged; the node is still recorded here and later gets a leader
		// message.
		acksReceived.add(dest);
	    }
	}
	synchronized(this)
	{
	    if(Debug.isActive())
	    {
		Debug.println("AsyncBullyElector: Respect my authority! "
			      +"(won election: " +electionId + ")");
	    }
	    status = STAT_NORM;
	    myLeader = id;
	    
	    Iterator i = acksReceived.iterator();
	    while(i.hasNext())
	    {
		dest = (KeyNodeId)i.next();
		// Each leader message runs on its own thread rather than inside this locked loop.
		new Thread(new KeyMessageLdr(dest, id, electionId)).start();
	    }
	}
	myKeyServer.sendKeys();
    }
    
    /**
     * Handles a failure report for node, which FailureDetector delivers on a fresh thread. Only a
     * failed leader while in NORM or a failed halting node while in WAIT matters. The holdoff
     * sleep runs outside the monitor so that higher-ranked nodes, which wait less, can halt this
     * node meanwhile. The condition is then checked again, and an election starts only if nothing
     * changed; for example, a multiplier of 2 and rank 3 give 6000 ms.
     */
    protected void downSig(KeyNodeId node)
    {
	boolean wait = false;
	boolean shouldDoElection = true;
	synchronized(this)
	{
	    if((status == STAT_NORM && myLeader.equals(node))||
	       (status == STAT_WAIT && electionId.getNode().equals(node)))
	    {
		wait = true;
		if(Debug.isActive())
		{
		    Debug.println("AsyncBullyElector: dected failure of: " +
				  node + " waiting for higher nodes to start election.");
		}
	    }
	}
	
	if(wait)
	{
	    int rank = Collections.binarySearch(allKeyServers, id,
						Collections.reverseOrder());
	    try
	    {
		Thread.sleep(electHoldoffMultiplier * rank * 1000);
	    }
	    catch(InterruptedException ie)
	    {
		if(Debug.isActive())
		{
		    Debug.println("AsyncBullyElector: downSig. Was interupted during pre-election wait. no biggie");
		}
	    }
	}
	if(wait)
	{
	    synchronized(this)
	    {
		// If a halt arrived during the sleep, halting() set WAIT with another node's election id,
		// so this check fails unless that node is the failed one.
		if((status == STAT_NORM && myLeader.equals(node))||
		   (status == STAT_WAIT && electionId.getNode().equals(node)))
		{
		    if(Debug.isActive())
		    {
			Debug.println("AsyncBullyElector: dected failure of: " +
				      node + " . Already waited for other leaders. "+
				      "Starting election.");
		    }
		    startElection();
		}
		else
		{
		    Debug.println("AsyncBullyElector: dected failure of: " +
				  node + ", but someone else has held an "+
				  "election since. Continuing without election.");
		}
	    }
	}
    }

    public synchronized boolean isLeader()
    {
	return id.equals(myLeader);
    }


    /**
     * Fetches keys from one peer before any election: it sends a get-keys request over a fresh
     * socket, then handles the reply on this thread with V2KeyMessageHandler on the same socket.
     * It returns true when no IOException occurred, which does not by itself mean keys arrived;
     * run() checks the key server's session keys afterwards.
     */
    protected boolean getKeys(KeyNodeId node)
    {
	SocketFactory sf = null;
	Socket theSocket = null;
	OutputStream out = null;
	DataOutputStream dataOut = null;
	KeyMessage msg = null;
	   
	sf = KeyServer.getSocketFactory();
	msg = new KeyMessageGetKeys(node, id, electionId);
	
	try
	{
	    if(Debug.isActive())
	    {
		Debug.println("AsyncBullyElector:in getKeys at startup. "+
			      "Attempting to get keys from " + node);
	    }
	    theSocket = sf.createSocket(node.getHost(), node.getPort(),
					preElectSocketTimeout);
	    // Bounds each read; setSoLinger takes seconds, so a 5000 ms timeout gives a 5 s linger and
	    // values under 1000 give 0.
	    theSocket.setSoTimeout(preElectSocketTimeout);
	    theSocket.setSoLinger(true, preElectSocketTimeout / 1000);
	    out = theSocket.getOutputStream();
	    ObjectOutputStream objOut = new ObjectOutputStream(out);
	    objOut.writeObject(msg);
	    objOut.flush();
		
	    new V2KeyMessageHandler(theSocket, myKeyServer, this).run();
	    theSocket.close();
	    return true;
	}
	catch(IOException ioe)
	{
	    if(theSocket != null)
	    {
		try
		{
		    theSocket.close();
		}
		catch(IOException closeEx)
		{
		}
	    }
	    if(Debug.isActive())
	    {
		Debug.println("AsyncBullyElector:getKeys: Couldn't get keys from "+ 
			      node.toString() +
			      " note: this is ok!");
	    }
	    return false;
	}	
    }

    public void run()
    {
        // Sets the startup holdoff: index 0 sleeps 0 ms, so the first listed node tries to start
        // first.
        int rank =
            Collections.binarySearch(allKeyServers, id,
                                     Collections.reverseOrder());
        int numKeyServers = this.allKeyServers.size();

        if (Debug.isActive())
        {
            Debug.println("AsyncBullyElector: we have ignition.");
            Debug.println("AsyncBullyElector:my rank is " + rank);
        }
        
        Collection keys = null;
        KeyNodeId tmpNode = null;


        // Tries peers in list order, skipping itself, and stops as soon as the key server holds
        // any session keys; the count checked is the key server's total, not only what this peer
        // sent.
        for (int count = 0; count < numKeyServers; count++)
        {
            tmpNode = (KeyNodeId) this.allKeyServers.get(count);

            if (!tmpNode.equals(id))
            {
                if(Debug.isActive())
                {
                    Debug.println("AsyncBullyElector:pre-election optimization. contacting" +
                                  tmpNode + "for key information.");
                }
		this.getKeys(tmpNode);
                keys = this.myKeyServer.getSessionKeys();
		if(keys.size() > 0)
		{
		    if(Debug.isActive())
		    {
                        Debug.println("AsyncBullyElector: pre-election optimization: now have " +
                                      keys.size() + " keys. Jumping to election startup.");
		    }
		    KeyServerEvent event =
			KeyServerEventFactory.getEvent(DispatcherLogEventIDs.KEYSERVER_KEY_RECEPTION_EVENT);
		    event.addParameter("keys", ""+keys.size());
		    event.addParameter("node_id", tmpNode.toString());
		    event.fire();
		    break;
		}
 	    }	    
	}

	
	try
	{
	    /*
	     * Wait in proportion to our rank so that higher ranking
	     * nodes get the chance to start the election first.
	     */
	    Thread.sleep(electHoldoffMultiplier * rank * 1000);
	}
	catch(InterruptedException ie)
	{
	    if(Debug.isActive())
	    {
		Debug.println("AsyncBullyElector: startup. Was interupted during pre-startup wait.  no biggie.");
	    }
	}
	synchronized(this)
	{
            // A halt received during the holdoff has set WAIT, or a failure-triggered election has
            // already set another status; either way the startup election is skipped.
            if(status == STAT_INIT)
	    {
		if(Debug.isActive())
		{
                    Debug.println("AsyncBullyElector: starting election");
		}
		KeyServerEvent event = KeyServerEventFactory.getEvent(DispatcherLogEventIDs.KEYSERVER_ELECTION_START_EVENT);
		event.addParameter("node_id", id.toString());
		event.fire();
		startElection();
	    }
	}
      
        Iterator nodes = null;
        KeyMessage msg = null;
        KeyNodeId  tmpNode2 = null;
        int keepAliveCount = 0;
        long finalKeepaliveInterval = this.electKeepaliveInterval;
	
	myKeyServer.printStatus();
	
	try 
        {
            while(true)
            {	   
                // Post-increment makes printStatus run on every seventh pass: the counter is 6 on
                // the seventh, resets to 0, and counts up again.
                if(keepAliveCount++ >= 6)
		{
                    keepAliveCount = 0;
		    myKeyServer.printStatus();
		}
		
                if(isLeader() && status == STAT_NORM)
                {
                    // A leader sends keepalives twice as often: with a 10000 ms interval it sleeps
                    // 5000 ms between rounds, while other nodes sleep the full interval and only
                    // check for failures.
                    finalKeepaliveInterval = this.electKeepaliveInterval / 2;

                    if (Debug.isActive())
                    {
                        Debug.println("AsyncBullyElector: sending keepalives at " 
				      + new Date());

                    }

                    synchronized(this)
                    {
                        nodes = allKeyServers.iterator();

                        while(nodes.hasNext())
                        {
                            tmpNode2 = (KeyNodeId)nodes.next();
                            if(id.equals(tmpNode2))
				continue;

                            // One thread per peer, so a slow peer does not delay this loop.
                            new Thread(new KeyMessageKeepalive(tmpNode2, id,
							       electionId)).start();
			}
		    }  
		}
                else
                {
                    finalKeepaliveInterval = this.electKeepaliveInterval;
		}
		
                synchronized(this)
                {
                    // Nodes found silent are reported through DownSigCaller threads, which wait
                    // for this monitor in downSig, so their handling starts after this block
                    // exits.
                    this.failureDetector.reportFailures();
		}
		
                Thread.sleep(finalKeepaliveInterval);
	    }
	}
        catch (InterruptedException ie)
        {
	    // Interrupting the thread during the loop's sleep ends it after firing an internal-error
	    // event.
	    KeyServerEvent event =
		KeyServerEventFactory.getEvent(DispatcherLogEventIDs.INTERNAL_ERROR_EVENT);
	    event.addParameter("internal_error", ie);
	    event.fire();
            if (Debug.isActive())
	    {
		String errString =
		    "AsyncBullyElector: received an InterruptedException." +
		    "AsyncBullyElector keepalive thread is exiting.";
                Debug.println(errString);
	    }
	    return;
	}
    }    
    
}
