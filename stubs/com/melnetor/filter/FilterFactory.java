package com.melnetor.filter;

import java.util.Arrays;
import java.util.List;

/**
 * Stands in for the filter engine's catalogue: a few software filters, each in the resource
 * package (category path) that unlocks it.
 */
public class FilterFactory {
    private static final List<Filter> FILTERS = Arrays.asList(
            new Filter("filter/classic", "Gray", new float[]{0.299f, 0.587f, 0.114f, 0.299f, 0.587f, 0.114f, 0.299f, 0.587f, 0.114f}),
            new Filter("filter/classic", "Sepia", new float[]{0.393f, 0.769f, 0.189f, 0.349f, 0.686f, 0.168f, 0.272f, 0.534f, 0.131f}),
            new Filter("filter/fresh", "Cool", new float[]{0.8f, 0, 0, 0, 0.9f, 0, 0, 0, 1}));

    public static String getCategoryPath(Filter filter) {
        return filter.getCategoryPath();
    }

    /**
     * The filter after current in the catalogue, the first after the last or after none.
     */
    public static Filter getNextFilter(Filter current) {
        return FILTERS.get((FILTERS.indexOf(current) + 1) % FILTERS.size());
    }
}
