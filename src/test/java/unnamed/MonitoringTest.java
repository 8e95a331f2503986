package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ObjectInputStream;

import org.junit.jupiter.api.Test;

class MonitoringTest {

	/** The health check reports the database, disk and memory checks as one serialized frame. */
	@Test
	void healthCheckReportsEachSubsystem() throws Exception {
		CentralTestSupport.start();
		CentralTestSupport.currentDatabase();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		assertTrue(HealthCheckService.getInstance().writeReports(new DataOutputStream(bytes), null));
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		byte[] frame = new byte[in.readInt()];
		in.readFully(frame);
		EventInfo[] reports = (EventInfo[]) new ObjectInputStream(new ByteArrayInputStream(frame)).readObject();
		assertEquals(3, reports.length);
		assertEquals(EventInfo.EVENT_3101, reports[0].getEventCode(), reports[0].getDescription());
		assertEquals(EventInfo.EVENT_3303, reports[2].getEventCode(), reports[2].getDescription());
	}

	/** The performance monitor writes the connection server's counters into the PM_ tables. */
	@Test
	void performanceMonitorWritesCounters() throws Exception {
		CentralTestSupport.start();
		int serverId = 4242;
		WebTestSupport.sql("delete from PM_CONNECTIONSERVERCOUNTERS where CONNECTIONSERVERID=?", serverId);

		PerformanceMonitor monitor = new PerformanceMonitor(serverId);
		monitor.setConnectionCollector(new StubCounterProvider());
		monitor.start();
		int rows = 0;
		for (int i = 0; i < 40 && rows == 0; i++) {
			Thread.sleep(250);
			rows = DbQuery.queryIntByInt("select count(*) from PM_CONNECTIONSERVERCOUNTERS where CONNECTIONSERVERID=?", serverId, -1);
		}
		assertEquals(1, rows);
	}
}
