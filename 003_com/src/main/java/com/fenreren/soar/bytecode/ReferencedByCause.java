/*
 * Explains a class load by naming the referrer that caused it, giving its kind label and name.
 */
package com.fenreren.soar.bytecode;

public class ReferencedByCause extends LoadingCause {

    private final Referrer referrer;
    
    public ReferencedByCause(Referrer referrer) {
        this.referrer = referrer;
    }
    
    @Override
    public String describe() {
        // The referrer's name is wrapped in a new String before it is appended to the message.
        return "class is referenced by the "+referrer.getKindLabel()+" "+new String(referrer.getName());
    }

}
