package com.fenreren.soar.ir;

import com.fenreren.soar.bytecode.MethodTranslator;
import com.fenreren.soar.errors.ErrorCodes;
import com.fenreren.soar.errors.TranslationException;
import com.fenreren.soar.ir.nodes.Length;
import com.fenreren.soar.ir.operands.Location;
import com.fenreren.soar.ir.operands.Operand;

/**
 * The {@code OperandStack} class emulates the stack present on the JVM.
 */
public class OperandStack implements ErrorCodes {

	/** The default capacity of the underlying {@code Operand} array. */
	public static final int DEFAULT_CAPACITY = 4;

	/** Temporary space allocator */
	public MethodTranslator allocator;

	/** The {@code Operand} array which hosts pushed elements. */
	public Operand[] stack;

	/** The index of the top element of this stack. */
	public int top;

	/** Basic Block to which this stack belongs */
	public BasicBlock block;

	/**
	 * Constructs a new {@code OperandStack} with the default initial capacity of 4.
	 */
	public OperandStack(MethodTranslator alloc) {
		this(DEFAULT_CAPACITY, alloc);
	}

	/**
	 * Constructs a new {@code OperandStack} with the specified initial capacity.
	 *
	 * @param size the initial capacity.
	 */
	public OperandStack(int size, MethodTranslator alloc) {
		stack = new Operand[size];
		top = -1;
		allocator = alloc;
	}

	/**
	 * The array is cloned so that pushes and pops on either stack leave the other's slots alone.
	 * The Operand objects, the allocator and the block are shared.
	 */
	public OperandStack(OperandStack model) {
		allocator = model.allocator;
		top = model.top;
		stack = model.stack.clone();
		block = model.block;
	}

	/**
	 * Tests if this stack is empty.
	 *
	 * @return {@code true} if and only if this stack contains no items; {@code false} otherwise.
	 */
	public boolean isEmpty() {
		return top == -1;
	}

	/**
	 * Pushes an {@code Operand} onto the top of this stack.
	 *
	 * @param operand the {@code Operand} to push.
	 */
	public void push(Operand operand) {
		try {
			// top is already incremented when the store fails, so the fallback writes straight to
			// stack[top]. Example: with length 4 and top 3, a push sets top to 4, the store
			// throws, the array grows to 8 and the operand goes to stack[4].
			stack[++top] = operand;
		} catch (ArrayIndexOutOfBoundsException e) {
			int size = stack.length;
			Operand[] newa = new Operand[size + DEFAULT_CAPACITY];
			System.arraycopy(stack, 0, newa, 0, size);
			stack = newa;
			stack[top] = operand;
		}
	}

	/**
	 * Removes the {@code Operand} at the top of this stack and returns that
	 * {@code Operand} as the value of this function.
	 *
	 * @return the {@code Operand} at the top of this stack.
	 */
	public Operand pop() {
		// The stack must not be empty; at top -1 this throws ArrayIndexOutOfBoundsException.
		return stack[top--];
	}

	/**
	 * Pops one double-word operand or two single-word operands,
	 * copying each popped operand into a new temporary.
	 *
	 * @param block the current basic block
	 * @param start the start program counter
	 */
	public void emitPop2(BasicBlock block, int start) {
		// The copies are added to the block but never pushed, so the popped values leave the
		// stack.
		Operand op2 = pop();
		Location copy = allocator.newTemp(op2.type);
		block.add(new Length(copy, op2, start));
		if (op2.getSize() == 1) { // a pair
			Operand op1 = pop();
			if (op1.getSize() != 1)
				throw new TranslationException().withCode(307, allocator.frame);
			copy = allocator.newTemp(op1.type);
			block.add(new Length(copy, op1, start));
		}
	}

	/**
	 * Swaps the two single-word values on top of the stack.
	 */
	public void swap() {
		// On a size mismatch both operands have already been popped, so the stack is two entries
		// shorter when the exception is thrown.
		Operand op2 = pop();
		Operand op1 = pop();
		if (op2.getSize() == 1 && op1.getSize() == 1) {
			push(op2);
			push(op1);
		} else
			throw new TranslationException().withCode(308, allocator.frame);
	}

	/**
	 * Duplicates the last Operand on this stack.
	 *
	 * @param block the current basic block
	 * @param start the start program counter
	 */
	public void emitDuplicate(BasicBlock block, int start) {
		// The second temp is copied from the first, not from the operand, so the operand is read
		// once and the two slots hold distinct locations. Example: [x] becomes [t1, t2] with t1 =
		// x and t2 = t1.
		Operand operand = pop();
		Location copy = allocator.newTemp(operand.type);
		push(copy);
		block.add(new Length(copy, operand, start));
		Location first = copy;
		copy = allocator.newTemp(operand.type);
		push(copy);
		block.add(new Length(copy, first, start));
	}

	/**
	 * Duplicates the top single-word Operand and inserts the copy below
	 * the second single-word Operand.
	 *
	 * @param block the current basic block
	 * @param start the start program counter
	 */
	public void emitDupX1(BasicBlock block, int start) {
		// With a on top of b, [b, a] becomes [a', b, a''], and a'' is copied from a'.
		Operand op1 = pop();
		Operand op2 = pop();
		if (op1.getSize() != 1 || op2.getSize() != 1)
			throw new TranslationException().withCode(300, allocator.frame);
		Location copy = allocator.newTemp(op1.type);
		push(copy);
		block.add(new Length(copy, op1, start));
		Location first = copy;
		push(op2);
		copy = allocator.newTemp(op1.type);
		push(copy);
		block.add(new Length(copy, first, start));
	}

	/**
	 * Duplicates the top single-word Operand and inserts the copy below
	 * the next two words.
	 *
	 * @param block the current basic block
	 * @param start the start program counter
	 */
	public void emitDupX2(BasicBlock block, int start) {
		Operand op1 = pop();
		Operand op2 = pop();
		if (op1.getSize() != 1)
			throw new TranslationException().withCode(301, allocator.frame);
		// A two-word op2 fills both lower words: [v, a] becomes [a', v, a''].
		if (op2.getSize() == 2) {
			Location copy = allocator.newTemp(op1.type);
			push(copy);
			block.add(new Length(copy, op1, start));
			Location first = copy;
			push(op2);
			copy = allocator.newTemp(op1.type);
			push(copy);
			block.add(new Length(copy, first, start));
			return;
		}
		// Three one-word values: [c, b, a] becomes [a', c, b, a''].
		Operand op3 = pop();
		if (op3.getSize() != 1)
			throw new TranslationException().withCode(302, allocator.frame);
		Location copy = allocator.newTemp(op1.type);
		push(copy);
		block.add(new Length(copy, op1, start));
		Location first = copy;
		push(op3);
		push(op2);
		copy = allocator.newTemp(op1.type);
		push(copy);
		block.add(new Length(copy, first, start));
	}

	/**
	 * Duplicates the top two words of this stack.
	 *
	 * @param block the current basic block
	 * @param start the start program counter
	 */
	public void emitDup2(BasicBlock block, int start) {
		Operand op1 = pop();
		Operand op2;
		// A two-word top is duplicated as a single entry. For a one-word pair, [b, a] becomes [b',
		// a', b'', a''], and each second copy is read from the first.
		if (op1.getSize() != 1) {
			Location copy = allocator.newTemp(op1.type);
			push(copy);
			block.add(new Length(copy, op1, start));
			Location first = copy;
			copy = allocator.newTemp(op1.type);
			push(copy);
			block.add(new Length(copy, first, start));
		} else {
			op2 = pop();
			if (op2.getSize() != 1)
				throw new TranslationException().withCode(306, allocator.frame);
			Location copy2 = allocator.newTemp(op2.type);
			push(copy2);
			block.add(new Length(copy2, op2, start));

			Location copy1 = allocator.newTemp(op1.type);
			push(copy1);
			block.add(new Length(copy1, op1, start));

			Location dup2 = allocator.newTemp(op2.type);
			push(dup2);
			block.add(new Length(dup2, copy2, start));

			Location dup1 = allocator.newTemp(op1.type);
			push(dup1);
			block.add(new Length(dup1, copy1, start));
		}
	}

	/**
	 * Duplicates the top two words and inserts the copies below the third word.
	 *
	 * @param block the current basic block
	 * @param start the start program counter
	 */
	public void emitDup2X1(BasicBlock block, int start) {
		Operand m = pop();
		Operand n = pop();
		// n must be one word in both forms.
		if (n.getSize() != 1)
			throw new TranslationException().withCode(303, allocator.frame);
		Operand o;
		// Two-word m: [n, m] becomes [m', n, m'']. Otherwise [o, n, m] becomes [n', m', o, n'',
		// m''].
		if (m.getSize() == 2) {
			Location copy = allocator.newTemp(m.type);
			push(copy);
			block.add(new Length(copy, m, start));
			Location copym = copy;
			push(n);
			copy = allocator.newTemp(m.type);
			push(copy);
			block.add(new Length(copy, copym, start));
		} else {
			o = pop();
			if (o.getSize() != 1)
				throw new TranslationException().withCode(304, allocator.frame);

			Location copy = allocator.newTemp(n.type);
			push(copy);
			block.add(new Length(copy, n, start));
			Location copyn = copy;

			copy = allocator.newTemp(m.type);
			push(copy);
			block.add(new Length(copy, m, start));
			Location copym = copy;

			push(o);
			copy = allocator.newTemp(n.type);
			push(copy);
			block.add(new Length(copy, copyn, start));

			copy = allocator.newTemp(m.type);
			push(copy);
			block.add(new Length(copy, copym, start));
		}
	}

	/**
	 * Duplicates the top two words and inserts the copies below the fourth word.
	 *
	 * @param block the current basic block
	 * @param start the start program counter
	 */
	public void emitDup2X2(BasicBlock block, int start) {
		// Every form ends with copies of the top two words placed below the lower words and again
		// on top. All size errors use code 305.
		Operand op1 = pop();
		Operand op2 = pop();

		if (op1.getSize() == 2) {
			// [op2, op1] becomes [op1', op2, op1''].
			if (op2.getSize() == 2) {
				Location copy = allocator.newTemp(op1.type);
				push(copy);
				block.add(new Length(copy, op1, start));
				Location copy1 = copy;
				push(op2);
				copy = allocator.newTemp(op1.type);
				push(copy);
				block.add(new Length(copy, copy1, start));
			} else {
				// [op3, op2, op1] becomes [op1', op3, op2, op1''].
				Operand op3 = pop();
				if (op3.getSize() != 1)
					throw new TranslationException().withCode(305, allocator.frame);

				Location copy = allocator.newTemp(op1.type);
				push(copy);
				block.add(new Length(copy, op1, start));
				Location copy1 = copy;
				push(op3);
				push(op2);
				copy = allocator.newTemp(op1.type);
				push(copy);
				block.add(new Length(copy, copy1, start));
			}
		} else {
			// op3 is popped before op2's size is checked. A two-word op3 gives [op3, op2, op1]
			// becoming [op2', op1', op3, op2'', op1''].
			Operand op3 = pop();
			if (op2.getSize() != 1)
				throw new TranslationException().withCode(305, allocator.frame);
			if (op3.getSize() == 2) {
				Location copy = allocator.newTemp(op2.type); // 1
				push(copy);
				block.add(new Length(copy, op2, start));
				Location copy2 = copy;

				copy = allocator.newTemp(op1.type);          // 2
				push(copy);
				block.add(new Length(copy, op1, start));
				Location copy1 = copy;

				push(op3);
				copy = allocator.newTemp(op2.type);          // 3
				push(copy);
				block.add(new Length(copy, copy2, start));

				copy = allocator.newTemp(op1.type);          // 4
				push(copy);
				block.add(new Length(copy, copy1, start));
			} else {
				// Four one-word values: [op4, op3, op2, op1] becomes [op2', op1', op4, op3, op2'',
				// op1''].
				Operand op4 = pop();
				if (op4.getSize() != 1)
					throw new TranslationException().withCode(305, allocator.frame);

				Location copy = allocator.newTemp(op2.type);
				push(copy);
				block.add(new Length(copy, op2, start));
				Location copy2 = copy;

				copy = allocator.newTemp(op1.type);
				push(copy);
				block.add(new Length(copy, op1, start));
				Location copy1 = copy;

				push(op4);
				push(op3);
				copy = allocator.newTemp(op2.type); // 3
				push(copy);
				block.add(new Length(copy, copy2, start));

				copy = allocator.newTemp(op1.type); // 4
				push(copy);
				block.add(new Length(copy, copy1, start)); // 4
			}
		}
	}

	public OperandStack copy() {
		return new OperandStack(this);
	}
}
