/*
 * Gives each test a fresh plugins folder and a captured System.out. start builds and enables the
 * server, and type feeds it input lines; both return only what was printed since the last read,
 * because printed resets the buffer. sql opens its own JDBC connection to the plugin's database
 * file on each call and closes it afterwards.
 */
package com.bg.java.plugin.autopayments;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;

import standin.StandInServer;

/**
 * Runs the plugin in the stand-in server on a fresh plugins folder and gives back what it printed.
 */
public abstract class ServerCase {

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private PrintStream console;
	protected StandInServer server;
	protected final Path configFile = Paths.get("plugins/AutoPayments/config.yml");

	@Before
	public void freshFolder() {
		// Deleting the folder first makes every test a first start, with no config.yml or
		// Payments.db left over from another test.
		delete(new File("plugins"));
		console = System.out;
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void restoreConsole() {
		System.setOut(console);
	}

	private static void delete(File file) {
		// listFiles gives null for a plain file or a missing path, which ends the recursion.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	protected String start(boolean vault) throws Exception {
		server = new StandInServer(vault);
		server.start();
		return printed();
	}

	/** Starts with an op named alice online. */
	protected void startWithAdmin() throws Exception {
		start(true);
		type("join alice op");
	}

	protected String type(String... lines) {
		for (String line : lines) {
			server.handle(line);
		}
		return printed();
	}

	private String printed() {
		String text = out.toString();
		// The reset makes the next call return only what was printed after this one.
		out.reset();
		return text;
	}

	protected String config() throws Exception {
		return new String(Files.readAllBytes(configFile), "UTF-8");
	}

	protected void setConfig(String key, String value) throws Exception {
		// (?m) lets ^ and $ match at each line, so a line such as payPeriodHours: 24 is replaced
		// in place by payPeriodHours: 12.
		Files.write(configFile, config().replaceAll("(?m)^" + key + ":.*$", key + ": " + value).getBytes("UTF-8"));
	}

	/** Runs SQL on Payments.db; a query gives its first row's first column, or null. */
	protected String sql(String query, Object... values) throws Exception {
		Connection connection = DriverManager.getConnection("jdbc:sqlite:plugins/AutoPayments/Payments.db");
		try {
			PreparedStatement statement = connection.prepareStatement(query);
			for (int i = 0; i < values.length; i++) {
				statement.setObject(i + 1, values[i]);
			}
			// execute gives false for an update or delete, which therefore returns null.
			if (!statement.execute()) {
				return null;
			}
			ResultSet rs = statement.getResultSet();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			connection.close();
		}
	}

	protected static int today() {
		// The D pattern gives the day of year, counting 1 for the first of January.
		return Integer.parseInt(new SimpleDateFormat("D").format(new Date()));
	}
}
