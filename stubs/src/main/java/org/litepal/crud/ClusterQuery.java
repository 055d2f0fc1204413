// Stand-in for LitePal's ClusterQuery (LitePal has no version on Maven Central; see README).
package org.litepal.crud;

import java.util.List;

/** A condition (with ? for each value) waiting for the model class to look in. */
public class ClusterQuery {
    private final String[] conditions;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.find(modelClass, conditions);
    }
}
