// Stand-in for the jsqlite SpatiaLite binding's Exception (checked), carrying sqlite-jdbc's errors.
package jsqlite;

public class Exception extends java.lang.Exception {

	public Exception(String message) {
		super(message);
	}
}
