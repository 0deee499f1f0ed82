/* Stand-in for the host workbench's navigator event: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.model.navigator;

public class DBNEvent {

    public enum Action { ADD, REMOVE, UPDATE }

    public enum NodeChange { LOAD, UNLOAD, REFRESH, SELECT, STRUCT_REFRESH }

    private final Object source;
    private final Action action;
    private final NodeChange nodeChange;
    private final DBNNode node;

    public DBNEvent(Object source, Action action, NodeChange nodeChange, DBNNode node) {
        this.source = source;
        this.action = action;
        this.nodeChange = nodeChange;
        this.node = node;
    }

    public Object getSource() {
        return source;
    }

    public Action getAction() {
        return action;
    }

    public NodeChange getNodeChange() {
        return nodeChange;
    }

    public DBNNode getNode() {
        return node;
    }

    @Override
    public String toString() {
        return action + "/" + nodeChange + " " + node;
    }
}
