/*
 * Thread-safe set that stores its elements as keys of a ConcurrentHashMap, each mapped to one
 * shared marker object. Every operation delegates to the map, so iteration follows the map's
 * weakly consistent key-set iterator and a null element throws NullPointerException.
 */
package com.syridex.core2;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Set only have keys
 * do not support keys as null
 */
public class ConcurrentSet<E> extends AbstractSet<E> implements Serializable, Set<E> {

    private static final long serialVersionUID = -8672117787651310382L;
    private final ConcurrentHashMap<E,Object> map;
    /**
     * Single shared value for every key; remove compares against it to tell whether a key was
     * present.
     */
    private static final Object PRESENT = new Object();


    public ConcurrentSet() {
        map = new ConcurrentHashMap<E,Object>();
    }


    public ConcurrentSet(int initialCapacity) {
        map = new ConcurrentHashMap<E,Object>(initialCapacity);
    }


    //-------------public method overwrite------------
    @Override
    public  Iterator<E> iterator() {
        return map.keySet().iterator();
    }


    @Override
    public  int size() {
        return map.size();
    }


    @Override
    public  boolean isEmpty() {
        return map.isEmpty();
    }


    @Override
    public  boolean contains(Object obj) {
        return map.containsKey(obj);
    }


    @Override
    public  boolean add(E key) {
        // put returns the previous value, so null means the element was new and true is returned;
        // re-adding an existing element returns false.
        return map.put(key, PRESENT)==null;
    }


    @Override
    public  boolean remove(Object obj) {
        // The map returns the removed value, which can only be PRESENT, so this is true exactly
        // when the element was in the set.
        return map.remove(obj)==PRESENT;
    }


    @Override
    public  void clear() {
        map.clear();
    }

}
