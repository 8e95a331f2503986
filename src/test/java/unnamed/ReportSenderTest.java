package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Sending the logs: the client zips its files with the user's message and posts them to the web
 * tier, which keeps the report in its report folder.
 */
public class ReportSenderTest
{
	@Test
	void theLogsReachTheReportFolder(@TempDir File dir) throws Exception
	{
		File reports = new File(dir, "reports");
		System.setProperty("report.dir", reports.getPath());
		File log = new File(dir, "logFile.txt");
		Files.write(log.toPath(), "started\n".getBytes());
		WebServer web = new WebServer("127.0.0.1", 0);
		try
		{
			ReportSender.setServerUrl("http://127.0.0.1:" + web.start() + "/");
			new ReportSender("ann", "it stopped", new File[] { log });
			for (int i = 0; i < 100 && (reports.list() == null || reports.list().length == 0); i++)
				Thread.sleep(100);
			File[] kept = reports.listFiles();
			assertEquals(1, kept.length);
			assertTrue(kept[0].getName().startsWith("ann-"));
			StringBuilder entries = new StringBuilder();
			try (ZipInputStream zip = new ZipInputStream(new java.io.FileInputStream(kept[0])))
			{
				for (ZipEntry e; (e = zip.getNextEntry()) != null; )
					entries.append(e.getName()).append(' ');
			}
			assertEquals("logFile.txt UserMessage.txt ", entries.toString());
		}
		finally
		{
			web.stop();
		}
	}
}
