/*
 * Presents a concurrent map as a cache that fills itself: get returns the stored value, or
 * computes one with the function, stores it with putIfAbsent and reads again. Every other Map
 * operation, including equals, hashCode and the key, value and entry views, passes straight to the
 * wrapped map. apply just calls get, so the object can itself serve as a computing function.
 */
package unnamed;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

/** Wraps a {@code Map} and a {@code ComputingFunction}. If the map {@link #get} do not contain a value for the key, use the function to compute the value. The resulted value will be returned and saved for next time. */
public final class ComputingConcurrentMap<K, V> implements Map<K, V>, ComputingFunction<K, V> {
  public final ComputingFunction<K, V> function;
  public final ConcurrentMap<K, V> map;

  /**
   * Both arguments must be non-null; Preconditions throws IllegalArgumentException naming the
   * missing one.
   */
  public ComputingConcurrentMap(final ConcurrentMap<K, V> map, final ComputingFunction<K, V> function) {
    this.map = Preconditions.checkNotNull("map", map);
    this.function = Preconditions.checkNotNull("function", function);
  }

  /**
   * Shortcut that wraps the map ConcurrentMaps.newMap returns and hands back the plain Map type.
   */
  public static <K, V> Map<K, V> of(final ComputingFunction<K, V> function) {
    return new ComputingConcurrentMap<K, V>(ConcurrentMaps.<K, V>newMap(), function);
  }

  @Override
  public V apply(final K key) {
    return get(key);
  }

  @Override
  public void clear() {
    map.clear();
  }

  @Override
  public boolean containsKey(final Object key) {
    return map.containsKey(key);
  }

  @Override
  public boolean containsValue(final Object value) {
    return map.containsValue(value);
  }

  @Override
  public Set<Entry<K, V>> entrySet() {
    return map.entrySet();
  }

  @Override
  public boolean equals(final Object o) {
    return map.equals(o);
  }

  @Override
  public V get(final Object key) {
    @SuppressWarnings("unchecked")
    final K k = (K) key;
    // Loops instead of returning w, so that if another thread stored a value first, putIfAbsent
    // keeps that one and the next pass returns it; every caller then sees the same stored value.
    while (true) {
      final V v = map.get(key);
      if (v != null) return v;
      final V w = function.apply(k);
      // A null result is not stored, so the key stays absent and the function runs again on the
      // next get.
      if (w == null) return null;
      map.putIfAbsent(k, w);
    }
  }

  @Override
  public int hashCode() {
    return map.hashCode();
  }

  @Override
  public boolean isEmpty() {
    return map.isEmpty();
  }

  @Override
  public Set<K> keySet() {
    return map.keySet();
  }

  @Override
  public V put(final K key, final V value) {
    return map.put(key, value);
  }

  @Override
  public void putAll(final Map<? extends K, ? extends V> m) {
    map.putAll(m);
  }

  @Override
  public V putIfAbsent(final K key, final V value) {
    return map.putIfAbsent(key, value);
  }

  @Override
  public V remove(final Object key) {
    return map.remove(key);
  }

  @Override
  public boolean remove(final Object key, final Object value) {
    return map.remove(key, value);
  }

  @Override
  public V replace(final K key, final V value) {
    return map.replace(key, value);
  }

  @Override
  public boolean replace(final K key, final V oldValue, final V newValue) {
    return map.replace(key, oldValue, newValue);
  }

  @Override
  public int size() {
    return map.size();
  }

  @Override
  public Collection<V> values() {
    return map.values();
  }
}
