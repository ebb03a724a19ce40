package com.fenreren.tree.model;

/**
 * A member node: it belongs to a parent node.
 */
public interface MemberNode extends TreeNode {

	TreeNode getParent();
}
