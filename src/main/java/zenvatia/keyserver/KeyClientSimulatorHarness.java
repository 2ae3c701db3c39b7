package zenvatia.keyserver;

public class KeyClientSimulatorHarness {

	public KeyClientSimulatorHarness() {

	}

	public static void main(String[] args) {
		//Infrastructure to create KeyServerListEntry objects
		KeyServerListManager listMan = new KeyServerListManager();
		Object[] theEntries = listMan.getEntries();
		//Now there's a set of entries.  Need to create and start a
		//Client per entry
		for(int i = 0; i < theEntries.length; i++)
			{
				new KeyClientSimulator("localhost", 5606, 
						       (KeyServerListEntry)theEntries[i], 60).start();
			}
	}
}
