// Stand-in for com.google.firebase.firestore.Query over the local JSON database (see
// FirebaseFirestore). Like the real one a Query is immutable and its parts apply in Firestore's
// order, whatever order they were added in: the where filters, then orderBy, ascending (documents
// missing an ordered field are left out; ties go by document id), then
// the startAfter cursor, then limit. Values compare by Firestore's type order (null, booleans,
// numbers, strings, arrays, maps), numbers by value. get() reads the collection file at each call
// and completes at once; listeners hear it on the main thread, as with the real Task.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Query {
    private static final Gson GSON = new Gson();

    private interface Filter {
        boolean matches(DocumentSnapshot document);
    }

    final FirebaseFirestore firestore;
    final String collection;
    private final List<Filter> filters;
    private final List<String> orderFields;
    private final DocumentSnapshot startAfter;
    private final long limit;

    Query(FirebaseFirestore firestore, String collection) {
        this(firestore, collection, new ArrayList<Filter>(), new ArrayList<String>(), null, -1);
    }

    private Query(FirebaseFirestore firestore, String collection, List<Filter> filters, List<String> orderFields,
                  DocumentSnapshot startAfter, long limit) {
        this.firestore = firestore;
        this.collection = collection;
        this.filters = filters;
        this.orderFields = orderFields;
        this.startAfter = startAfter;
        this.limit = limit;
    }

    private Query withFilter(Filter filter) {
        List<Filter> more = new ArrayList<>(filters);
        more.add(filter);
        return new Query(firestore, collection, more, orderFields, startAfter, limit);
    }

    public Query whereEqualTo(final String field, Object value) {
        final JsonElement wanted = GSON.toJsonTree(value);
        return withFilter(document -> {
            JsonElement actual = document.field(field);
            return actual != null && compareValues(actual, wanted) == 0;
        });
    }

    /**
     * Each call adds another filter, so a query can hold several of these; Firestore throws when a
     * query has more than one 'array_contains_any' filter.
     */
    public Query whereArrayContainsAny(final String field, List<? extends Object> values) {
        if (values == null || values.isEmpty() || values.size() > 30) {
            throw new IllegalArgumentException("Invalid Query. A non-empty array of at most 30 values is required for 'array_contains_any' filters.");
        }
        final List<JsonElement> wanted = new ArrayList<>();
        for (Object value : values) {
            wanted.add(GSON.toJsonTree(value));
        }
        return withFilter(document -> {
            JsonElement actual = document.field(field);
            if (actual == null || !actual.isJsonArray()) {
                return false;
            }
            for (JsonElement element : actual.getAsJsonArray()) {
                for (JsonElement value : wanted) {
                    if (compareValues(element, value) == 0) {
                        return true;
                    }
                }
            }
            return false;
        });
    }

    public Query orderBy(String field) {
        List<String> fields = new ArrayList<>(orderFields);
        fields.add(field);
        return new Query(firestore, collection, filters, fields, startAfter, limit);
    }

    public Query startAfter(DocumentSnapshot snapshot) {
        if (snapshot == null) {
            throw new IllegalArgumentException("Provided snapshot must not be null.");
        }
        return new Query(firestore, collection, filters, orderFields, snapshot, limit);
    }

    public Query limit(long limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Invalid Query. Query limit (" + limit + ") is invalid. Limit must be positive.");
        }
        return new Query(firestore, collection, filters, orderFields, startAfter, limit);
    }

    public Task<QuerySnapshot> get() {
        try {
            List<QueryDocumentSnapshot> found = new ArrayList<>();
            for (QueryDocumentSnapshot document : firestore.readCollection(collection)) {
                if (matches(document)) {
                    found.add(document);
                }
            }
            Comparator<DocumentSnapshot> order = order();
            Collections.sort(found, order);
            List<QueryDocumentSnapshot> page = new ArrayList<>();
            for (QueryDocumentSnapshot document : found) {
                if (startAfter != null && order.compare(document, startAfter) <= 0) {
                    continue;
                }
                if (limit >= 0 && page.size() >= limit) {
                    break;
                }
                page.add(document);
            }
            return Tasks.forResult(new QuerySnapshot(page));
        } catch (Exception e) {
            // Fails with the exception as thrown, such as an IOException for a malformed file;
            // failed Firestore tasks carry a FirebaseFirestoreException instead.
            return Tasks.forException(e);
        }
    }

    private boolean matches(DocumentSnapshot document) {
        for (Filter filter : filters) {
            if (!filter.matches(document)) {
                return false;
            }
        }
        for (String field : orderFields) {
            if (document.field(field) == null) {
                return false;
            }
        }
        return true;
    }

    private Comparator<DocumentSnapshot> order() {
        return (a, b) -> {
            for (int i = 0; i < orderFields.size(); i++) {
                int result = compareValues(a.field(orderFields.get(i)), b.field(orderFields.get(i)));
                if (result != 0) {
                    return result;
                }
            }
            return a.getId().compareTo(b.getId());
        };
    }

    /** Firestore's order of value types: null, boolean, number, string, array, map. */
    private static int rank(JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return 0;
        }
        if (value.isJsonPrimitive()) {
            JsonPrimitive primitive = value.getAsJsonPrimitive();
            return primitive.isBoolean() ? 1 : primitive.isNumber() ? 2 : 3;
        }
        return value.isJsonArray() ? 4 : 5;
    }

    private static int compareValues(JsonElement a, JsonElement b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return Integer.compare(rankA, rankB);
        }
        switch (rankA) {
            case 1:
                return Boolean.compare(a.getAsBoolean(), b.getAsBoolean());
            case 2:
                // Integers become doubles, so values above 2^53 can tie: 9007199254740993 and
                // 9007199254740992 compare equal here, while Firestore compares integers exactly.
                return Double.compare(a.getAsDouble(), b.getAsDouble());
            case 3:
                // Compares UTF-16 code units, whereas Firestore orders strings by their UTF-8
                // bytes, so characters outside the Basic Multilingual Plane can sort differently.
                return a.getAsString().compareTo(b.getAsString());
            case 4:
                JsonArray arrayA = a.getAsJsonArray();
                JsonArray arrayB = b.getAsJsonArray();
                for (int i = 0; i < Math.min(arrayA.size(), arrayB.size()); i++) {
                    int result = compareValues(arrayA.get(i), arrayB.get(i));
                    if (result != 0) {
                        return result;
                    }
                }
                return Integer.compare(arrayA.size(), arrayB.size());
            case 5:
                // Equal maps give 0 whatever their key order, but unequal maps order by their JSON
                // text, which follows the key order in the file; Firestore orders maps by their
                // keys in sorted order, then by the values.
                return a.equals(b) ? 0 : a.toString().compareTo(b.toString());
            default:
                return 0;
        }
    }
}
