package com.fenreren.soar.bytecode;

import com.fenreren.tree.model.MemberNode;

/**
 * A member of a class (field or method): what a class can be referenced by.
 */
public abstract class Referrer implements MemberNode {

	public RuntimeClass owner;
	public char[] name;
	public char[] descriptor;
	public int accessFlags;
	/** Offset of the member_info in the class file. */
	public int offset;
	public int slot;
	public int index;
	/** True when the member is reached from outside the application (main method, natives). */
	public boolean entryPoint;
	/** True when the member is written to the program's output. */
	public boolean included;

	public Referrer(RuntimeClass owner, char[] name, char[] descriptor, int accessFlags, int offset) {
		this.owner = owner;
		this.name = name;
		this.descriptor = descriptor;
		this.accessFlags = accessFlags;
		this.offset = offset;
	}

	public boolean isStatic() {
		return (accessFlags & 0x8) != 0;
	}

	public boolean isSynthetic() {
		return (accessFlags & 0x1000) != 0;
	}

	/** True for a package-private member (none of public, private, protected). */
	public boolean isStaticMethod() {
		return (accessFlags & 0x7) == 0;
	}

	/** True when calls bind without a virtual dispatch: static, private or final member, or final class. */
	public boolean hasDirectCall() {
		return (accessFlags & 0x1A) != 0 || owner.isFinal();
	}

	/** The mangled symbol of this member: owner, name and descriptor. */
	public String getSignature() {
		StringBuffer buffer = new StringBuffer(owner.getMangledName());
		buffer.append('_');
		RuntimeClass.appendMangled(buffer, name, 0, name.length);
		appendDescriptor(buffer);
		return buffer.toString();
	}

	/** Appends the descriptor mangled for a symbol name. */
	public void appendDescriptor(StringBuffer buffer) {
		buffer.append("__");
		for (int i = 0; i < descriptor.length; i++) {
			char c = descriptor[i];
			if (c == ')') {
				buffer.append('_');
			} else if (c == ';') {
				buffer.append("_2");
			} else if (c != '(') {
				RuntimeClass.appendMangled(buffer, descriptor, i, i + 1);
			}
		}
	}

	public String toDisplayString() {
		return owner.getExternalName() + '.' + new String(name) + new String(descriptor);
	}

	/** The cause given for the classes this member names. */
	public LoadingCause getOwnerReferrer() {
		return new ReferencedByCause(this);
	}

	public abstract String getKindName();

	public abstract String getKindLabel();

	public char[] getName() {
		return name;
	}

	public char[] getDescriptor() {
		return descriptor;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/** Only methods are visited. */
	public void accept(Visitor visitor) {
	}

	@Override
	public com.fenreren.tree.model.TreeNode getParent() {
		return owner;
	}

	@Override
	public String toString() {
		return toDisplayString();
	}
}
