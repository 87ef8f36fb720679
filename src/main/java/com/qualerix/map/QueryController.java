/*
 * Opens a SpatiaLite database through jsqlite and runs three map element lookups against it, each
 * for a single floor. Floors B1 and B2 are read from the park table, and every other floor from
 * the Room table, which has one more column before the geometry. Each lookup binds its values into
 * a prepared statement, reads only the first row and parses the geometry from WKT with a JTS
 * reader. It returns null when there is no row or the name in that row is empty. If the database
 * cannot be opened, the error is only printed and db and wktReader stay null.
 */
package com.qualerix.map;

import android.app.Activity;
import android.text.TextUtils;

import com.esri.core.geometry.Point;
import com.qualerix.utils.ActivityHelper;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.io.FileNotFoundException;

import jsqlite.Database;
import jsqlite.Stmt;

public class QueryController {
    private Database db;
    private WKTReader wktReader;

    QueryController(Activity activity) {
        loadDataFromSpatialite(activity);
    }

    private void loadDataFromSpatialite(Activity activity) {
        try {
            // The returned path is opened at once; a missing file or open error is caught below
            // and leaves the fields unset.
            String dbPath = ActivityHelper.getDataBase(activity, "111");
            db = new Database();
            // 读写并允许创建
            db.open(dbPath, 6);
            wktReader = new WKTReader();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (jsqlite.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the element nearest to pointXY whose name starts with name; floor must not be null
     * because it is compared with equals.
     */
    public MapElement getClosestPoint(String floor, Point pointXY, String name)
            throws jsqlite.Exception, ParseException {
        String column = "ROOMNAME,SNO,SFNO";
        String table = "Room";
        MapElement element = null;
        // Park rows lack SNO, so the geometry moves from column 3 to column 2 and no id is set.
        if (floor.equals("B1") || floor.equals("B2")) {
            column = "ROOMNAME,SFNO";
            table = "park";
        }
        // Ordering by distance to the bound point in ascending order makes the single step below
        // return the nearest match.
        String sql = "SELECT " + column + ",AsWKT(geometry) FROM " + table + " where ROOMNAME like ?"
                + " and sfno=? Order By Distance(Geometry,makepoint(? ,?)) asc";

        Stmt stat = db.prepare(sql);
        stat.clear_bindings();
        // The appended percent sign makes LIKE a prefix match, so "Lab" matches "Lab 2" but not
        // "Old Lab".
        stat.bind(1, name + "%");
        stat.bind(2, floor);
        stat.bind(3, pointXY.getX());
        stat.bind(4, pointXY.getY());
        if (stat.step()) {
            stat.column_string(0);
            element = new MapElement();
            String elementName = stat.column_string(0);
            if (TextUtils.isEmpty(elementName)) {
                stat.close();
                return null;
            }
            element.name = elementName;
            String wkt = "";
            if ("park".equals(table)) {
                element.floor = stat.column_string(1);
                wkt = stat.column_string(2);
            } else {
                element.id = stat.column_string(1);
                element.floor = stat.column_string(2);
                wkt = stat.column_string(3);
            }
            element.geometry = wktReader.read(wkt);
        }
        stat.close();
        return element;
    }

    /**
     * Returns only name and geometry; id and floor stay unset. A null name selects the sno branch.
     */
    public MapElement getElementByName(String floor, String name) throws jsqlite.Exception, ParseException {
        MapElement element = null;
        String table = "Room";
        if ("B1".equals(floor) || "B2".equals(floor)) {
            table = "park";
        }
        // A name starting with "JH" is a room number (sno); any other is a room name.
        String sql = "SELECT roomname, AsWKT(geometry) FROM " + table + " WHERE "
                + ((name != null && !name.startsWith("JH")) ? "roomname=?" : "sno=?") + " AND sfno=?";
        Stmt stat = db.prepare(sql);
        stat.clear_bindings();
        stat.bind(1, name);
        stat.bind(2, floor);
        if (stat.step()) {
            String elementName = stat.column_string(0);
            if (TextUtils.isEmpty(elementName)) {
                stat.close();
                return null;
            }
            element = new MapElement();
            element.name = elementName;
            element.geometry = wktReader.read(stat.column_string(1));
        }
        stat.close();
        return element;
    }

    /**
     * Finds the element whose geometry contains point on the given floor; with no ORDER BY,
     * overlapping shapes give whichever row the query yields first.
     */
    public MapElement getElement(String floor, Point point) throws jsqlite.Exception, ParseException {
        MapElement element = null;
        String column = "ROOMNAME,SNO,SFNO";
        String table = "Room";
        // floor must not be null here, as it is compared with equals.
        if (floor.equals("B1") || floor.equals("B2")) {
            column = "ROOMNAME,SFNO";
            table = "park";
        }
        String sql = "SELECT " + column + ", AsWKT(geometry), PK_UID FROM " + table + " WHERE "
                + "Within(MakePoint(?,?),Geometry) AND sfno=?;";
        Stmt stat = db.prepare(sql);
        stat.clear_bindings();
        stat.bind(1, point.getX());
        stat.bind(2, point.getY());
        stat.bind(3, floor);
        if (stat.step()) {
            element = new MapElement();
            String elementName = stat.column_string(0);
            if (TextUtils.isEmpty(elementName)) {
                stat.close();
                return null;
            }
            element.name = elementName;
            String wkt = "";
            if ("park".equals(table)) {
                element.floor = stat.column_string(1);
                wkt = stat.column_string(2);
            } else {
                element.id = stat.column_string(1);
                element.floor = stat.column_string(2);
                wkt = stat.column_string(3);
            }
            element.geometry = wktReader.read(wkt);
        }
        stat.close();
        return element;
    }
}
