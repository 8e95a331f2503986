package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;


import org.junit.jupiter.api.Test;

class ConnectionServerSelectorTest {

	/** A server without cans is picked first; otherwise the one with the fewest cans per power unit. */
	@Test
	void leastLoadedServerIsPicked() throws Exception {
		CentralTestSupport.start();
		CentralTestSupport.run("delete from Can", "delete from ConnectionServer",
				"insert into ConnectionServer (ConnectionServerID, Name, Port, IsOperational, MaxPowerUnits) values (801, 'cs1', 7401, 1, 1)",
				"insert into ConnectionServer (ConnectionServerID, Name, Port, IsOperational, MaxPowerUnits) values (802, 'cs2', 7402, 1, 4)",
				"insert into ConnectionServer (ConnectionServerID, Name, Port, IsOperational, MaxPowerUnits) values (803, 'cs3', 7403, 0, 9)",
				"insert into Can (CanID, ConnectionServerID) values (901, 801)");
		assertEquals(802, ConnectionServerSelector.selectConnectionServer(0, 0, 0));

		CentralTestSupport.run("insert into Can (CanID, ConnectionServerID) values (902, 802)", "insert into Can (CanID, ConnectionServerID) values (903, 802)");
		assertEquals(802, ConnectionServerSelector.selectConnectionServer(0, 0, 0));

		CentralTestSupport.run("insert into Can (CanID, ConnectionServerID) values (904, 802)", "insert into Can (CanID, ConnectionServerID) values (905, 802)",
				"insert into Can (CanID, ConnectionServerID) values (906, 802)");
		assertEquals(801, ConnectionServerSelector.selectConnectionServer(0, 0, 0));
		CentralTestSupport.run("delete from Can", "delete from ConnectionServer");
	}
}
