/*
 * SQL editor for a Tableau relation's custom query; the text lives in the editor input and is
 * saved through it. During init, the editor takes the first data source associated with the
 * relation's TDS connection as its active connection. When the user later picks another data
 * source, a background job moves the association from the old container to the new one and
 * refreshes the connection's navigator node. The superclass switch then runs without waiting for
 * that job.
 */
package com.renritor.ui.tableau.editor;

import com.renritor.model.tableau.TBUtils;
import com.renritor.model.tableau.navigator.DBNTableauConnectionRelationNode;
import com.renritor.model.tableau.tds.TDSConnection;
import com.renritor.ui.tableau.internal.TableauUIMessages;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.navigator.DBNEvent;
import org.jkiss.dbeaver.model.navigator.DBNNode;
import org.jkiss.dbeaver.model.runtime.AbstractJob;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.ui.editors.sql.SQLEditor;
import org.jkiss.dbeaver.ui.editors.text.PersistentStorageDocumentProvider;
import org.jkiss.dbeaver.utils.GeneralUtils;

public class TableauCustomQueryEditor extends SQLEditor {

    public TableauCustomQueryEditor() {

    }

    @Override
    public TableauCustomQueryEditorInput getEditorInput() {
        return (TableauCustomQueryEditorInput) super.getEditorInput();
    }

    @Override
    public void init(IEditorSite site, IEditorInput editorInput) throws PartInitException {
        // Set before super.init so that initialization uses this provider for the storage-based
        // input.
        setDocumentProvider(new PersistentStorageDocumentProvider());

        super.init(site, editorInput);

        DBPProject project = getEditorInput().getProject();
        TDSConnection tdsConnection = getEditorInput().getRelation().getConnection();
        // A relation without a TDS connection gets no data source chosen, and the editor opens
        // unconnected.
        if (tdsConnection != null) {
            List<DBPDataSourceContainer> associatedDataSources = TBUtils.getAssociatedDataSources(project.getDataSourceRegistry(), tdsConnection);
            if (!associatedDataSources.isEmpty()) {
                // If several data sources are associated, only the first in the returned list is
                // used.
                DBPDataSourceContainer ds = associatedDataSources.get(0);
                // Calls the superclass directly and bypasses this class's override, so picking the
                // initial data source does not schedule an unlink/link job for an association that
                // already exists.
                super.setDataSourceContainer(ds);
            }
        }
    }

    @Override
    protected boolean isDetectTitleImageFromInput() {
        return false;
    }

    @Override
    public boolean setDataSourceContainer(DBPDataSourceContainer newDataSource) {
        final DBPDataSourceContainer oldDataSource = getDataSourceContainer();
        final TDSConnection connection = getEditorInput().getRelation().getConnection();
        DBNTableauConnectionRelationNode node = getEditorInput().getNavigatorNode();
        // Relinking happens only for a relation with a connection and a real change of container,
        // compared by reference. Either side may be null: a null old container means link only,
        // and a null new one means unlink only.
        if (connection != null && newDataSource != oldDataSource) {
            new AbstractJob(TableauUIMessages.change_association) {
                {
                    setUser(true);
                }

                @Override
                protected IStatus run(DBRProgressMonitor monitor) {
                    try {
                        if (oldDataSource != null) {
                            TBUtils.unlinkDataSourceWithConnection(monitor, oldDataSource, connection);
                        }
                        if (newDataSource != null) {
                            TBUtils.linkDataSourceWithConnection(monitor, newDataSource, connection);
                        }
                        // The relation node's parent is refreshed so the navigator shows the
                        // changed association.
                        DBNNode conNode = node.getParentNode();
                        node.getModel().fireNodeUpdate(conNode, conNode, DBNEvent.NodeChange.REFRESH);
                    } catch (Exception e) {
                        // A failure in unlink, link or refresh ends the job with an error status.
                        // If unlink succeeded and link then fails, the old association stays
                        // removed.
                        return GeneralUtils.makeExceptionStatus(e);
                    }
                    return Status.OK_STATUS;
                }
            }.schedule();
        }

        // The editor switches immediately and returns the superclass result, while the job runs
        // separately.
        return super.setDataSourceContainer(newDataSource);
    }
}
