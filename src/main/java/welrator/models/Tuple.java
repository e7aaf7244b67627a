/*
 * Pairs two values of independent types in public, mutable fields.
 */
package welrator.models;

public class Tuple<T1, T2> {

    public T1 o1;
    public T2 o2;

}
