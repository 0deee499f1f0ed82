/*
 * Checks the Tableau data-source model against the shared TestHost. It covers three behaviours:
 * TDSConnection.readConnections turning federated or single connection XML into connections with
 * flat relation lists, TBDataSource.getEmbeddedFile copying a file out of a .tdsx by base name,
 * and TDSObjectManager reporting relations it cannot open. Data sources are reached through the
 * navigator under profile T2, so all tests share TestHost's static workspace, server and shell
 * queue.
 */
package com.renritor.ui.tableau;

import static org.junit.jupiter.api.Assertions.*;

import com.renritor.model.tableau.TBDataSource;
import com.renritor.model.tableau.navigator.*;
import com.renritor.model.tableau.tds.TDSConnection;
import com.renritor.ui.tableau.actions.TDSObjectManager;
import java.io.StringReader;
import java.nio.file.*;
import java.util.*;
import java.util.zip.ZipFile;
import javax.xml.parsers.DocumentBuilderFactory;
import org.eclipse.ui.IWorkbenchWindow;
import org.jkiss.dbeaver.DBException;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

class TdsModelTest {

    /**
     * Three named connections in one federated connection; the second has no caption, and the test
     * expects its caption to fall back to its name 'x'. Relations for 'p' sit at two join depths
     * and the one for 'm' sits in a collection; the wrappers and the empty clause are expected to
     * yield no relations.
     */
    static final String XML = "<datasource><connection class='federated'><named-connections>"
        + "<named-connection caption='pg' name='p'><connection class='postgres' server='db' port='5432' dbname='shop'/></named-connection>"
        + "<named-connection name='x'><connection class='excel-direct' filename='C:/b.csv'/></named-connection>"
        + "<named-connection caption='my' name='m'><connection class='mysql' server='h'/></named-connection></named-connections>"
        + "<relation type='join'><clause/><relation connection='p' name='a' table='[s].[a]' type='table'/><relation type='join'>"
        + "<relation connection='p' name='q' type='text'>SELECT 1</relation><relation connection='x' name='S' table='[S$]' type='table'/>"
        + "</relation></relation><relation type='collection'><relation connection='m' name='T' table='[t]' type='table'/></relation>"
        + "</connection></datasource>";

    /**
     * The profile must exist before the path can resolve, because the path's first step is the
     * profile's display name; later calls reuse the saved profile.
     */
    static TBDataSource ds(String name) throws Exception {
        TestHost.profile("T2");
        return ((DBNTableauDataSourceNode) TestHost.tableauNode("T2", "Sales Analytics", "Finance", name)).getDataSource();
    }

    static Element parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }

    /**
     * Packs name, table and custom-SQL flag into one string so that one list comparison checks all
     * three. The expected 'qtrue' means a text relation's table comes back empty, since null would
     * print as 'null'.
     */
    static List<String> names(TDSConnection con) {
        return con.getRelations().stream().map(r -> r.getName() + r.getTable() + r.isCustomSQL()).toList();
    }

    /** Issue 6: connections and relations from federated or single connections, joins, collections, custom SQL. */
    @Test
    void readsConnectionsAndRelations() throws Exception {
        List<TDSConnection> cons = TDSConnection.readConnections(ds("Customers"), parse(XML));
        assertEquals(List.of("pg", "x", "my"), cons.stream().map(TDSConnection::getCaption).toList());
        TDSConnection pg = cons.get(0);
        assertEquals(Map.of("class", "postgres", "server", "db", "port", "5432", "dbname", "shop"), pg.getProperties());
        assertTrue(pg.isSupported());
        assertFalse(cons.get(2).isSupported());
        // Document order is kept across nesting, so 'a' comes before the deeper 'q'.
        assertEquals(List.of("a[s].[a]false", "qtrue"), names(pg));
        assertEquals(List.of("S[S$]false"), names(cons.get(1)));
        assertEquals(List.of("T[t]false"), names(cons.get(2)));
        assertEquals("SELECT 1", pg.getRelations().get(1).getCustomQueryText());

        // Without a federated wrapper the connection element itself is the only connection, and
        // with no caption its caption is expected to be the server.
        TDSConnection single = TDSConnection.readConnections(ds("Customers"), parse("<d><connection class='postgres' server='srv'><relation name='r' table='[r]' type='table'/></connection></d>")).get(0);
        assertEquals("srv", single.getCaption());
        assertEquals(List.of("r[r]false"), names(single));

    }

    /** J15's rule: a .tdsx's file is extracted by its base name; a missing file and a .tds give errors. */
    @Test
    void extractsEmbeddedFile() throws Exception {
        TBDataSource budget = ds("Budget");
        // Only the base name of the Windows path counts; the byte comparison below expects the
        // file under Data/Documents in the archive.
        Path file = budget.getEmbeddedFile(null, "C:\\Users\\analyst\\budget.xlsx");
        assertEquals("budget.xlsx", file.getFileName().toString());
        try (ZipFile zip = new ZipFile("stubs/tableau-data/sales/Finance/Budget.tdsx")) {
            assertArrayEquals(zip.getInputStream(zip.getEntry("Data/Documents/budget.xlsx")).readAllBytes(), Files.readAllBytes(file));
        }
        assertThrows(DBException.class, () -> budget.getEmbeddedFile(null, "other.xlsx"));
        assertThrows(DBException.class, () -> ds("Customers").getEmbeddedFile(null, "budget.xlsx"));
    }

    /** J14/J15 branches: a connection naming no Excel file, and an unsupported connection class, give errors. */
    @Test
    void relationErrors() throws Exception {
        // Drops actions and records left by earlier tests, so the final UNEXPECTED check sees only
        // this test's shells.
        TestHost.clear();
        List<TDSConnection> cons = TDSConnection.readConnections(ds("Budget"), parse(XML));
        DBNTableauDataSourceConnectionNode parent = (DBNTableauDataSourceConnectionNode) TestHost.tableauNode("T2", "Sales Analytics", "Finance", "Budget", "budget");
        TDSObjectManager manager = new TDSObjectManager();
        IWorkbenchWindow window = TestHost.WINDOW.getWorkbenchWindow();
        // Connection 'x' is excel-direct with a .csv filename; this case must throw rather than
        // open a dialog.
        DBException e = assertThrows(DBException.class, () -> manager.openObjectEditor(window, new DBNTableauConnectionRelationNode(parent, cons.get(1).getRelations().get(0))));
        assertEquals("Connection 'x' does not name an Excel file", e.getMessage());
        String[] error = {null};
        // Queued before the call, so the error dialog it opens is read and closed by pollShells
        // instead of being recorded as unexpected.
        TestHost.onShells(s -> {
            error[0] = TestHost.texts(s);
            s.close();
        });
        // Here the error comes as a dialog; the assertion below needs that dialog opened and
        // handled before this call returns.
        manager.openObjectEditor(window, new DBNTableauConnectionRelationNode(parent, cons.get(2).getRelations().get(0)));
        assertTrue(error[0].contains("Connection class 'mysql' is not supported"), error[0]);
        assertEquals(List.of(), TestHost.UNEXPECTED);
    }
}
