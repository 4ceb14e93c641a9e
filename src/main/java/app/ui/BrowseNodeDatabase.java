/*
 * Reads a category tree of browse nodes from a bundled SQLite database that PresetDbHelper
 * prepares and opens when the object is built. Each category has its own table, named
 * "browsenode_" plus a suffix from tableSuffix. getNode reads one row, getChildren lists the rows
 * whose ancestor is the given node in sort order, and getBreadcrumb calls getNode again and again
 * to climb parent links. A failed query gives an empty BrowseNode or an empty list instead of an
 * exception, and close releases the database when the caller is done.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import model.BrowseNode;

public class BrowseNodeDatabase {
    /**
     * getNode reads cursor columns 0 to 3 by position, so this order must match those reads.
     */
    private static final String[] COLUMNS = {"browsenode", "ancestor", "name", "sort"};
    private SQLiteDatabase database;
    private PresetDbHelper dbHelper;

    private Cursor queryChildren(String category, String browseNode){
        // The self-join adds a "child" column that is non-null when a node has children, and
        // DISTINCT folds the repeated rows the join makes when a node has several children;
        // getChildren reads only the first four columns.
        String query = "SELECT DISTINCT pr.browsenode, pr.ancestor, pr.name, pr.sort, ch.ancestor as child FROM browsenode_" + this.tableSuffix(category) + " as pr LEFT JOIN browsenode_" + this.tableSuffix(category) + " AS ch ON pr.browsenode = ch.ancestor WHERE pr.ancestor=? order by pr.sort";
        try {
            return this.database.rawQuery(query, new String[]{String.valueOf(browseNode)});
        } catch (SQLiteException e) {
            // SQL errors, such as a table missing for an unknown category, come back as null,
            // which getChildren turns into an empty list.
            return null;
        }
    }

    private Cursor queryNode(String category, String node){
        Cursor cursor = null;
        String table = "browsenode_" + this.tableSuffix(category);
        String whereClause = "browsenode=?";
        try {
            cursor = this.database.query(table, COLUMNS, whereClause, new String[]{String.valueOf(node)}, null, null, "sort");
        } catch (SQLiteException e) {
            Log.d("SQLITE", "findData failed.");
        }

        return cursor;
    }

    /**
     * Known categories map to short suffixes, e.g. "VideoGames" becomes "game" and the table
     * browsenode_game; any other category string is used unchanged as the suffix.
     */
    private String tableSuffix(String category){
        String suffix = "";
        if(category.equals("Books")){
            suffix = "books";
        } else if (category.equals("DVD")){
            suffix = "dvd";
        } else if (category.equals("VideoGames")){
            suffix = "game";
        } else if (category.equals("Music")){
            suffix = "music";
        } else if (category.equals("KindleStore")){
            suffix = "kindle";
        } else {
            suffix = category;
        }
        return suffix;
    }

    public BrowseNodeDatabase(Context context){
        this.dbHelper = new PresetDbHelper(context);
        try {
            this.dbHelper.ensureDatabase();
            this.database = this.dbHelper.openReadable();
        } catch (Error e) {
            throw new Error("Unable to create database");
        } catch (SQLException e){
            throw e;
        }

    }

    public void close(){
        this.database.close();
    }

    public BrowseNode getNode(String category, String browseNode){
        Cursor cur = this.queryNode(category, browseNode);
        BrowseNode node = new BrowseNode();
        // A failed query returns a freshly constructed BrowseNode with no fields set here.
        if(cur == null) return node;

        int count = cur.getCount();
        if(count > 0){
            // When several rows share the id, only the first in sort order is used.
            cur.moveToFirst();
            node.nodeId = cur.getString(0);
            node.parentId = cur.getString(1);
            node.name = cur.getString(2);
            node.sort = cur.getInt(3);
        }

        cur.close();
        return node;
    }

    public ArrayList getChildren(String category, String browseNode){
        Cursor cur = this.queryChildren(category, browseNode);
        ArrayList nodes = new ArrayList();
        if(cur == null) return nodes;

        // A new cursor starts before the first row, so moveToNext visits every row, and an empty
        // result leaves the list empty.
        while(cur.moveToNext()){
            BrowseNode node = new BrowseNode();
            node.nodeId = cur.getString(0);
            node.parentId = cur.getString(1);
            node.name = cur.getString(2);
            node.sort = cur.getInt(3);
            nodes.add(node);
        }

        cur.close();
        return nodes;
    }

    // Walks up the ancestors and joins their names as "root > ... > node".
    public String getBreadcrumb(String category, String browseNode){
        BrowseNode browseNode1 = this.getNode(category, browseNode);
        String breadcrumbs = "";

        do {
            // A nodeId of "" ends the walk, keeping the names gathered so far.
            if(browseNode1.nodeId.equals("")){
                break;
            }
            // An empty parentId marks the root: its name is put in front and the walk stops.
            // Example: C with parent B, B with parent A and A with parent "" gives "A > B > C".
            if(browseNode1.parentId.equals("")){
                if(breadcrumbs.equals("")){
                    breadcrumbs = browseNode1.name;
                }else{
                    breadcrumbs = browseNode1.name + " > " + breadcrumbs;
                }
                break;
            }
            else{
                if(breadcrumbs.equals("")){
                    breadcrumbs = browseNode1.name;
                }else{
                    breadcrumbs = browseNode1.name + " > " + breadcrumbs;
                }
                // Each ancestor costs one more query, and since getNode never returns null the
                // loop ends only through the breaks above.
                browseNode1 = this.getNode(category, browseNode1.parentId);
            }
        }while(browseNode1 != null);
        return breadcrumbs;
    }
}
