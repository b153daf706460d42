/*
 * Bridges a Java class to Clojure functions in the namespace dynamic-critical-path.core: class
 * initialization loads that namespace, then each method looks up its Var at call time and invokes
 * the function if one is bound and non-nil. Otherwise equals, toString, hashCode and clone fall
 * back to Object behaviour, while main throws.
 */
package galsator;

import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;

public class core {
    /**
     * Interning creates the Vars without binding them, so each stays unbound until the loaded
     * namespace defines the function.
     */
    private static final Var mainVar = Var.internPrivate("dynamic-critical-path.core", "-main");
    private static final Var equalsVar = Var.internPrivate("dynamic-critical-path.core", "-equals");
    private static final Var toStringVar = Var.internPrivate("dynamic-critical-path.core", "-toString");
    private static final Var hashCodeVar = Var.internPrivate("dynamic-critical-path.core", "-hashCode");
    private static final Var cloneVar = Var.internPrivate("dynamic-critical-path.core", "-clone");
    static {
        // Failures loading the namespace escape unchecked, so class initialization fails.
        try {
            Util.loadWithClass("/dynamic_critical_path/core", core.class);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    
    public boolean equals(Object obj){
        Object f;
        // A function returning anything but a Boolean gives a ClassCastException.
        if (equalsVar.isBound() && (f = equalsVar.get()) != null)
            return ((Boolean) ((IFn)f).invoke(this, obj)).booleanValue();
        return super.equals(obj);
    }

    
    public String toString(){
        Object f;
        if (toStringVar.isBound() && (f = toStringVar.get()) != null)
            return (String) ((IFn)f).invoke(this);
        return super.toString();
    }

    
    public int hashCode(){
        Object f;
        if (hashCodeVar.isBound() && (f = hashCodeVar.get()) != null)
            return ((Number) ((IFn)f).invoke(this)).intValue();
        return super.hashCode();
    }

    
    public Object clone(){
        // The try lets checked exceptions pass out undeclared through rethrow, including
        // CloneNotSupportedException from Object.clone.
        try {
            Object f;
            if (cloneVar.isBound() && (f = cloneVar.get()) != null)
                return ((IFn)f).invoke(this);
            return super.clone();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    
    public static void main(String[] args) {
        Object f;
        // RT.seq of an empty array yields nil, so -main is then applied to no arguments.
        if (mainVar.isBound() && (f = mainVar.get()) != null)
            ((IFn)f).applyTo(RT.seq(args));
        else throw new UnsupportedOperationException("dynamic-critical-path.core/-main not defined");
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable is thrown unchanged.
        throw (T) thrown;
    }

}
