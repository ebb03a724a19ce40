package com.fenreren.tree.model;

/**
 * A node of a model tree (a class of the class model, a member).
 */
public interface TreeNode {
}
