package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Takes the logs that a client sends (ReportSender: a ZIP of its settings and log files and the
 * user's message, posted with the user name and node id) and keeps each as a file of the folder
 * of the setting report.dir, named by user, node and time. Answers one byte, 1 once kept.
 */
public class ReporterServlet extends HttpServlet {

    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        String username = RequestParams.getParameterString("username", "", request);
        int nodeId = RequestParams.getIntParameter("nodeID", -1, request);
        File dir = new File(ServletProperties.getSetting("report.dir", "reports"));
        dir.mkdirs();
        File report = new File(dir, username.replaceAll("[^A-Za-z0-9._@-]", "_") + "-" + nodeId + "-" + System.currentTimeMillis() + ".zip");
        Files.copy(request.getInputStream(), report.toPath());
        java.io.DataOutputStream reply = AuthenticateServlet.openReply(response);
        reply.writeByte(ReportSender.statusOk);
        reply.flush();
    }
}
