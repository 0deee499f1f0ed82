/* Host workbench stand-in. */
package org.jkiss.dbeaver.model.navigator;

public class DBNEvent {
    public enum Action { ADD, UPDATE }

    public enum NodeChange { LOAD, UNLOAD, REFRESH, SELECT }

    private final NodeChange nodeChange;
    private final DBNNode node;

    DBNEvent(NodeChange nodeChange, DBNNode node) { this.nodeChange = nodeChange; this.node = node; }

    /**
     * Always UPDATE; DBeaver events report their own action.
     */
    public Action getAction() { return Action.UPDATE; }
    public NodeChange getNodeChange() { return nodeChange; }
    public DBNNode getNode() { return node; }
}
