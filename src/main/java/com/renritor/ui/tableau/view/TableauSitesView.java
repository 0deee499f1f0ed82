/*
 * Shows the active project's Tableau navigator tree beside a property panel for the selected
 * object. Creating the part splits it into a tree on the left and a property tree on the right.
 * Selection changes feed the property panel, which may first load object details under a progress
 * dialog. The view registers as a project listener on creation and unregisters on dispose.
 * Switching the active project reloads the tree from a new root and renames the view.
 */
package com.renritor.ui.tableau.view;

import com.renritor.model.tableau.TBObject;
import com.renritor.model.tableau.TBUtils;
import com.renritor.model.tableau.navigator.DBNTableauDataSourceConnectionNode;
import com.renritor.ui.tableau.TableauFeatures;
import com.renritor.ui.tableau.internal.TableauUIMessages;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IToolTipProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPNamedObject;
import org.jkiss.dbeaver.model.app.DBPPlatformDesktop;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.app.DBPProjectListener;
import org.jkiss.dbeaver.model.app.DBPWorkspace;
import org.jkiss.dbeaver.model.navigator.DBNEmptyNode;
import org.jkiss.dbeaver.model.navigator.DBNNode;
import org.jkiss.dbeaver.model.navigator.DBNObjectNode;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.runtime.properties.PropertyCollector;
import org.jkiss.dbeaver.ui.UIExecutionQueue;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.ViewerColumnController;
import org.jkiss.dbeaver.ui.internal.UINavigatorMessages;
import org.jkiss.dbeaver.ui.navigator.NavigatorUtils;
import org.jkiss.dbeaver.ui.navigator.database.NavigatorViewBase;
import org.jkiss.dbeaver.ui.properties.PropertyTreeViewer;

public class TableauSitesView extends NavigatorViewBase implements DBPProjectListener {

    private static final Log log = Log.getLog(TableauSitesView.class);

    public static final String VIEW_ID = "com.renritor.tableau.sites"; //$NON-NLS-1$

    /**
     * Assigned only inside the queued column setup, so it stays null until that task has run.
     */
    private ViewerColumnController<?, ?> columnController;
    /**
     * Created in createDetailsView; stays null when the permission check stops createPartControl
     * early.
     */
    private PropertyTreeViewer objectProps;

    public TableauSitesView() {
    }

    private void updateTitle() {

        DBPProject activeProject = DBWorkbench.getPlatform().getWorkspace().getActiveProject();
        // Shows "?" in place of the project name when no project is active, e.g. "Tableau (?)".
        setPartName("Tableau (" + (activeProject == null ? "?" : activeProject.getName()) + ")");
    }

    @Override
    public void createPartControl(Composite parent) {
        DBPWorkspace workspace = DBWorkbench.getPlatform().getWorkspace();
        // Without this permission no controls are built and no listeners are added. The view is
        // left empty.
        if (!workspace.hasRealmPermission("database-developer")) {
            log.debug("The user needs more permissions to see the Database Tasks View.");
            return;
        }

        SashForm sashForm = UIUtils.createPartDivider(this, parent, SWT.HORIZONTAL);

        // The navigator tree is created inside the sash first, so it occupies the left pane and
        // the details view the right.
        super.createPartControl(sashForm);

        createDetailsView(sashForm);
        // Gives the tree about 60% of the width and the property panel about 40%.
        sashForm.setWeights(600, 400);
        TableauFeatures.SITES_VIEW_OPEN.use();

        // Registered so handleActiveProjectChange can rebuild the tree. dispose removes it again.
        DBPPlatformDesktop.getInstance().getWorkspace().addProjectListener(this);

        final TreeViewer viewer = getNavigatorViewer();
        viewer.addSelectionChangedListener(event -> updateObjectProperties());

        viewer.getTree().setHeaderVisible(true);

        // Column creation and the title update run later through the UI execution queue, not
        // inline during part creation.
        UIExecutionQueue.queueExec(() -> {
            createColumns(viewer);
            updateTitle();
        });
    }

    private void createColumns(TreeViewer viewer) {
        // Reuses the tree's existing label provider so the Name column shows the same text, icons
        // and tooltips as the plain navigator.
        final ILabelProvider mainLabelProvider = (ILabelProvider) viewer.getLabelProvider();

        columnController = new ViewerColumnController<>("tableauSites", viewer);
        columnController.setForceAutoSize(true);
        columnController.addColumn(UINavigatorMessages.navigator_project_explorer_columns_name_text, UINavigatorMessages.navigator_project_explorer_columns_name_description, SWT.LEFT,
            true, true, new ColumnLabelProvider() {
                @Override
                public String getText(Object element) {
                    return mainLabelProvider.getText(element);
                }

                @Override
                public Image getImage(Object element) {
                    return mainLabelProvider.getImage(element);
                }

                @Override
                public String getToolTipText(Object element) {
                    if (mainLabelProvider instanceof IToolTipProvider) {
                        return ((IToolTipProvider)mainLabelProvider).getToolTipText(element);
                    }
                    return null;
                }
            });
        // Right-aligned column that lists the data sources associated with a Tableau connection
        // node. It is empty for all other nodes.
        columnController.addColumn(TableauUIMessages.information, TableauUIMessages.information_tip, SWT.RIGHT,
            true, false, new ColumnLabelProvider() {
                @Override
                public String getText(Object element) {
                    if (element instanceof DBNTableauDataSourceConnectionNode dsConNode) {
                        List<DBPDataSourceContainer> dsList = dsConNode.getAssociatedDataSources();
                        // For example, two associated data sources named A and B give "A,B". An
                        // empty list gives "".
                        return dsList.isEmpty() ? "" : dsList.stream().map(DBPNamedObject::getName).collect(Collectors.joining(","));
                    } else {
                        return "";
                    }
                }

                @Override
                public Image getImage(Object element) {
                    return super.getImage(element);
                }

                @Override
                public String getToolTipText(Object element) {
                    return null;
                }

            });
        // Columns are built asynchronously, only after both columns have been registered.
        UIUtils.asyncExec(() -> columnController.createColumns(true));
    }

    private void createDetailsView(Composite parent) {
        Composite composite = UIUtils.createComposite(parent, 1);
        objectProps = new PropertyTreeViewer(composite, SWT.NONE);
        objectProps.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
    }

    /**
     * Runs on every selection change and rebuilds the whole property panel from the current
     * selection.
     */
    private void updateObjectProperties() {
        DBNNode selNode = NavigatorUtils.getSelectedNode(getNavigatorViewer());
        // A null selection or any node that is not an object node simply clears the panel.
        if (!(selNode instanceof DBNObjectNode)) {
            objectProps.clearProperties();
        } else {
            Object nodeObject = ((DBNObjectNode) selNode).getNodeObject();
            // Details are loaded only when the object reports that it needs them. The load
            // finishes inside the progress service before properties are collected, so the panel
            // reflects the loaded details.
            if (nodeObject instanceof TBObject && ((TBObject) nodeObject).needsDetails()) {
                // Fetch details in the progress service
                try {
                    UIUtils.runInProgressService(monitor -> {
                        try {
                            ((TBObject)nodeObject).loadDetails(monitor);
                        } catch (DBException e) {
                            // The progress runnable cannot throw DBException directly, so it is
                            // wrapped here and unwrapped into the error dialog below.
                            throw new InvocationTargetException(e);
                        }
                    });
                } catch (InvocationTargetException e) {
                    // A failed load shows an error but does not stop execution. Properties are
                    // still collected from whatever the object already holds.
                    DBWorkbench.getPlatformUI().showError(TableauUIMessages.error_title, TableauUIMessages.error_details, e);
                } catch (InterruptedException e) {
                    // Ignore
                }
            }

            // Collected from the node object, so only the selected object's properties appear, not
            // the navigator node's.
            PropertyCollector collector = new PropertyCollector(nodeObject, false);
            collector.collectProperties();
            objectProps.loadProperties(collector);
            objectProps.repackColumns();
        }
    }

    @Override
    public <T> T getAdapter(Class<T> required) {
        return super.getAdapter(required);
    }

    @Override
    public void init(IViewSite site) throws PartInitException {
        super.init(site);
    }

    @Override
    public void dispose() {
        // Must be removed here, or the workspace would keep calling a disposed view on project
        // changes.
        DBPPlatformDesktop.getInstance().getWorkspace().removeProjectListener(this);

        super.dispose();
    }

    /////////////////////////////////////////////////////////////////////////
    // Navigator view

    @NotNull
    @Override
    public DBNNode getRootNode() {
        // Returns an empty node when the model has no Tableau project node, so the @NotNull
        // contract holds and the tree shows nothing.
        DBNNode tbRootNode = TBUtils.getTableauProjectNode(getGlobalNavigatorModel());
        if (tbRootNode != null) {
            return tbRootNode;
        }
        return new DBNEmptyNode();
    }

    /////////////////////////////////////////////////////////////////////////
    // DBPProjectListener

    @Override
    public void handleActiveProjectChange(DBPProject oldValue, DBPProject newValue) {
        // The old and new projects are not used. The root is recomputed from the global navigator
        // model.
        updateRepresentation();
    }

    private void updateRepresentation() {
        // Reloads from a freshly computed root, so the tree follows the new active project. The
        // title is then updated to its name.
        getNavigatorTree().reloadTree(getRootNode());
        updateTitle();
    }
}
