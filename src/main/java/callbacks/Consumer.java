/*
 * Callback that receives a single value of type T and returns nothing.
 */
package callbacks;

public interface Consumer<T> {
    void accept(T t);
}
