package com.fenreren.soar.ir;

public abstract class Node {
    
    public int index;
    public Node(int startIndex){ this.index = startIndex; }
    
    /** Called to allow a NodeVisitor to visit this Node and its contents. */
    public abstract void accept(NodeVisitor visitor);
   
    /** Produce a nice printed representation of this IR node and its children (to any depth). */
    @Override
    public String toString(){
    	IRPrinter printer = new IRPrinter();
        accept(printer);
        return printer.toString();
    }
	
	public static final int UNSET = -1;
}
