/*
 * Modal dialog that creates or edits a TBAuthProfile. The constructor copies the profile's values
 * into private fields, the widgets' listeners keep those fields current, and okPressed writes them
 * back into the profile, so Cancel leaves the profile untouched. Choosing an authentication type
 * radio button swaps the visible credential panel in a StackLayout whose child order follows
 * TBAuthType ordinals. updateCompletion enables OK and Test Connection only when a name, a site
 * URL and an auth type are present. Test Connection builds a separate profile from the current
 * fields and never changes the edited one.
 */
package com.renritor.ui.tableau.pref;

import com.renritor.model.tableau.auth.TBAuthProfile;
import com.renritor.model.tableau.auth.TBAuthType;
import com.renritor.ui.tableau.internal.TableauUIMessages;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.BaseDialog;
import org.jkiss.utils.CommonUtils;

/**
 * Dialog for creating or editing a Tableau authentication profile
 */
public class TableauProfileEditDialog extends BaseDialog {

    /**
     * Never null: a null constructor argument is replaced by a new TBAuthProfile, and okPressed
     * fills this same object, which getValue returns.
     */
    private final TBAuthProfile profile;
    private Composite authTypeStackComp;
    /**
     * Drives both the visible credential panel and the validity check; it is changed only by the
     * radio button listener.
     */
    private TBAuthType currentAuthType;

    private String profileName;
    private String siteURL;
    private String siteId;
    private String userName;
    private String userPassword;
    private String tokenName;
    private String tokenValue;
    private boolean trustServerCertificate;

    public TableauProfileEditDialog(Shell parentShell, TBAuthProfile profile)
    {
        // The title reflects whether an existing profile was given or a new one is being created.
        super(parentShell, profile != null ? TableauUIMessages.profile_edit : TableauUIMessages.profile_create, null);
        this.profile = profile == null ? new TBAuthProfile() : profile;

        this.profileName = this.profile.getName();
        this.siteId = this.profile.getSiteId();
        this.siteURL = this.profile.getSiteURL();
        this.trustServerCertificate = this.profile.isTrustServerCertificate();

        this.currentAuthType = this.profile.getAuthType();
        this.userName = this.profile.getUserName();
        this.userPassword = this.profile.getUserPassword();
        this.tokenName = this.profile.getUserTokenName();
        this.tokenValue = this.profile.getUserTokenValue();

        setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
    }

    @Override
    protected Composite createDialogArea(Composite parent)
    {
        Composite dialogArea = super.createDialogArea(parent);

        // General properties
        Composite settingsGroup = UIUtils.createTitledComposite(dialogArea, TableauUIMessages.settings, 2, GridData.FILL_HORIZONTAL);

        // The text starts with the same value the constructor copied into profileName, and each
        // edit updates the field and re-checks whether OK may be enabled.
        UIUtils.createLabelText(settingsGroup, TableauUIMessages.profile_name, profile.getName(), SWT.BORDER)
            .addModifyListener(e -> {
                profileName = ((Text) e.widget).getText();
                updateCompletion();
            });

        UIUtils.createLabelText(settingsGroup, TableauUIMessages.site_url, profile.getSiteURL(), SWT.BORDER)
            .addModifyListener(e -> {
                siteURL = ((Text) e.widget).getText();
                updateCompletion();
            });

        UIUtils.createLabelText(settingsGroup, TableauUIMessages.site_id, profile.getSiteId(), SWT.BORDER)
            .addModifyListener(e -> {
                siteId = ((Text) e.widget).getText();
                updateCompletion();
            });

        final Button trustServerCertificateBtn = UIUtils.createCheckbox(settingsGroup, TableauUIMessages.trust_certificate, TableauUIMessages.trust_certificate_tip, trustServerCertificate, 2);
        // The checkbox does not call updateCompletion because it has no effect on validity.
        trustServerCertificateBtn.addSelectionListener(SelectionListener.widgetSelectedAdapter(selectionEvent -> trustServerCertificate = trustServerCertificateBtn.getSelection()));

        UIUtils.createInfoLabel(settingsGroup, TableauUIMessages.server_configuration, GridData.FILL_HORIZONTAL, 2);

        // Authentication settings

        currentAuthType = profile.getAuthType();

        Composite authGroup = UIUtils.createTitledComposite(dialogArea, TableauUIMessages.authentication, 2, GridData.FILL_HORIZONTAL);

        UIUtils.createControlLabel(authGroup, TableauUIMessages.type);
        Composite authTypeGroup = UIUtils.createComposite(authGroup, 2);
        // Each radio button's widget data holds its TBAuthType (the value passed to
        // createRadioButton), which becomes the current type. The shell is resized because the two
        // panels can differ in size.
        SelectionListener authTypeListener = SelectionListener.widgetSelectedAdapter(selectionEvent -> {
            currentAuthType = (TBAuthType) selectionEvent.widget.getData();
            updateAuthType();
            updateCompletion();
            UIUtils.resizeShell(getShell());
        });
        Button radioUserPassword = UIUtils.createRadioButton(authTypeGroup, TableauUIMessages.user_password, TBAuthType.USER_PASSWORD, authTypeListener);
        Button radioPersonalToken = UIUtils.createRadioButton(authTypeGroup, TableauUIMessages.personal_token, TBAuthType.USER_TOKEN, authTypeListener);

        // Preselects the radio button that matches the stored type; any other type leaves both
        // unselected.
        switch (currentAuthType) {
            case USER_PASSWORD:
                radioUserPassword.setSelection(true);
                break;
            case USER_TOKEN:
                radioPersonalToken.setSelection(true);
                break;
            default:
                break;
        }

        // Children are added in the same order as TBAuthType (user/password panel first, token
        // panel second), because updateAuthType picks the visible panel by ordinal.
        authTypeStackComp = new Composite(authGroup, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        authTypeStackComp.setLayoutData(gd);
        StackLayout stackLayout = new StackLayout();
        authTypeStackComp.setLayout(stackLayout);

        {
            Composite userPasswordPanel = UIUtils.createComposite(authTypeStackComp, 2);
            // Credential fields only update their values; they don't call updateCompletion because
            // they are not part of the validity check.
            UIUtils.createLabelText(userPasswordPanel, TableauUIMessages.user_name, profile.getUserName(), SWT.BORDER, new GridData(GridData.FILL_HORIZONTAL))
                .addModifyListener(e -> userName = ((Text) e.widget).getText());
            UIUtils.createLabelText(userPasswordPanel, TableauUIMessages.password, profile.getUserPassword(), SWT.PASSWORD, new GridData(GridData.FILL_HORIZONTAL))
                .addModifyListener(e -> userPassword = ((Text) e.widget).getText());
        }

        {
            Composite personalTokenPanel = UIUtils.createComposite(authTypeStackComp, 2);
            UIUtils.createLabelText(personalTokenPanel, TableauUIMessages.token_name, profile.getUserTokenName(), SWT.BORDER, new GridData(GridData.FILL_HORIZONTAL))
                .addModifyListener(e -> tokenName = ((Text) e.widget).getText());
            UIUtils.createLabelText(personalTokenPanel, TableauUIMessages.token_value, profile.getUserTokenValue(), SWT.BORDER, new GridData(GridData.FILL_HORIZONTAL))
                .addModifyListener(e -> tokenValue = ((Text) e.widget).getText());
        }
        // Shows the panel for the initial auth type once both panels exist.
        updateAuthType();

        return dialogArea;
    }

    private void updateAuthType() {
        StackLayout stackLayout = (StackLayout) authTypeStackComp.getLayout();
        // The panel is picked by ordinal: USER_PASSWORD selects child 0 and USER_TOKEN selects
        // child 1, following their creation order.
        stackLayout.topControl = authTypeStackComp.getChildren()[currentAuthType.ordinal()];
        authTypeStackComp.layout();
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        // The Test Connection button uses OPEN_ID, is added before the standard buttons, and is
        // handled in buttonPressed.
        createButton(parent, IDialogConstants.OPEN_ID, TableauUIMessages.test_connection, false);
        super.createButtonsForButtonBar(parent);
        // Runs after the OK button exists; getButton returns null before that, which is why
        // updateCompletion checks for null.
        updateCompletion();
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // The test button is handled here so it doesn't reach the base handling and the dialog
        // stays open.
        if (buttonId == IDialogConstants.OPEN_ID) {
            testConnection();
        } else {
            super.buttonPressed(buttonId);
        }
    }

    @Override
    protected void okPressed() {
        // Fields are copied into the profile before the dialog closes; Cancel skips this, so the
        // profile stays as it was.
        fillProfileFromUI(profile);
        super.okPressed();
    }

    /**
     * All fields are written, including the credentials of the auth type that is not selected.
     */
    private void fillProfileFromUI(TBAuthProfile profile) {
        profile.setName(profileName);
        profile.setSiteId(siteId);
        profile.setSiteURL(siteURL);
        profile.setTrustServerCertificate(trustServerCertificate);
        profile.setAuthType(currentAuthType);
        profile.setUserName(userName);
        profile.setUserPassword(userPassword);
        profile.setUserTokenName(tokenName);
        profile.setUserTokenValue(tokenValue);
    }

    private void testConnection() {
        // A separate profile is tested so the unconfirmed values never reach the edited one.
        final TBAuthProfile profile = new TBAuthProfile();
        fillProfileFromUI(profile);
        try {
            UIUtils.runInProgressDialog(monitor -> {
                try {
                    String siteName = profile.testConnection(monitor);
                    DBWorkbench.getPlatformUI().showMessageBox(
                        TableauUIMessages.connection_success,
                        NLS.bind(TableauUIMessages.connection_success_message, siteName),
                        false
                    );
                } catch (DBException e) {
                    // Rethrown wrapped so it leaves the runnable; the outer catch unwraps it for
                    // the error dialog.
                    throw new InvocationTargetException(e);
                }
            });
        } catch (InvocationTargetException e) {
            DBWorkbench.getPlatformUI().showError(
                TableauUIMessages.error_title,
                TableauUIMessages.error_connection,
                e.getTargetException());
        }
    }

    /**
     * The caller reads this after OK; it is the profile passed to the constructor, or the new one
     * created in its place.
     */
    public TBAuthProfile getValue()
    {
        return profile;
    }

    private void updateCompletion()
    {
        // Blank after trimming counts as missing: a name of "  " disables OK even if a site URL is
        // filled in.
        boolean isValid =
            !CommonUtils.isEmptyTrimmed(this.profileName) &&
            this.currentAuthType != null &&
            !CommonUtils.isEmptyTrimmed(this.siteURL);

        Button okButton = getButton(IDialogConstants.OK_ID);
        // The OK button and the Test Connection button are always enabled or disabled together.
        if (okButton != null) {
            okButton.setEnabled(isValid);
            enableButton(IDialogConstants.OPEN_ID, isValid);
        }
    }

}
