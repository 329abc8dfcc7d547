package de.dalvorio.core.mese.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

/**
 * A Hashtable that keeps the sequence of insertion: keys() and keySet() return the keys in the
 * order they were first put. Putting an existing key again replaces its value and keeps its
 * place; removing a key drops it from the sequence. entrySet(), elements() and values() are those
 * of Hashtable, without a sequence.
 */
public class SortedHashtable extends Hashtable {

    private static final long serialVersionUID = 1L;

    /** the keys in the sequence of insertion */
    private final Vector order = new Vector();

    public SortedHashtable() {
        super();
    }

    public synchronized Object put(Object key, Object value) {
        Object previous = super.put(key, value);
        if (previous == null) {
            order.addElement(key);
        }
        return previous;
    }

    public synchronized Object remove(Object key) {
        Object previous = super.remove(key);
        if (previous != null) {
            order.removeElement(key);
        }
        return previous;
    }

    public synchronized void clear() {
        super.clear();
        order.removeAllElements();
    }

    public synchronized Enumeration keys() {
        return ((Vector) order.clone()).elements();
    }

    /**
     * @return a read-only copy of the keys in the sequence of insertion
     */
    public synchronized Set keySet() {
        return Collections.unmodifiableSet(new LinkedHashSet(order));
    }
}
