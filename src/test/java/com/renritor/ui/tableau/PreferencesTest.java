/*
 * Tests the Tableau preference page and profile dialog, token sign-in, the show-preferences
 * command, the feature tester and the message bundle. Dialog tests register shell handlers with
 * TestHost.onShells in the order the shells will open, then open the page with openPage and assert
 * on what the handlers recorded. Handlers can register more handlers, which is how nested dialogs
 * and result messages are answered. The select, tool and capture helpers pick a profile row, fire
 * a toolbar item by tooltip then press a button, and record a shell's text.
 */
package com.renritor.ui.tableau;

import static org.junit.jupiter.api.Assertions.*;

import com.renritor.model.tableau.auth.TBAuthProfile;
import com.renritor.model.tableau.auth.TBAuthType;
import com.renritor.ui.tableau.app.config.TableauProductConfigFeatureTester;
import com.renritor.ui.tableau.internal.TableauUIMessages;
import com.renritor.ui.tableau.pref.TableauPreferencePage;
import com.renritor.ui.tableau.pref.TableauProfileEditDialog;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIUtils;
import org.junit.jupiter.api.Test;

class PreferencesTest {

    /**
     * Preference keys for the integration switch and the auto-association switch.
     */
    private static final String ENABLED = "tableau.enabled", AUTO = "tableau.autoAssociateConnections";

    /** J2: both switches are saved on OK and shown again. */
    @Test
    void switches() {
        TestHost.clear();
        DBPPreferenceStore store = DBWorkbench.getPlatform().getPreferenceStore();
        // The values are read as strings so that an unset key, read back empty, can be restored as
        // null rather than as "".
        String enabled = store.getString(ENABLED), auto = store.getString(AUTO);
        boolean[] shown = new boolean[4];
        try {
            String[] boxes = {TableauUIMessages.integration_enabled, TableauUIMessages.auto_associate};
            TestHost.onShells(s -> {
                for (int i = 0; i < 2; i++) {
                    // The expected new value is the opposite of the current check state, recorded
                    // before the click flips it.
                    shown[i] = !TestHost.button(s, boxes[i]).getSelection();
                    TestHost.click(TestHost.button(s, boxes[i]));
                }
                TestHost.press(s, "Apply and Close");
            }, s -> {
                for (int i = 0; i < 2; i++) {
                    // The second opening records what the page shows after the values were saved.
                    shown[i + 2] = TestHost.button(s, boxes[i]).getSelection();
                }
                TestHost.press(s, "Cancel");
            });
            openPage();
            // The store holds the values as "true"/"false" text; e.g. with both boxes off at
            // first, clicking gives "true/true".
            assertEquals(shown[0] + "/" + shown[1], store.getString(ENABLED) + "/" + store.getString(AUTO));
            openPage();
            // The reopened page must show the same two values that were saved.
            assertArrayEquals(new boolean[] {shown[0], shown[1], shown[0], shown[1]}, shown);
        } finally {
            // An empty string read back means no value was stored, so null is passed back rather
            // than the empty string.
            store.setValue(ENABLED, enabled.isEmpty() ? null : enabled);
            store.setValue(AUTO, auto.isEmpty() ? null : auto);
        }
        TestHost.noErrors();
    }

    /** J3: the page adds, edits (credentials read back) and removes a profile, saved at once and across a reload; a failed removal keeps it. */
    @Test
    void profiles() throws Exception {
        TestHost.clear();
        TestHost.profile("T1 Kept");
        String[] password = new String[1];
        // Add profile opens the dialog filled in by the second handler; the page is then
        // cancelled, yet the profile must already be saved.
        TestHost.onShells(s -> tool(s, "Add profile", "Cancel"), d -> {
            TestHost.field(d, "Profile name").setText("T1 Added");
            TestHost.field(d, "Server URL").setText(TestHost.SERVER.getURL());
            TestHost.field(d, "Site ID").setText("sales");
            TestHost.field(d, "User name").setText("analyst");
            TestHost.field(d, "Password").setText("analyst-pw");
            TestHost.press(d, "OK");
        });
        openPage();
        // reload drops the cached configuration, so this reads the profile as stored.
        TBAuthProfile added = SitesViewTest.reload("T1 Added");
        assertEquals(List.of(TestHost.SERVER.getURL(), "sales", "analyst"), List.of(added.getSiteURL(), added.getSiteId(), added.getUserName()));
        TestHost.onShells(s -> tool(select(s, "T1 Added"), "Edit profile", "Cancel"), d -> {
            // The stored password must be read back into the edit dialog.
            password[0] = TestHost.field(d, "Password").getText();
            TestHost.field(d, "Profile name").setText("T1 Edited");
            TestHost.click(TestHost.button(d, "Personal access token"));
            TestHost.field(d, "Token name").setText("ci-token");
            TestHost.field(d, "Token secret").setText("ci-secret");
            TestHost.press(d, "OK");
        });
        openPage();
        assertEquals("analyst-pw", password[0]);
        TBAuthProfile edited = SitesViewTest.reload("T1 Edited");
        // Renaming keeps the profile's id.
        assertEquals(added.getId(), edited.getId());
        assertEquals(TBAuthType.USER_TOKEN, edited.getAuthType());
        // The token value is not loaded with the profile; resolveCredentials reads it, along with
        // the password kept from before.
        assertNull(edited.getUserTokenValue());
        edited.resolveCredentials();
        assertEquals(List.of("ci-token", "ci-secret", "analyst-pw"), List.of(edited.getUserTokenName(), edited.getUserTokenValue(), edited.getUserPassword()));
        File saved = DBWorkbench.getPlatform().getWorkspace().getAbsolutePath().resolve(".metadata/tableau-profiles.xml").toFile();
        // Replacing the profiles file with a directory makes the next save fail.
        assertTrue(saved.delete() && saved.mkdir());
        // Removing "T1 Kept" is confirmed, its save fails and the error is acknowledged, so it
        // must remain. Deleting the empty directory lets the removal of "T1 Edited" save; its
        // confirm must name it.
        TestHost.onShells(s -> {
            tool(select(s, "T1 Kept"), "Remove profile", "Apply");
            saved.delete();
            tool(select(s, "T1 Edited"), "Remove profile", "Cancel");
        }, c -> TestHost.press(c, "Yes"), e -> TestHost.press(e, "OK"), c -> {
            assertTrue(TestHost.texts(c).contains("T1 Edited"));
            TestHost.press(c, "Yes");
        });
        openPage();
        assertNull(SitesViewTest.reload("T1 Edited"));
        assertNotNull(SitesViewTest.reload("T1 Kept"));
        TestHost.noErrors();
    }

    /** J4: Test on the page names the site; a wrong password in the profile dialog gives an error. */
    @Test
    void testConnection() throws Exception {
        TestHost.clear();
        TestHost.profile("T1 Test");
        String[] success = new String[1], error = new String[1];
        TestHost.onShells(s -> {
            // Handlers are registered inside the outer handler just before the action that opens
            // their shell; capture records the text and closes it.
            TestHost.onShells(capture(success));
            TestHost.press(select(s, "T1 Test"), "Test connection");
            // The edit dialog gets a wrong password, tests it, then is cancelled so the stored
            // profile is unchanged.
            TestHost.onShells(d -> {
                TestHost.field(d, "Password").setText("wrong");
                TestHost.onShells(capture(error));
                TestHost.press(d, "Test connection");
                TestHost.press(d, "Cancel");
            });
            // Edit profile opens the dialog handled just above; Cancel then closes the page.
            tool(s, "Edit profile", "Cancel");
        });
        openPage();
        assertTrue(success[0].contains("Connected to site 'Sales Analytics'"), success[0]);
        assertTrue(error[0].contains("Cannot connect to the Tableau server"), error[0]);
        TestHost.noErrors();
    }

    /** J5: OK and Test stay off while the name or the URL is blank. */
    @Test
    void completion() {
        TestHost.clear();
        List<Boolean> states = new ArrayList<>();
        TestHost.onShells(d -> {
            // Each call appends the enabled state of OK, then of Test connection.
            Runnable record = () -> List.of("OK", "Test connection").forEach(b -> states.add(TestHost.button(d, b).isEnabled()));
            record.run();
            TestHost.field(d, "Profile name").setText("T1 Blank");
            record.run();
            TestHost.field(d, "Server URL").setText(TestHost.SERVER.getURL());
            record.run();
            TestHost.field(d, "Profile name").setText(" ");
            record.run();
            TestHost.press(d, "Cancel");
        });
        // A null profile opens the dialog for a new profile; the handler above drives it.
        new TableauProfileEditDialog(TestHost.WINDOW.getShell(), null).open();
        TestHost.noErrors();
        // Pairs in order: both blank, name only, name and URL, then a name of one space, which
        // counts as blank.
        assertEquals(List.of(false, false, false, false, true, true, false, false), states);
    }

    /** Issue 5: a wrong token is refused, the right one signs in. */
    @Test
    void tokenSignIn() throws Exception {
        TBAuthProfile profile = new TBAuthProfile();
        profile.setSiteURL(TestHost.SERVER.getURL());
        profile.setSiteId("sales");
        profile.setAuthType(TBAuthType.USER_TOKEN);
        profile.setUserTokenName("ci-token");
        profile.setUserTokenValue("wrong");
        // A wrong token secret is refused with a DBException; the right one returns the site name.
        assertThrows(DBException.class, () -> profile.testConnection(null));
        profile.setUserTokenValue("ci-secret");
        assertEquals("Sales Analytics", profile.testConnection(null));
    }

    /** J19: the command opens the preferences on the Tableau page. */
    @Test
    void showPreferencesCommand() {
        TestHost.clear();
        Object[] page = new Object[1];
        TestHost.onShells(s -> {
            page[0] = ((PreferenceDialog) s.getData()).getSelectedPage();
            TestHost.press(s, "Cancel");
        });
        TestHost.WINDOW.executeCommand("com.renritor.tableau.showPreferences", StructuredSelection.EMPTY);
        assertInstanceOf(TableauPreferencePage.class, page[0]);
        TestHost.noErrors();
    }

    /** J20: the feature tester answers from tableau.enabled; the host shows the Tableau view only while it is on. */
    @Test
    void featureTester() {
        TestHost.clear();
        DBPPreferenceStore store = DBWorkbench.getPlatform().getPreferenceStore();
        TableauProductConfigFeatureTester tester = new TableauProductConfigFeatureTester();
        List<String> seen = new ArrayList<>();
        try {
            // Unset, "false" and "true" map to the three feature states checked below.
            for (String value : new String[] {null, "false", "true"}) {
                store.setValue(ENABLED, value);
                TestHost.onShells(s -> TestHost.press(s, "Cancel"));
                // The handler registered just before cancels the shell this menu action opens;
                // only then is the view checked.
                TestHost.WINDOW.getShell().getMenuBar().getItem(0).getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());
                seen.add(tester.isFeatureEnabled() + " " + (TestHost.sitesView() != null));
            }
        } finally {
            // The switch is left on afterwards, whatever it was before.
            store.setValue(ENABLED, true);
        }
        assertEquals(List.of("UNDEFINED false", "EXPLICITLY_DISABLED false", "EXPLICITLY_ENABLED true"), seen);
        TestHost.noErrors();
    }

    /** J22: every message has a text in the bundle. */
    @Test
    void messages() throws Exception {
        for (Field field : TableauUIMessages.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                String text = (String) field.get(null);
                // The field must be set and must not carry the NLS placeholder used for a key
                // absent from the bundle.
                assertTrue(text != null && !text.startsWith("NLS missing message"), field.getName());
            }
        }
    }

    private static void openPage() {
        // Opens the preferences limited to the Tableau page, then settles pending UI work.
        UIUtils.showPreferencesFor(TestHost.WINDOW.getShell(), null, new String[] {TableauPreferencePage.PAGE_ID});
        TestHost.settle();
    }

    private static Shell select(Shell shell, String profile) {
        // The last row whose first cell matches is selected; the event is fired even without a
        // match. The shell is returned so calls can chain into tool.
        Table table = TestHost.all(shell, Table.class).getFirst();
        for (TableItem item : table.getItems()) {
            if (item.getText(0).equals(profile)) {
                table.setSelection(item);
            }
        }
        table.notifyListeners(SWT.Selection, new Event());
        return shell;
    }

    /**
     * Fires every tool item with this tooltip in every toolbar of the shell, then presses the
     * button named then.
     */
    private static void tool(Shell shell, String tip, String then) {
        for (ToolBar bar : TestHost.all(shell, ToolBar.class)) {
            for (ToolItem item : bar.getItems()) {
                if (tip.equals(item.getToolTipText())) {
                    item.notifyListeners(SWT.Selection, new Event());
                }
            }
        }
        TestHost.press(shell, then);
    }

    private static Consumer<Shell> capture(String[] text) {
        return shell -> {
            text[0] = TestHost.texts(shell);
            shell.close();
        };
    }
}
