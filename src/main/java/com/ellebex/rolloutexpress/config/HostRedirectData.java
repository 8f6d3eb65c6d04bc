/*
 * Holds where a component reference is redirected: an optional target-name token, a root flag and
 * a count of parent steps. It renders them inside parentheses. A transform copies the object only
 * when a target name exists, then replaces the token on that copy.
 */
package com.ellebex.rolloutexpress.config;

import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;

class HostRedirectData implements Cloneable {
    private Token mTargetName;

    public HostRedirectData(Token targetName) {
        mTargetName = targetName;
    }

    public Token getTargetName() {
        return mTargetName;
    }

    private boolean mIsRootRedirect = false;
    public boolean isRootRedirect() {
        return mIsRootRedirect;
    }
    void setRootRedirect(boolean isRootRedirect) {
        mIsRootRedirect = isRootRedirect;
    }

    private int mNumParentRedirects = 0;
    public int getNumParentRedirects() {
        return mNumParentRedirects;
    }
    void addParentRedirect() {
        mNumParentRedirects++;
    }

    public void validate(VariableSettingsSource vars,
                         ValidationContext ctx,
                         Caller container)
            throws ConfigGenException {
        if(getTargetName() != null) {
            getTargetName().validate(vars, ctx, container);
        }
    }

    public String toString() {
	StringBuffer result = new StringBuffer();
	toStringBuffer(result);
	return result.toString();
    }

    public void toStringBuffer(StringBuffer buf) {
	buf.append("(");
	// The length before the target is kept so targetLength shows whether the target wrote
	// anything, which chooses between the bare form and the '/'-joined form.
	int preTgtLength = buf.length();
	if(mTargetName != null) {
	    mTargetName.toStringBuffer(buf);
	}
	int targetLength = buf.length() - preTgtLength;
	// Examples: root with no target gives "(/)" and root with target h gives "(h//)". Two parents
	// with no target give "(../..)" and one parent with target h gives "(h/..)". The root flag
	// takes precedence over the parent count.
	if(isRootRedirect()) {
	    buf.append((targetLength == 0) ? "/" : "//");
	}
	else {
	    int numParents = getNumParentRedirects();
	    if(numParents > 0) {
		buf.append((targetLength == 0) ? ".." : "/..");
	    }
	    while(numParents > 1) {
		buf.append("/..");
		numParents--;
	    }
	}
	buf.append(")");
    }


    protected Object clone() {
	try {
	    return super.clone();
	}
	catch(CloneNotSupportedException e) {
	    throw new InternalError(); // should never happen
	}
    }

    void accept(TokenVisitor v) throws Exception {
        v.visit(getTargetName());
    }

    HostRedirectData accept(TokenTransformer t) throws Exception {
        HostRedirectData result = t.clone(this);
        result.mTargetName = t.transform(result.getTargetName());
        return result;
    }

 
    HostRedirectData cloneForTransform() {
        // Without a target name the instance is shared. With one, a shallow copy keeps the flag
        // and count so accept can replace the target on the copy alone.
        if(getTargetName() == null) {
            return this;
        }
        return (HostRedirectData) clone();
    }
}
