package unnamed;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A page template compiled into the node tables that HtmlMaker runs. The text is cut into nodes
 * at these markers:
 * <pre>
 *   &lt;!--$--&gt;                a slot, filled by one write call
 *   &lt;!--LOOP--&gt; &lt;!--ENDLOOP--&gt;  a body repeated while doContinueLoop(true) is called
 *   &lt;!--SWITCH--&gt; &lt;!--CASE v--&gt; ... &lt;!--ENDSWITCH--&gt;  one case chosen by doSwitchDecision
 *   &lt;!--PARAM name=value--&gt;   a named parameter, read with getParameter
 * </pre>
 * The template is read from a file, or else from the class path.
 */
public class HtmlTemplate {
	private static final Pattern MARKER = Pattern.compile("<!--(\\$|LOOP|ENDLOOP|SWITCH|ENDSWITCH|CASE\\s+(.*?)|PARAM\\s+(.*?)=(.*?))-->", Pattern.DOTALL);

	public String[] nodeText;
	public boolean[] replacementFollows;
	public int[] switchIndex;
	public int[] enclosingLoop;
	public int[] loopStartForEnd;
	public int[] caseTarget;
	public int nodeCount;
	public int[] loopStarts;
	public int[] loopEnds;
	public String[] caseValues;
	public int[] caseSwitchIds;
	public int[] caseStarts;
	public int caseCount;
	public DecimalFormat decimalFormat;

	private final String path;
	private long loadedModified;
	private Properties parameters = new Properties();

	public HtmlTemplate(String path) {
		this.path = path.replaceAll("(?<!:)//+", "/");
		load();
	}

	public static boolean isDebugHtml() {
		return "true".equals(ServletProperties.getSetting("html.debug", "false"));
	}

	public static void reportError(String message) {
		System.err.println(message);
	}

	public static StringBuffer hiddenInput(String name, String value) {
		return new StringBuffer("<input type=\"hidden\" name=\"").append(name).append("\" value=\"").append(value).append("\">");
	}

	public String getParameter(String key) {
		return parameters.getProperty(key);
	}

	public int getIntParameter(String key) {
		try {
			return Integer.parseInt(getParameter(key).trim());
		} catch (Exception e) {
			return -1;
		}
	}

	public void setDecimalPlaces(int places) {
		StringBuilder pattern = new StringBuilder("0");
		if (places > 0) pattern.append('.');
		for (int i = 0; i < places; i++) pattern.append('0');
		decimalFormat = new DecimalFormat(pattern.toString());
	}

	/** Compiles the template again when html.debug is on and its file has changed. */
	public synchronized void reloadIfDebug() {
		if (isDebugHtml() && new File(path).lastModified() != loadedModified) load();
	}

	private synchronized void load() {
		String text;
		try {
			File file = new File(path);
			if (file.isFile()) {
				loadedModified = file.lastModified();
				text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			} else {
				try (InputStream in = HtmlTemplate.class.getClassLoader().getResourceAsStream(path.startsWith("/") ? path.substring(1) : path)) {
					if (in == null) throw new java.io.FileNotFoundException(path);
					text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
			}
		} catch (Exception e) {
			reportError("ERROR in HtmlTemplate: cannot read " + path + ": " + e);
			text = "";
		}
		compile(text);
	}

	private void compile(String text) {
		List<String> nodes = new ArrayList<>();
		List<int[]> marks = new ArrayList<>(); // per node: replacement, switchIndex, enclosingLoop, loopStartForEnd, caseTarget
		List<Integer> starts = new ArrayList<>(), ends = new ArrayList<>();
		List<String> values = new ArrayList<>();
		List<Integer> switchIds = new ArrayList<>(), caseStartList = new ArrayList<>();
		List<int[]> loopStack = new ArrayList<>(); // {loop}
		List<List<Integer>> switchEnds = new ArrayList<>(); // open switches: nodes that end a case
		List<int[]> switchStack = new ArrayList<>(); // {switch id, case open}
		Properties params = new Properties();
		int switches = 0;
		int pendingLoop = -1;
		Matcher m = MARKER.matcher(text);
		int from = 0;
		while (true) {
			boolean found = m.find();
			if (found && m.group(3) != null) { // a parameter is no node boundary
				params.setProperty(m.group(3).trim(), m.group(4).trim());
				text = text.substring(0, m.start()) + text.substring(m.end());
				m = MARKER.matcher(text);
				m.region(from, text.length());
				continue;
			}
			int i = nodes.size();
			nodes.add(text.substring(from, found ? m.start() : text.length()));
			marks.add(new int[] {0, -1, pendingLoop, -1, -1});
			pendingLoop = -1;
			if (!found) break;
			from = m.end();
			String tag = m.group(1);
			if (tag.equals("$")) {
				marks.get(i)[0] = 1;
			} else if (tag.equals("LOOP")) {
				int loop = starts.size();
				starts.add(i + 1);
				ends.add(-1);
				loopStack.add(new int[] {loop});
				pendingLoop = loop;
			} else if (tag.equals("ENDLOOP")) {
				int loop = loopStack.remove(loopStack.size() - 1)[0];
				marks.get(i)[3] = loop;
				ends.set(loop, i + 1);
			} else if (tag.equals("SWITCH")) {
				marks.get(i)[1] = values.size();
				switchStack.add(new int[] {switches++, 0});
				switchEnds.add(new ArrayList<>());
			} else if (m.group(2) != null) { // CASE
				int[] sw = switchStack.get(switchStack.size() - 1);
				if (sw[1] == 1) switchEnds.get(switchEnds.size() - 1).add(i);
				sw[1] = 1;
				values.add(m.group(2).trim());
				switchIds.add(sw[0]);
				caseStartList.add(i + 1);
			} else { // ENDSWITCH
				int[] sw = switchStack.remove(switchStack.size() - 1);
				List<Integer> caseEnds = switchEnds.remove(switchEnds.size() - 1);
				if (sw[1] == 1) caseEnds.add(i);
				for (int end : caseEnds) marks.get(end)[4] = i + 1;
			}
		}
		nodeCount = nodes.size();
		nodeText = nodes.toArray(new String[0]);
		replacementFollows = new boolean[nodeCount];
		switchIndex = new int[nodeCount];
		enclosingLoop = new int[nodeCount];
		loopStartForEnd = new int[nodeCount];
		caseTarget = new int[nodeCount];
		for (int i = 0; i < nodeCount; i++) {
			int[] k = marks.get(i);
			replacementFollows[i] = k[0] == 1;
			switchIndex[i] = k[1];
			enclosingLoop[i] = k[2];
			loopStartForEnd[i] = k[3];
			caseTarget[i] = k[4];
		}
		loopStarts = toArray(starts);
		loopEnds = toArray(ends);
		caseCount = values.size();
		caseValues = values.toArray(new String[0]);
		caseSwitchIds = toArray(switchIds);
		caseStarts = toArray(caseStartList);
		parameters = params;
	}

	private static int[] toArray(List<Integer> list) {
		int[] a = new int[list.size()];
		for (int i = 0; i < a.length; i++) a[i] = list.get(i);
		return a;
	}
}
