// Stand-in for the jsqlite SpatiaLite binding's Stmt: a sqlite-jdbc statement; bind is 1-based, column_string 0-based.
package jsqlite;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Stmt {

	private final PreparedStatement statement;
	private ResultSet rows;

	Stmt(PreparedStatement statement) {
		this.statement = statement;
	}

	public void clear_bindings() throws Exception {
		try {
			statement.clearParameters();
		} catch (SQLException e) {
			throw new Exception(e.getMessage());
		}
	}

	public void bind(int pos, String value) throws Exception {
		try {
			statement.setString(pos, value);
		} catch (SQLException e) {
			throw new Exception(e.getMessage());
		}
	}

	public void bind(int pos, double value) throws Exception {
		try {
			statement.setDouble(pos, value);
		} catch (SQLException e) {
			throw new Exception(e.getMessage());
		}
	}

	/** runs the query at the first call; true while there is a row */
	public boolean step() throws Exception {
		try {
			if (rows == null)
				rows = statement.executeQuery();
			return rows.next();
		} catch (SQLException e) {
			throw new Exception(e.getMessage());
		}
	}

	public String column_string(int col) throws Exception {
		try {
			return rows.getString(col + 1);
		} catch (SQLException e) {
			throw new Exception(e.getMessage());
		}
	}

	public void close() throws Exception {
		try {
			statement.close();
		} catch (SQLException e) {
			throw new Exception(e.getMessage());
		}
	}
}
