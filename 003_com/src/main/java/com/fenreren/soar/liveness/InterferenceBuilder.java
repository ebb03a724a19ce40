package com.fenreren.soar.liveness;

import com.fenreren.soar.Environment;
import com.fenreren.soar.errors.UnsupportedOperation;
import com.fenreren.soar.ir.BasicBlock;
import com.fenreren.soar.ir.CodeAnalyzer;
import com.fenreren.soar.ir.MethodNode;
import com.fenreren.soar.ir.NodeVisitor;
import com.fenreren.soar.ir.nodes.Allocate;
import com.fenreren.soar.ir.nodes.Arithmetic;
import com.fenreren.soar.ir.nodes.Branch;
import com.fenreren.soar.ir.nodes.Call;
import com.fenreren.soar.ir.nodes.Cast;
import com.fenreren.soar.ir.nodes.Check;
import com.fenreren.soar.ir.nodes.Compare;
import com.fenreren.soar.ir.nodes.Constant;
import com.fenreren.soar.ir.nodes.Convert;
import com.fenreren.soar.ir.nodes.LabelNode;
import com.fenreren.soar.ir.nodes.Frame;
import com.fenreren.soar.ir.nodes.Goto;
import com.fenreren.soar.ir.nodes.Invoke;
import com.fenreren.soar.ir.nodes.Jump;
import com.fenreren.soar.ir.nodes.Length;
import com.fenreren.soar.ir.nodes.Load;
import com.fenreren.soar.ir.nodes.Lookup;
import com.fenreren.soar.ir.nodes.Move;
import com.fenreren.soar.ir.nodes.Operation;
import com.fenreren.soar.ir.nodes.Range;
import com.fenreren.soar.ir.nodes.Return;
import com.fenreren.soar.ir.nodes.Sequence;
import com.fenreren.soar.ir.nodes.Store;
import com.fenreren.soar.ir.nodes.Switch;
import com.fenreren.soar.ir.nodes.Table;
import com.fenreren.soar.ir.nodes.Test;
import com.fenreren.soar.ir.nodes.Bounds;
import com.fenreren.soar.ir.nodes.Value;
import com.fenreren.soar.ir.operands.ClassConst;
import com.fenreren.soar.ir.operands.LabelRef;
import com.fenreren.soar.ir.operands.Location;
import com.fenreren.soar.ir.operands.NamedValue;
import com.fenreren.soar.ir.operands.Operand;

/**
 * InterferenceBuilder is a {@link NodeVisitor} whose {@link #analyze} method is
 * given a CFG, resulting in a {@link InterferenceGraph} of live registers relative to CFG
 * operands, to be used in register allocation.
 */
public class InterferenceBuilder extends NodeVisitor implements CodeAnalyzer {

	/**
	 * Machine environment
	 */
	public Environment machine;

	/**
	 * InterferenceGraph being constructed.
	 */
	public InterferenceGraph graph;

	/**
	 * Analysis data to record live registers at {@link BasicBlock} starts,
	 * first index is {@link BasicBlock#index}, second dimension holds the live
	 * {@link Location}s, with {@code null} for free slots.
	 */
	public Location[][] blockLive;

	/**
	 * Live {@link Location}s, with {@code null} for free slots.
	 */
	public Location[] liveSet;

	/**
	 * Direct range information propagated with a basic block.
	 */
	public RegisterRange[] blockRanges;

	/**
	 * Direct range information currently propagated.
	 */
	public RegisterRange currentRange;

	/**
	 * Position of instruction being visited.
	 */
	public int position;

	/**
	 * Boolean to record register live intervals when in upward scan.
	 */
	public boolean recording;

	/**
	 * Cached negative usage count.
	 */
	public int[] cachedNegated;

	/**
	 * State of visit for each {@link BasicBlock} ({@link #STATE_NEW},
	 * {@link #STATE_ACTIVE}, {@link #STATE_REPEAT} or {@link #STATE_DONE}).
	 */
	public int[] visitState;

	/**
	 * First time basic block is analyzed. When first time, some events should
	 * not be recorded in {@link #graph} to avoid duplication.
	 */
	public boolean firstVisit;

	/**
	 * CFG under analysis.
	 */
	public MethodNode code;

	/**
	 * Basic block has not been seen yet.
	 */
	public static final int STATE_NEW = 0;

	/**
	 * Basic block is currently being managed in visit stack.
	 */
	public static final int STATE_ACTIVE = 1;

	/**
	 * Basic block will have to be revisited from a predecessor.
	 */
	public static final int STATE_REPEAT = 2;

	/**
	 * Basic block analysis is complete.
	 */
	public static final int STATE_DONE = 3;

	/**
	 * Constructor is given the machine environment.
	 * 
	 * @param machine
	 *            environment to be used during build.
	 */
	public InterferenceBuilder(Environment machine) {
		this.machine = machine;
	}

	/**
	 * Do a code scan to register uses and definitions.
	 * 
	 * @param code
	 *            common representation of function body.
	 */
	@Override
	public void analyze(MethodNode code) {

		int size = code.operands.length;
		this.code = code;
		graph = new InterferenceGraph(code, machine);

		// Allocate space for block states.
		allocateBlockState(code);

		// No basic block has been visited yet.
		visitState = new int[size];

		// Visit basic blocks in order, if possible.
		BasicBlock[] order = code.successors;
		for (int i = code.successorCount + 1; --i >= 0;) {
			initBlock(order[i]);
			analyzeBlock(order[i]);
		}

		// Visit remaining unordered blocks.
		for (int i = size; --i >= 0;) {
			if (visitState[i] == STATE_NEW) {
				BasicBlock block = code.operands[i];
				initBlock(block);
				analyzeBlock(block);
			}
		}

		// Release block state
		releaseBlockState();
	}

	/**
	 * Verify that every {@link BasicBlock} has been analyzed.
	 * 
	 * @param code
	 *            common representation of function body.
	 */
	public void verifyComplete(MethodNode code) {

		// Throws code 0x14 when any block is not DONE, including blocks never reached by either
		// loop in analyze.
		for (int i = code.operands.length; --i >= 0;) {
			if (this.visitState[i] != STATE_DONE)
				throw new UnsupportedOperation().withCode(0x14);
		}
	}

	/**
	 * Mark two {@link Location}s in an interference with each others.
	 * 
	 * @param r1
	 *            first {@link Location}.
	 * @param r2
	 *            second {@link Location}.
	 */
	public void addInterference(Location r1, Location r2) {
		graph.addEdge(r1.getIndex(), r2.getIndex());
	}

	/**
	 * Report a {@link RegisterRange} for given {@link Location}.
	 * 
	 * @param register
	 *            to associate range with.
	 * @param base
	 *            slot of base of first pair.
	 * @param width
	 *            number of slots in pair.
	 * @param counter
	 *            index of counter to use.
	 */
	public void addRange(Location register, int base, int width, int counter) {
		graph.addRange(register.getIndex(), base, width, counter);
	}

	// --------------------- control flow graph

	/**
	 * Analyze successors of a basic block if they have not been analyzed yet.
	 * This method scans basic blocks in a depth-first order.
	 * 
	 * @param block
	 *            basic block to analyze.
	 */
	@Override
	public void analyzeBlock(BasicBlock block) {

		// Each pass reloads the block's merged live state, so a repeated pass starts from
		// everything successors have reported so far.
		int[] states = visitState;
		do {
			position = block.getPosition();
			// Read before the state becomes ACTIVE, so only the very first pass over a block sees
			// true; repeated passes record no events and so add no duplicates to the graph.
			firstVisit = (states[block.number] == STATE_NEW);
			// Load block initial live state
			loadBlockState(block);

			// Mark block as active
			states[block.number] = STATE_ACTIVE;

			// Scan basic block in reverse order
			if (block.tail != null)
				block.tail.accept(this);
			block.sequence.accept(this);

			// Remember state
			RegisterRange savePending = currentRange;
			Location[] savedSet = liveSet;

			// Visit following block, if not done.
			BasicBlock next;
			// The implicit previous block is merged and analyzed only when merging actually
			// changed its recorded state; an unchanged merge stops the recursion.
			if ((next = block.implicitPrevious) != null && mergeBlockState(next))
				analyzeBlock(next);

			// Visit predecessors, if not done.
			BasicBlock[] predecessors;
			if ((predecessors = block.predecessors) != null) {
				int pindex = predecessors.length;

				while (--pindex >= 0) {

					// Restore live register set
					currentRange = savePending;
					liveSet = savedSet;

					BasicBlock pred = predecessors[pindex];
					int state = states[pred.number];

					// The predecessor is still on the visit stack, so it is not entered again
					// here; marking it REPEAT makes its own do-while loop run another pass with
					// the new live state.
					if (state == STATE_ACTIVE || state == STATE_REPEAT) {
						// Edge from an active block: unknown states when
						// initially
						// encountered, might be trouble if dependencies appear
						// in final analysis. Add marker to revisit predecessor
						// blocks if some dependency has been registered.
						if (mergeBlockState(pred))
							states[pred.number] = STATE_REPEAT;
					} else {
						// Edge from an unseen block
						if (mergeBlockState(pred))
							analyzeBlock(pred);
					}
				}
			}

			// Remember if some successor has an active status, as a sign that
			// the revisit loop has to continue.
		} while (states[block.number] == STATE_REPEAT);

		// Block is now complete.
		states[block.number] = STATE_DONE;
	}

	/**
	 * Compose register definition and use events. {@inheritDoc}
	 */
	@Override
	public void visit(Sequence sequence) {
		Operation[] items = sequence.items;
		for (int i = sequence.itemCount + 1; --i >= 0;)
			items[i].accept(this);
	}

	// --------------------- liveness

	/**
	 * When a {@link Location} is read, it becomes alive, and will interfere
	 * with every live {@link Location} to be found afterward.
	 */
	private void addLive(Location location) {
		// Scanning from the top down, pos ends on the lowest free slot; if the location is already
		// present the loop breaks, and nothing is added, so each location appears at most once.
		Location[] set = liveSet;
		int pos = -1;
		boolean found = false;

		for (int i = set.length; --i >= 0;) {
			Location b = set[i];
			if (b == null)
				pos = i;
			if (b == location) {
				found = true;
				break;
			}
		}
		if (!found) {
			// Live arrays start at length 4 and never shrink, so doubling always makes room, and
			// the first free slot after the copy is the old length.
			if (pos == -1) {
				pos = set.length;
				Location[] grown = new Location[set.length * 2];
				System.arraycopy(set, 0, grown, 0, set.length);
				set = liveSet = grown;
			}
			set[pos] = location;
		}
	}

	/**
	 * If a {@link Location} is written, it is out of life, and interferes with
	 * every {@link Location} alive.
	 */
	private void killLive(Location location) {

		Location[] set = liveSet;
		int pos = -1;

		// The written location interferes with every other live entry, including itself only if
		// another entry is the same object, which addLive prevents.
		for (int i = set.length; --i >= 0;) {
			Location b = set[i];
			if (b == location)
				pos = i;
			else if (b != null)
				addInterference(location, b);
		}
		// When a range is being propagated, make current register interfere
		// with its links.
		if (currentRange != null && location != currentRange.register)
			addRange(location, currentRange.base, currentRange.width, currentRange.step);
		// Cleared last, after the interferences are added, so the dead slot can be reused by a
		// later addLive.
		if (pos != -1)
			set[pos] = null;
	}

	/**
	 * If a live {@link Location} is written, it interferes with every other
	 * live {@link Location}; it stays alive.
	 */
	private void interfereLive(Location location) {

		Location[] set = liveSet;
		int rpos = -1;

		for (int i = set.length; --i >= 0;) {
			Location b = set[i];
			if (b == location) {
				rpos = i;
				break;
			}
		}
		// A location that is not live gains no interferences and is not made live.
		if (rpos == -1)
			return;
		for (int i = set.length; --i >= 0;) {
			Location b;
			if (i != rpos && (b = set[i]) != null)
				addInterference(location, b);
		}
	}

	// --------------------- instructions

	/**
	 * Default action when visiting a {@link Location}. {@inheritDoc}
	 */
	@Override
	public void visitLocation(Location location) {
		Node u = graph.nodes[location.getIndex()];

		// Track register usage
		u.weight += position;

		// Track register life
		if (recording)
			addLive(location);
		else
			killLive(location);
	}

	/**
	 * A {@link LabelRef} is a reference to a unique {@link Location}. {@inheritDoc}
	 */
	@Override
	public void visitLabelRef(LabelRef ref) {
		ref.resolve().accept(this);
	}

	// --------------------- constants

	/**
	 * Default visitable has no effects.
	 * {@inheritDoc}
	 */
	@Override
	public void visitConstant(com.fenreren.soar.ir.operands.Constant constant) {
		// ignored
	}

	/**
	 * Default visitable has no effects.
	 * {@inheritDoc}
	 */
	@Override
	public void visitNamedValue(NamedValue value) {
		// ignored
	}

	/**
	 * Default visitable has no effects.
	 * {@inheritDoc}
	 */
	@Override
	public void visitClassConst(ClassConst classConst) {
		// ignored
	}

	// --------------------- block liveness state

	/**
	 * Allocate space for block state information, indexed by
	 * {@link BasicBlock#index}.
	 * 
	 * @param code
	 *            provides the number of blocks.
	 * @see #releaseBlockState()
	 */
	public void allocateBlockState(MethodNode code) {
		blockLive = new Location[code.operands.length][];
		blockRanges = new RegisterRange[code.operands.length];
	}

	/**
	 * Initialize register state of a {@link BasicBlock}.
	 * 
	 * @param block
	 *            {@link BasicBlock} being initialized.
	 */
	public void initBlock(BasicBlock block) {
		// A fresh state replaces whatever was merged into this block before, and the first slot is
		// reserved for code.range when the method is mismatched.
		blockLive[block.number] = new Location[4];
		if (code.method.isMismatched(machine))
			blockLive[block.number][0] = code.range.resolve();
	}

	/**
	 * Load register state into live set for given {@link BasicBlock}. State
	 * array is cloned for further modification.
	 * 
	 * @param block
	 *            block whose state should be loaded.
	 */
	public void loadBlockState(BasicBlock block) {
		int size;
		Location[] src = blockLive[block.number];
		// Copied so that scanning the block never alters the recorded entry state, which
		// mergeBlockState compares against.
		liveSet = new Location[size = src.length];
		System.arraycopy(src, 0, liveSet, 0, size);
		currentRange = blockRanges[block.number];
	}

	/**
	 * Merge register state from {@link #liveSet} into currently recorded
	 * register state, to represent needs of successor basic blocks.
	 * 
	 * @param block
	 *            block whose state may be updated.
	 * @return {@code true} if state was changed, {@code false} otherwise.
	 */
	public boolean mergeBlockState(BasicBlock block) {

		Location[] live = liveSet;
		Location[] ref = blockLive[block.number];
		boolean diff = false;

		// Merge liveness information from #liveSet.
		if (ref == null) {
			Location[] save;
			save = new Location[live.length];
			System.arraycopy(live, 0, save, 0, live.length);
			blockLive[block.number] = ref = save;
			diff = true;
		} else {
			int i, r;

			for (i = live.length; --i >= 0;) {
				Location b = live[i];

				if (b != null) {
					int avail = -1;
					Location a;

					for (r = ref.length; --r >= 0;) {
						if ((a = ref[r]) == null)
							avail = r;
						else if (a == b)
							break;
					}
					// r < 0 means the location was not found; avail then holds the lowest free
					// slot, or -1 when the array is full.
					if (r < 0) {
						if (avail == -1) {
							Location[] grown = new Location[ref.length * 2];
							System.arraycopy(ref, 0, grown, 0, ref.length);
							avail = ref.length;
							blockLive[block.number] = ref = grown;
						}
						ref[avail] = b;
						diff = true;
					}
				}
			}
		}

		// Merge range information from currentRange
		RegisterRange old = currentRange, now = blockRanges[block.number], next;
		boolean nd = false;
		if (old == null)
			// the recorded range is kept
			next = now;
		else if (now == null)
			next = old;
		else if (!old.matches(now))
			throw new UnsupportedOperation().withCode(0x41);
		else
			next = now; // same
		// now differs from next only when no range was recorded and one is now propagated.
		if (now != next) {
			nd = true;
			blockRanges[block.number] = next;
		}

		return diff || nd;
	}

	/**
	 * Release memory used to record block states.
	 */
	public void releaseBlockState() {
		blockLive = null;
		blockRanges = null;
	}

	// --------------------- cfg instructions

	/**
	 * The test operand is visited as a definition, both branches as uses.
	 * {@inheritDoc}
	 */
	@Override
	public void visit(Jump jump) {
		recording = false;
		jump.to.accept(this);
		recording = true;
		jump.from.accept(this);
		jump.operand.accept(this);
	}

	/**
	 * The operand is visited as a definition, the target as a use.
	 * {@inheritDoc}
	 */
	@Override
	public void visit(Test test) {
		recording = false;
		test.location.accept(this);
		recording = true;
		test.operand.accept(this);
	}

	// --------------------- expressions

	/**
	 * A {@code Length} reads its source and writes its destination.
	 * 
	 * Unless the machine lets destination and source kinds overlap, the source
	 * is detached from the set of live {@link Location}s while the
	 * destination is visited.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void visit(Length length) {

		int cookie = -1;
		Location cleared = null, dl;
		Operand source = length.array;
		Location destination = length.location;

		// When kinds cannot overlap, the source is cleared from the live set while the destination
		// is defined, so the write adds no interference between source and destination.
		boolean swap = machine.overlaps(destination.type, source.type);
		if (!swap && !machine.hasPairs()) {
			// kinds 10 and 11 are handled as overlapping without pairs
			if (destination.type == 10 && source.type == 11)
				swap = true;
		}
		if (!source.isConstant() && !swap) {
			cleared = ((Location) source).resolve();

			// Clear live bit for value being read
			for (cookie = liveSet.length; --cookie >= 0;) {
				if ((dl = liveSet[cookie]) != null && dl == cleared)
					break;
			}
			// cookie stays -1 when the source was not live or nothing was cleared, so nothing is
			// restored below.
			if (cookie >= 0) {
				liveSet[cookie] = null;
			}
		}

		// Report definitions first
		recording = false;
		destination.accept(this);

		if (cookie >= 0) {
			// The source goes back into its old slot before the uses are recorded, so addLive
			// finds it and does not add it twice.
			liveSet[cookie] = cleared;
		}

		// Then record uses
		recording = true;
		source.accept(this);

		// The event pairs the source with the destination only in the case where their
		// interference was skipped above.
		if (firstVisit && !source.isConstant() && !swap) {
			Event ev = new Event();
			ev.setUsed(((Location) source).getIndex());
			ev.setDefined(destination.getIndex());
			ev.position = position;
			graph.addEvent(ev);
		}
	}

	/**
	 * A {@code Move} visits its operand as a definition.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void visit(Move move) {
		recording = false;
		move.target.accept(this);
	}

	/**
	 * Default visitable has no effects.
	 * {@inheritDoc}
	 */
	@Override
	public void visit(Value value) {
		// ignored
	}

	/**
	 * A {@code Constant} is a unary operation op1 -> c, that writes op1 without
	 * a read of any kind.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void visit(Constant constant) {

		if (firstVisit) {
			Event ev = new Event();
			ev.setUsedAt(0, machine.slotIndex(constant.location.type));
			ev.setDefined(constant.location.getIndex());
			ev.position = position;
			graph.addEvent(ev);
		}

		// The destination is defined here
		recording = false;
		constant.location.accept(this);

		// All counts are zero, so every live register is reported at slot 0 of its counter.
		int[] dummy = new int[machine.slotCount()];
		for (int i = dummy.length; --i >= 0;)
			dummy[i] = 0;

		addLiveCounts(dummy);
	}

	/**
	 * A {@code Compare} reads its operand.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void visit(Compare compare) {
		recording = true;
		compare.left.accept(this);
	}

	/**
	 * A {@code Range} reads both of its bounds.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void visit(Range range) {
		recording = true;
		range.low.accept(this);
		range.high.accept(this);
	}

	/**
	 * Default visitable has no effects.
	 * {@inheritDoc}
	 */
	@Override
	public void visit(LabelNode field) {
		// ignored
	}

	/**
	 * An {@code Allocate} defines its length operand and reads its value.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void visit(Allocate allocate) {
		recording = false;
		allocate.location.accept(this);
		recording = true;
		allocate.operand.accept(this);
	}

	/**
	 * An {@code Invoke} defines its receiver and reads its arguments.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void visit(Invoke invoke) {
		recording = false;
		invoke.location.accept(this);
		recording = true;
		invoke.receiver.accept(this);
	}

	/**
	 * A {@code Return} defines its input, and reads its output and its
	 * operands, which are mapped onto successive slots from the current counts.
	 * {@inheritDoc}
	 */
	@Override
	public void visit(Return ret) {

		// A copy of the frame counts, so that advancing the slots below never changes
		// node.frame.counts.
		int[] crange = snapshotCounts(ret);

		// Input is defined here
		Location input = ret.altLocation;

		if (input != null) {
			recording = false;
			input.accept(this);

			int b = machine.slotIndex(input.type), m = machine.slotSize(input.type);

			// Reflect interference induced with other live registers.
			interfereOthers(input, crange[b], m, b);

			// Record event
			if (firstVisit) {
				Event ev = new Event();
				ev.setDefined(input.getIndex());
				ev.setUsedAt(crange[b], b);
				ev.position = position;
				graph.addEvent(ev);
			}
		}

		// Record live registers at the current counts.
		recording = true;
		addLiveCounts(crange);

		// Output is used, and may start a register range to be propagated.
		Location output = ret.location;
		if (output != null) {
			output.accept(this);
			// Only a tail return starts a range to be propagated to predecessors; any other return
			// with an output drops the current range.
			if (ret.tail) {
				int b = machine.slotIndex(output.type), m = machine.slotSize(output.type);
				currentRange = new RegisterRange(ret.location, crange[b], m, b);
			} else
				currentRange = null;
		}

		// Record other local operands
		visitOperands(ret);

		// Interfere output with other live registers.
		Location copy = ret.location;
		if (copy != null) {
			int b = machine.slotIndex(copy.type), m = machine.slotSize(copy.type);

			// Reflect interference induced with other live registers.
			interfereOthers(copy, crange[b], m, b);

			if (firstVisit) {
				// Create an output event
				Event ev = new Event();
				ev.setDefinedAt(crange[b], b);
				ev.setUsed(copy.getIndex());
				graph.addEvent(ev);
			}

			// Account for usage
			crange[b] += machine.slotSize(copy.type);
		}

		// Record local operands
		for (Operand u : ret.operands) {

			int b = machine.slotIndex(u.type), m = machine.slotSize(u.type);

			// Reflect interference induced with other live registers.
			interfereOthers(u, crange[b], m, b);

			if (!u.isConstant() && firstVisit) {
				// Create an output event
				Event ev = new Event();
				ev.setDefinedAt(crange[b], b);
				ev.setUsed(((Location) u).getIndex());
				graph.addEvent(ev);
			}
			crange[b] += m;
		}

	}

	/**
	 * Visit the operands of a {@link Return}. Input and output are processed
	 * inside method {@link #visit(Return)}.
	 */
	protected void visitOperands(Return ret) {
		for (Operand u : ret.operands)
			u.accept(this);
	}

	/**
	 * Report current live registers to the graph at the given counts.
	 * 
	 * @param ranges
	 *            current counts, indexed by counter.
	 */
	private void addLiveCounts(int[] ranges) {
		Location[] s = liveSet;
		for (int i = s.length; --i >= 0;) {
			Location c = s[i];
			if (c != null) {
				// Find positional data for register
				int chain = machine.slotIndex(c.type);
				int u = ranges[chain];
				int w = c.getIndex();
				graph.recordLive(u, w, chain);
			}
		}
	}

	/**
	 * Establish an interference relationship from a range of slots used by an
	 * operand with any live {@link Location} it can meet in the
	 * {@link #liveSet}.
	 * 
	 * @param operand
	 *            operand to be treated.
	 * @param u
	 *            base slot of the operand.
	 * @param m
	 *            number of slots in operand.
	 * @param counter
	 *            index of counter to use.
	 */
	private void interfereOthers(Operand operand, int u, int m, int counter) {

		// Handle label references.
		if (operand.isLabel())
			operand = ((LabelRef) operand).resolve();

		Location c;
		for (int i = liveSet.length; --i >= 0;) {
			if ((c = liveSet[i]) != null && c != operand) {
				addRange(c, u, m, counter);
			}
		}
	}

	/**
	 * A {@code Store} reads its address and its value.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void visit(Store store) {
		recording = true;
		store.object.accept(this);
		store.value.accept(this);
	}

	/**
	 * A {@code Lookup} reads its key.
	 * {@inheritDoc}
	 */
	@Override
	public void visit(Lookup lookup) {
		recording = true;
		lookup.operand.accept(this);
	}

	/**
	 * A {@code Frame} makes its locals interfere with live registers and, on
	 * first visit, records events and ranges for its result and locals.
	 */
	@Override
	public void visit(Frame frame) {

		int i, lcount = frame.parameters.length;
		InterferenceGraph g = graph;
		// Interference with locals is added on every pass, because the live set can grow between
		// passes; the events and ranges below are added only once.
		Event ev;

		// Interfere locals with live registers
		for (recording = false, i = 0; i < lcount; i++)
			interfereLive(frame.parameters[i].resolve());

		if (!firstVisit)
			return;

		// Query usage stack
		int[] ulocs = code.getUsage(machine, false), boot;
		// Usage counts are negated, so slots run upward from a negative base; boot keeps that base
		// while ulocs advances.
		for (i = ulocs.length; --i >= 0;)
			ulocs[i] = -ulocs[i];
		boot = ulocs.clone();

		// Process general return
		Location result = frame.returnValue;
		if (result != null) {

			int chain = machine.slotIndex(result.type);

			ev = new Event();
			ev.fixed = true;
			int rs = result.getIndex();
			ev.setDefined(rs);
			ev.setUsedAt(ulocs[chain], chain);
			ev.position = position;
			g.addEvent(ev);
			// The width covers the slots taken between the base and the current count in this
			// counter.
			int len = ulocs[chain] - boot[chain];
			g.addRange(rs, boot[chain], len, chain);

			// Go on with machine stack change, 'result' is after the frame.
			ulocs[chain] += machine.slotSize(result.type);
			len = ulocs[chain];
			// A range past the frame is added only once the counter has risen above zero; for
			// example a usage of 3 gives a base of -3, and one slot of size 1 moves the count to
			// -2, which adds no such range.
			if (len > 0) {
				g.addRange(rs, ulocs[chain], -len, chain);
			}
		}

		// Process registers
		for (i = 0; i < lcount; i++) {
			int chain;
			Location loc;
			ev = new Event();
			Location value = frame.parameters[i];

			// Use live counts to tell which positions have to be residual after
			// this register, and interfere all of them.
			chain = machine.slotIndex(value.type);
			loc = value;
			int len = loc.getIndex();
			ev.setDefined(len);
			ev.setUsedAt(ulocs[chain], chain);
			g.addEvent(ev);
			g.addRange(len, boot[chain], ulocs[chain] - boot[chain], chain);

			// Go on with execution: have register be alive beyond entry point.
			ulocs[chain] += machine.slotSize(value.type);
			len = ulocs[chain];
			if (len > 0) {
				g.addRange(loc.getIndex(), ulocs[chain], -len, chain);
			}
		}
	}

	/**
	 * A {@code Call} reads its operand.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void visit(Call call) {
		recording = true;
		call.operand.accept(this);
	}

	/**
	 * A {@code Check} reads its operand.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void visit(Check check) {
		recording = true;
		check.operand.accept(this);
	}

	/**
	 * An {@link Arithmetic} visits its operand as a definition.
	 * {@inheritDoc}
	 */
	@Override
	public void visit(Arithmetic arithmetic) {
		recording = false;
		arithmetic.result.accept(this);
	}

	/**
	 * A {@code Load} visits its address as a definition and its result as a
	 * use. {@inheritDoc}
	 */
	@Override
	public void visit(Load load) {
		recording = false;
		load.location.accept(this);
		recording = true;
		load.operand.accept(this);
	}

	/**
	 * A {@code Table} defines its selector, and reads its entries, which are
	 * mapped onto successive slots from the current counts.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void visit(Table table) {
		recording = false;
		table.location.accept(this);

		// Map output onto table entries
		Operand[] set = table.targets;

		// Counts at activation start
		int[] counts = snapshotCounts(table);

		// Add live registers to graph
		addLiveCounts(counts);

		for (Operand u : set) {
			int b = machine.slotIndex(u.type), m = machine.slotSize(u.type);
			interfereOthers(u, counts[b], m, b);
			if (firstVisit && !u.isConstant()) {
				// Create and send output event
				Event ev = new Event();
				ev.setDefinedAt(counts[b], b);
				ev.setUsed(((Location) u).getIndex());
				ev.position = position;
				graph.addEvent(ev);
			}

			// Next are above current
			counts[b] += m;
		}
		recording = true;
		for (int i = set.length; --i >= 0;)
			set[i].accept(this);
	}

	/**
	 * A {@code Branch} defines its condition and reads its targets.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void visit(Branch branch) {
		recording = false;
		branch.location.accept(this);
		recording = true;
		if (branch.right != null)
			branch.right.accept(this);
		branch.left.accept(this);
	}

	/**
	 * A {@code Goto} reads its three operands. {@inheritDoc}
	 */
	@Override
	public void visit(Goto node) {
		recording = true;
		node.from.accept(this);
		node.operand.accept(this);
		node.otherOperand.accept(this);
	}

	/**
	 * A {@code Convert} reads its optional operand.
	 * {@inheritDoc}
	 */
	@Override
	public void visit(Convert convert) {

		recording = true;
		Location operand = convert.location;
		if (operand != null) {
			operand.accept(this);
			if (firstVisit) {
				int[] c = negatedCounts();
				int b = machine.slotIndex(operand.type);
				Event ev = new Event();
				ev.setUsed(operand.getIndex());
				ev.setDefinedAt(c[b], b);
				ev.position = position;
				graph.addEvent(ev);
			}
		}
	}

	// --------------------- unary operations

	/**
	 * Perform a visit.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void visit(Bounds tableSwitch) {
		recording = true;
		tableSwitch.operand.accept(this);
	}

	@Override
	public void visit(Cast cast) {
		recording = true;
		cast.operand.accept(this);
	}

	/**
	 * Provide counts at activation start from a previous event, or build an
	 * initial set if no such event has been registered yet.
	 */
	public int[] snapshotCounts(Switch node) {
		int[] counts;
		// Without a frame every counter starts at zero.
		if (node.frame == null) {
			counts = new int[machine.slotCount()];
		} else {
			counts = node.frame.counts.clone();
		}
		return counts;
	}

	/**
	 * Provide negated counts, cached in instance variable.
	 */
	public int[] negatedCounts() {
		// The usage is fetched and negated once; later calls return the same array, so callers
		// must not change it.
		if (cachedNegated == null) {
			int[] uc;
			// Negated in place, so cachedNegated holds the negated counts from the first call
			// onward.
			uc = cachedNegated = code.getUsage(machine, true);
			for (int i = uc.length; --i >= 0;)
				uc[i] = -uc[i];
		}
		return cachedNegated;
	}
}
