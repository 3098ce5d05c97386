// Stand-in for io.realm.RealmQuery (Realm Java): conditions on schema field paths, run over the
// in-memory store. A path goes through links, and through lists with "any element" meaning.
package io.realm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.regex.Pattern;

public class RealmQuery<E> {
    /** One group: OR of AND-ed conditions, and whether the whole group is negated. */
    private static final class Group {
        final List<List<Predicate<Object>>> any = new ArrayList<>();
        final boolean negated;

        Group(boolean negated) {
            this.negated = negated;
            any.add(new ArrayList<>());
        }

        Predicate<Object> build() {
            Predicate<Object> p = o -> {
                for (List<Predicate<Object>> all : any) {
                    if (all.stream().allMatch(c -> c.test(o))) {
                        return true;
                    }
                }
                return false;
            };
            return negated ? p.negate() : p;
        }
    }

    private final Supplier<List<E>> source;
    private final List<Group> groups = new ArrayList<>();
    private boolean not;
    private Comparator<Object> order;
    private final List<String> distinct = new ArrayList<>();
    private long limit = -1;

    RealmQuery(Supplier<List<E>> source) {
        this.source = source;
        groups.add(new Group(false));
    }

    private RealmQuery<E> add(Predicate<Object> p) {
        List<List<Predicate<Object>>> any = groups.get(groups.size() - 1).any;
        any.get(any.size() - 1).add(not ? p.negate() : p);
        not = false;
        return this;
    }

    /** A condition met when some value the path reaches passes test. */
    private RealmQuery<E> cond(String path, Predicate<Object> test) {
        String[] parts = path.split("\\.");
        return add(o -> {
            List<Object> values = new ArrayList<>();
            Store.walk(o, parts, 0, values);
            for (Object v : values) {
                if (test.test(v)) {
                    return true;
                }
            }
            return false;
        });
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return compare(a, b) == 0;
        }
        return Objects.equals(a, b);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float)
                    ? Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue())
                    : Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        return ((Comparable) a).compareTo(b);
    }

    public RealmQuery<E> beginGroup() {
        groups.add(new Group(not));
        not = false;
        return this;
    }

    public RealmQuery<E> endGroup() {
        return add(groups.remove(groups.size() - 1).build());
    }

    public RealmQuery<E> or() {
        groups.get(groups.size() - 1).any.add(new ArrayList<>());
        return this;
    }

    /** Negates the next condition or group. */
    public RealmQuery<E> not() {
        not = true;
        return this;
    }

    public RealmQuery<E> equalTo(String field, Object value) {
        return cond(field, v -> same(v, value));
    }

    public RealmQuery<E> notEqualTo(String field, Object value) {
        return cond(field, v -> !same(v, value));
    }

    public RealmQuery<E> in(String field, Object[] values) {
        return cond(field, v -> {
            for (Object x : values) {
                if (same(v, x)) {
                    return true;
                }
            }
            return false;
        });
    }

    public RealmQuery<E> isNull(String field) {
        return cond(field, Objects::isNull);
    }

    public RealmQuery<E> isNotNull(String field) {
        return cond(field, Objects::nonNull);
    }

    public RealmQuery<E> greaterThan(String field, long value) {
        return cond(field, v -> v != null && compare(v, value) > 0);
    }

    public RealmQuery<E> lessThan(String field, long value) {
        return cond(field, v -> v != null && compare(v, value) < 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String field, long value) {
        return cond(field, v -> v != null && compare(v, value) <= 0);
    }

    private RealmQuery<E> text(String field, String regex, Case casing) {
        Pattern p = Pattern.compile(regex, casing == Case.INSENSITIVE ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0);
        return cond(field, v -> v != null && p.matcher(v.toString()).matches());
    }

    public RealmQuery<E> contains(String field, String value) {
        return text(field, ".*" + Pattern.quote(value) + ".*", Case.SENSITIVE);
    }

    public RealmQuery<E> beginsWith(String field, String value, Case casing) {
        return text(field, Pattern.quote(value) + ".*", casing);
    }

    /** Matches a pattern where * stands for any run of characters and ? for one character. */
    public RealmQuery<E> like(String field, String pattern, Case casing) {
        StringBuilder re = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            re.append(c == '*' ? "(?s).*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return text(field, re.toString(), casing);
    }

    public RealmQuery<E> sort(String field, Sort order) {
        return sort(new String[] {field}, new Sort[] {order});
    }

    public RealmQuery<E> sort(String field1, Sort order1, String field2, Sort order2) {
        return sort(new String[] {field1, field2}, new Sort[] {order1, order2});
    }

    private RealmQuery<E> sort(String[] fields, Sort[] orders) {
        for (int i = fields.length - 1; i >= 0; i--) {
            String[] parts = fields[i].split("\\.");
            Comparator<Object> c = Comparator.comparing(o -> first(o, parts), RealmQuery::compare);
            c = orders[i] == Sort.DESCENDING ? c.reversed() : c;
            order = order == null ? c : c.thenComparing(order);
        }
        return this;
    }

    private static Object first(Object o, String[] parts) {
        List<Object> values = new ArrayList<>();
        Store.walk(o, parts, 0, values);
        return values.isEmpty() ? null : values.get(0);
    }

    /** Keeps the first object of each value of field. */
    public RealmQuery<E> distinct(String field) {
        distinct.add(field);
        return this;
    }

    public RealmQuery<E> limit(long limit) {
        this.limit = limit;
        return this;
    }

    /** Runs the query over the source as it is now. */
    private List<E> run() {
        Predicate<Object> p = groups.get(0).build();
        List<E> out = new ArrayList<>();
        for (E e : source.get()) {
            if (p.test(e)) {
                out.add(e);
            }
        }
        if (order != null) {
            out.sort(order);
        }
        for (String field : distinct) {
            String[] parts = field.split("\\.");
            Set<Object> seen = new HashSet<>();
            out.removeIf(e -> !seen.add(first(e, parts)));
        }
        return limit >= 0 && out.size() > limit ? new ArrayList<>(out.subList(0, (int) limit)) : out;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this::run, false);
    }

    public RealmResults<E> findAllAsync() {
        return new RealmResults<>(this::run, true);
    }

    public E findFirst() {
        List<E> out = run();
        return out.isEmpty() ? null : out.get(0);
    }

    public long count() {
        return run().size();
    }

    /** The largest value of field, or null when there are no objects. */
    public Number max(String field) {
        Object best = null;
        for (E e : run()) {
            Object v = Store.read(e, field);
            if (v != null && (best == null || compare(v, best) > 0)) {
                best = v;
            }
        }
        return (Number) best;
    }

    /** The sum of field: a Double for fractional fields, else a Long. */
    public Number sum(String field) {
        double d = 0;
        long l = 0;
        boolean fraction = false;
        for (E e : run()) {
            Object v = Store.read(e, field);
            if (v instanceof Double || v instanceof Float) {
                fraction = true;
            }
            if (v != null) {
                d += ((Number) v).doubleValue();
                l += ((Number) v).longValue();
            }
        }
        return fraction ? (Number) d : (Number) l;
    }
}
