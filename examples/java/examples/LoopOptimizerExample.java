package examples;

import com.fenreren.compiler.ir.Block;
import com.fenreren.compiler.ir.CodeUnit;
import com.fenreren.compiler.ir.Constant;
import com.fenreren.compiler.ir.Goto;
import com.fenreren.compiler.ir.IfStatement;
import com.fenreren.compiler.ir.IndexedAccess;
import com.fenreren.compiler.ir.IrConstants;
import com.fenreren.compiler.ir.Local;
import com.fenreren.compiler.ir.Move;
import com.fenreren.compiler.ir.Operation;
import com.fenreren.compiler.ir.ReturnVoid;
import com.fenreren.loop.LoopNestOrdering;

/**
 * Example of the loop optimiser: builds the IR of {@code sum = 0; for (i = 0; i < n; i++) sum += a[4*i+8];},
 * prints it, optimises its loops and prints them and the IR again: {@code 4*i+8} becomes a variable set before the
 * loop and increased by 4 with {@code i}, which the loop test then compares with {@code 4*n+8}.
 */
public class LoopOptimizerExample implements IrConstants {

    public static void main(String[] args) {
        CodeUnit cu = countedLoop();
        System.out.println(cu);
        LoopNestOrdering loops = new LoopNestOrdering(cu);
        loops.solve();
        System.out.println(loops);
        System.out.println(cu);
    }

    // v0 = i, v1 = n, v2 = a, v3 = sum, v4 = 4*i, v5 = 4*i+8, v6 = a[4*i+8], v7 = i+1
    public static CodeUnit countedLoop() {
        CodeUnit cu = new CodeUnit();
        Local[] v = new Local[8];
        for (int k = 0; k < v.length; k++) {
            v[k] = new Local(cu.newLocalId(), TYPE_INT);
        }
        Block entry = new Block(cu.newBlockId()), body = new Block(cu.newBlockId()), end = new Block(cu.newBlockId());
        cu.entryBlock = entry;
        entry.statements.add(new Move(null, v[0], new Constant(TYPE_INT, 0)));
        entry.statements.add(new Move(null, v[3], new Constant(TYPE_INT, 0)));
        entry.setExit(new IfStatement(null, LE, v[1], new Constant(TYPE_INT, 0), end));
        entry.setNext(body);
        body.statements.add(new Operation(null, MUL, v[4], v[0], new Constant(TYPE_INT, 4)));
        body.statements.add(new Operation(null, ADD, v[5], v[4], new Constant(TYPE_INT, 8)));
        body.statements.add(new IndexedAccess(v[6], v[2], v[5]));
        body.statements.add(new Operation(null, ADD, v[3], v[3], v[6]));
        body.statements.add(new Operation(null, ADD, v[7], v[0], new Constant(TYPE_INT, 1)));
        body.statements.add(new Move(null, v[0], v[7]));
        body.setExit(new IfStatement(null, LT, v[0], v[1], body));
        body.setNext(end);
        end.setExit(new ReturnVoid());
        return cu;
    }
}
