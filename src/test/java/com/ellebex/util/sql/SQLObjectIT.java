package com.ellebex.util.sql;

import static org.junit.Assert.*;

import com.ellebex.it.Layout;
import java.sql.Connection;
import java.sql.SQLException;
import org.junit.BeforeClass;
import org.junit.Test;

/** SQLObject and SQLQuery against the ITs' PostgreSQL, on a database of their own. */
public class SQLObjectIT {
    public static class Row extends SQLObject {
        public int mK;
        public byte[] mB;
    }

    static Database sDB;
    static SQLTableMap sMap;

    @BeforeClass public static void open() throws Exception {
        Layout.freshDatabase("rox_sql_it");
        String host = Layout.config(Layout.SERVER, "db.hostname") + ":" + Layout.config(Layout.SERVER, "db.port");
        sDB = new Database("jdbc:postgresql://" + host + "/rox_sql_it", Layout.config(Layout.SERVER, "db.username"),
                           Layout.config(Layout.SERVER, "db.password"), 1, false);
        SQLObject.registerDefaultDatabase(sDB);
        Connection c = sDB.getConnectionWithRetry();
        c.createStatement().execute("CREATE TABLE h_blob (k int, b bytea)");
        sDB.returnConnection(c);
        sMap = new SQLTableMap(Row.class, "h_blob");
        sMap.declareColumn("k", 1, "mK");
        sMap.declareColumn("b", 5, "mB");
    }

    /** Bytes that are no text in the default charset are read back as they were written. */
    @Test public void blobRoundTrips() throws Exception {
        Row r = new Row();
        r.mK = 1;
        r.mB = new byte[] {(byte) 0xff, (byte) 0xfe, '\'', 0, 'a'};
        r.insert();
        assertArrayEquals(r.mB, ((Row) SQLObject.selectObject("k=1", sMap)).mB);
    }

    /** Every mapped column gets its type in the built CREATE TABLE statement. */
    @Test public void createStatementTypesBlobColumns() throws Exception {
        assertTrue(new Row().buildMySQLCreate().contains("b BLOB"));
    }

    /** An SQL error reaches the caller instead of passing for a written row. */
    @Test(expected = SQLException.class) public void insertOverExistingThrowsOnError() throws Exception {
        SQLQuery.insertOverExisting(sDB, "h_none", new Object[] {"k"}, new Object[] {1}, new Object[] {"b"},
                                    new Object[] {"x"});
    }
}
