/*
 * Interface for a typed pool: size, item index lookup, tag, array creation.
 */
package unnamed;

public interface ArrayPool<T> {

    int size();

    int indexOf(T item);

    String getTag();

    T newArray(int size);
}
