package com.fenreren.soar.ir;

public abstract class Node2 {
    
    public int index;
    public Node2(int startIndex){ this.index = startIndex; }
    
    /** Called to allow a NodeVisitor to visit this Node and its contents. */
    public abstract void accept(NodeVisitor visitor);
   
    /** Produce a nice printed representation of this IR node and its children (to any depth). */
    @Override
    public String toString(){
    	com.fenreren.soar.K.IRPrinter printer = new com.fenreren.soar.K.IRPrinter();
        accept(printer);
        return printer.toString();
    }
	
	public static final int UNSET = -1;
}
