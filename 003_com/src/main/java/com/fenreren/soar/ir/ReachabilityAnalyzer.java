/*
 * Finds which basic blocks of a method can be reached from its entry block, then empties the rest.
 * markBlocks keeps one mark per block in marks, indexed by block number. It seeds the entry block
 * as live and sweeps all blocks until a sweep changes nothing. removeDeadBlocks calls markBlocks
 * first, then reads those marks.
 */
package com.fenreren.soar.ir;

public class ReachabilityAnalyzer {
  
    int[] marks;
    MethodNode method;

    private static final int UNMARKED = 0;
    private static final int LIVE = 2;
    private static final int DEAD = 3;
    
    /** Empties the blocks that are not marked live. */
    public void removeDeadBlocks(MethodNode method) {
    	markBlocks(method);
        BasicBlock[] blocks = this.method.operands;
        for (int i = blocks.length; --i >= 0; ) {
          BasicBlock block = blocks[i];
          if (!isLive(block)) {
              // Every block not marked live is emptied, including blocks left unmarked, such as a
              // cycle whose only predecessors are each other.
              block.sequence = new com.fenreren.soar.ir.nodes.Sequence(block.index);
              block.tail = null;
          }
        }
    }
    
    /** Marks blocks live or dead, starting from the entry block, until no more marks change. */
    public void markBlocks(MethodNode method) {
        this.method = method;
        BasicBlock[] blocks = method.operands;
        int blockCount = blocks.length;
        marks = new int[blockCount];
        setMark(method.block, true);
        
        // The count starts at length-1 because only the entry is marked; for example, 4 blocks
        // start at 3, a sweep marking 2 leaves 1, and a following sweep with no change stops the
        // loop.
        for (int unmarkCount = marks.length-1; ; ) {
            for (int i = 0; i < blockCount; i++) {
                markBlock(blocks[i]);  
            }
            int previousCount = unmarkCount;
            unmarkCount = countUnmarked();
            if (unmarkCount == 0 || previousCount == unmarkCount) break;
        }
    }

    public int countUnmarked() {
        int count = 0;
        for (int i = marks.length; --i >= 0; )
          if (marks[i] == UNMARKED) ++count;
        return count;
    }

    public void setMark(BasicBlock block, boolean live) {
        // block.number must lie in 0..length-1 of the operands array.
        marks[block.number] = live ? LIVE : DEAD;
    }
    
    public boolean isLive(BasicBlock block) {
        int mark = marks[block.number];
        return mark == LIVE;
    }

    public boolean isDead(BasicBlock block) {
        int mark = marks[block.number];
        return mark == DEAD;
    }

    public boolean isUnmarked(BasicBlock block) {
        int mark = marks[block.number];
        return mark == UNMARKED;
    }

    public void markBlock(BasicBlock block) {
        if (!isUnmarked(block)) return;
    
        boolean anyUnmarked = false;
    
        BasicBlock dominator = block.dominator;
        // A live dominator other than the block itself makes the block live at once.
        if (dominator != null && dominator != block) {
          if (isLive(dominator)) {
            setMark(block, true);
            return;
          }
          else if (isUnmarked(dominator)) anyUnmarked = true;        
        }
    
        BasicBlock[] predecessors = block.predecessors;
        if (predecessors != null) {
          for (int i = predecessors.length; --i >= 0; ) {
            BasicBlock predecessor = predecessors[i];
            // Self-edges are skipped so a loop block cannot keep itself live or unmarked.
            if (predecessor == block) continue;
            
            if (isLive(predecessor)) {
              setMark(block, true);
              return;
            }
            else if (isUnmarked(predecessor)) anyUnmarked = true;
          }
        }
        // The block becomes dead only when no live or unmarked dominator or predecessor remains;
        // otherwise it stays unmarked for a later sweep.
        if (!anyUnmarked) setMark(block, false);
    }
}
