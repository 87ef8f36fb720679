// Stand-in for the jsqlite SpatiaLite binding's Database: hands on to sqlite-jdbc with Debian's mod_spatialite loaded.
package jsqlite;

import org.sqlite.SQLiteConfig;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class Database {

	private Connection connection;

	/** mode 6 (read/write, create) is sqlite-jdbc's own way of opening */
	public void open(String path, int mode) throws Exception {
		try {
			SQLiteConfig config = new SQLiteConfig();
			config.enableLoadExtension(true);
			connection = DriverManager.getConnection("jdbc:sqlite:" + path, config.toProperties());
			connection.createStatement().execute("SELECT load_extension('mod_spatialite')");
		} catch (SQLException e) {
			throw new Exception(e.getMessage());
		}
	}

	public Stmt prepare(String sql) throws Exception {
		try {
			return new Stmt(connection.prepareStatement(sql));
		} catch (SQLException e) {
			throw new Exception(e.getMessage());
		}
	}
}
