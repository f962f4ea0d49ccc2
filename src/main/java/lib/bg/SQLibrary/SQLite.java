package lib.bg.SQLibrary;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

/**
 * The plugin's SQLite database, kept in location/name.db. A connection is opened on the first call
 * after a close(). A close() also closes the results of the queries before it, so a result is read
 * before close().
 */
public class SQLite {

	private Logger log;
	private String prefix;
	private File file;
	private Connection connection = null;

	public SQLite(Logger log, String prefix, String name, String location) {
		this.log = log;
		this.prefix = prefix;
		this.file = new File(location, name + ".db");
	}

	private Connection open() throws SQLException {
		if (connection == null) {
			connection = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
		}
		return connection;
	}

	public void createTable(String query) {
		execute(query);
	}

	public void insertToTable(String query) {
		execute(query);
	}

	private void execute(String query) {
		try {
			Statement statement = open().createStatement();
			statement.executeUpdate(query);
			statement.close();
		} catch (SQLException e) {
			log.severe(prefix + " Failed to run " + query + ": " + e.getMessage());
		}
	}

	/**
	 * Returns the result on its first row. A query with no row gives a closed result, whose reads
	 * throw SQLException "ResultSet closed".
	 */
	public ResultSet query(String query) {
		try {
			ResultSet rs = open().createStatement().executeQuery(query);
			if (rs.next()) {
				return rs;
			}
			rs.close();
			return rs;
		} catch (SQLException e) {
			log.severe(prefix + " Failed to query " + query + ": " + e.getMessage());
			return null;
		}
	}

	public PreparedStatement prepare(String query) throws SQLException {
		return open().prepareStatement(query);
	}

	public void close() {
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				log.severe(prefix + " Failed to close database: " + e.getMessage());
			}
			connection = null;
		}
	}
}
